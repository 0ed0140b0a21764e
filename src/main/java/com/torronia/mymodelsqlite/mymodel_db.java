/*
 * Copies the app's SQLite file mydb.db out to a backup and in from a bundled asset. backup_db runs
 * only when this device's HARDWARE row has debug set to "1". It copies the live file into the
 * DBBACKUP directory under a date-number name, drops the DBBACKUP table and calls
 * mymodel_tool.check_table_sqlite. If the table then exists, it records the backup there and
 * queues the file for upload. import_db overwrites the live file with an asset database, using the
 * private stream copier copyFile.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.torronia.app.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_db {

    public static String TAG = "mydb.db";

    public static void backup_db(Context mn) {

        Log.e(TAG, "backup_db start");

        Boolean debug_mode = false;
        // The HARDWARE row is looked up by this device's Android id. Only the exact string "1" in
        // its debug field allows the backup; any other value shows an error toast and returns.
        String id_hardware = mymodel_hardware.getAndroidId(mn);

        Log.e(TAG, "get_id_hardware : " + id_hardware);

        JSONObject HardwareObj = mymodel_sqlite.get_tbl_sqlite(mn, "HARDWARE", "id", id_hardware, "", "");

        String debug_value = mymodel_json.StrIsInObj(HardwareObj, "debug");

        Log.e(TAG, "debug value : " + debug_value);

        if (debug_value.equals("1")) {
            Log.e(TAG, "Active debug hardware");
            debug_mode = true;
        }

        if (!debug_mode) {

            Log.e(TAG, "arret car debug mode pas activé");

            // Exceptions from the toast are caught, so the method still returns normally.
            try {
                mymodel_toast.make_toasty(mn, "Pour envoyer base de donnée, veuillez activer mode debug", "error");
            } catch (Exception toast_error) {
                toast_error.printStackTrace();
            }

            return;

        }

        // The live file sits in the app's private databases directory under /data/data and
        // MainApp.app_package_name. The existence checks that follow only log, and nothing stops
        // on them.
        String path_base = "/data/data/" + MainApp.app_package_name + "/databases/";

        String out_db_name = path_base + "mydb.db";
        // gen_date_num supplies the one id shared by the backup file name, the DBBACKUP row and
        // the upload record, which keeps the three linked.
        String database_name_without_extension = "" + mymodel_date.gen_date_num();

        Log.e(TAG, "DATABASE_PATH => " + out_db_name);

        File test_path = new File(out_db_name);

        if (test_path.exists()) {
            Log.e(TAG, "base de donnée existe déjà => " + out_db_name);
        } else {
            Log.e(TAG, "base de donnée existe pas déjà");
        }

        File dir_spec = mymodel_file.PATHdirspec("DBBACKUP", "");
        if (dir_spec.exists()) {
            Log.e(TAG, "chemin de destination existe déjà => " + dir_spec);
        } else {
            Log.e(TAG, "chemin de destination existe pas déjà don crée => " + dir_spec);
            mymodel_file.mkdirspec("DBBACKUP", "");
        }

        // The file name is the id plus ".sqlite3", which matches the upload record's id and ext
        // "sqlite3" below. Changing the extension in only one place breaks that match.
        String name_bdd = database_name_without_extension + ".sqlite3";
        String dest_bdd = dir_spec.getPath() + File.separator + name_bdd;

        // A failed copy is logged and stops here, before the row insert and the upload queueing.
        Boolean copy_ok = mymodel_file.copyFile(test_path, new File(dest_bdd));

        if (copy_ok) {
            Log.d(TAG, "Copie OK ..." + "de  " + out_db_name + " vers " + dest_bdd + "\n");
        } else {
            Log.d(TAG, "Copie KO ..." + "de  " + out_db_name + " vers " + dest_bdd + "\n");
            return;
        }

        // A successful drop discards earlier backup rows. The drop's result is only logged, so a
        // missing table does not stop the run.
        String sql_drop = "DROP TABLE " + "DBBACKUP";

        JSONObject opok = mymodel_sqlite.sqlite_exec_raw(mn, sql_drop);

        Log.e(TAG, "opok1 : " + opok);

        mymodel_tool.check_table_sqlite(mn, "DBBACKUP");

        // If the table is absent after check_table_sqlite, the method returns before inserting or
        // uploading, but the copied file stays in the backup directory.
        if (!mymodel_sqlite.check_tbl_exist(mn, "DBBACKUP")) {

            Log.e(TAG, "table " + "DBBACKUP" + " existe pas arrêt downloadSqlite ...");

            return;

        } else {

            Log.e(TAG, "table " + "DBBACKUP" + " existe pas arrêt downloadSqlite ...");

        }

        // This listing is read only for the log.
        JSONArray ListTest = mymodel_sqlite.get_tbl_liste_sqlite_json(mn, "DBBACKUP", "", "", "", "", "");

        Log.e(TAG, "ListTest : " + ListTest);

        JSONObject cc = new JSONObject();
        mymodel_json.PutStrInObj(cc, "id", database_name_without_extension);
        mymodel_json.PutStrInObj(cc, "created_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(cc, "updated_on", mymodel_date.gen_date());

        mymodel_sqlite.insert_into_sqlite(mn, "DBBACKUP", cc);

        // c describes the copied file rather than the table row. The success toast is shown before
        // the file is queued for upload, not after the upload finishes.
        JSONObject c = new JSONObject();

        mymodel_json.PutStrInObj(c, "id", database_name_without_extension);
        mymodel_json.PutStrInObj(c, "ext", "sqlite3");
        mymodel_json.PutStrInObj(c, "article_id", database_name_without_extension);
        mymodel_json.PutStrInObj(c, "created_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(c, "updated_on", mymodel_date.gen_date());

        try {
            mymodel_toast.make_toasty(mn, "sauvegarde bdd ok", "success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mymodel_upload_file.QueueUploadFileUploadOne(mn, "DBBACKUP", c);

    }

    /**
     * Replaces the live database file, the same path backup_db reads from, with a fixed asset from
     * "sqlite_db/".
     */
    public static void import_db(Activity ac) {

        Log.e(TAG, "import_db start");

        String path_base = "/data/data/" + MainApp.app_package_name + "/databases/";

        String out_db_name = path_base + "mydb.db";

        Log.e(TAG, "DATABASE_PATH => " + out_db_name);

        File test_path = new File(out_db_name);

        if (test_path.exists()) {
            Log.e(TAG, "base de donnée existe déjà => " + out_db_name);
        } else {
            Log.e(TAG, "base de donnée existe pas déjà");
        }

        String import_name = "20190902101510";

        String path_import = "sqlite_db/" + import_name + ".sqlite3" + "";

        Log.e(TAG, "path_import => " + path_import);

        String assetFullFileName = "sqlite_db/" + import_name + ".sqlite3" + "";
        AssetManager assetManager = ac.getAssets();
        // Try-with-resources closes both streams even when the copy fails. If the asset is
        // missing, open throws before the output stream is created, so mydb.db is untouched. Once
        // the FileOutputStream is open it has truncated mydb.db, and a later IOException is only
        // logged.
        try (
            //Open the bundled asset db as the input stream
            InputStream myInput = assetManager.open(assetFullFileName);

            //Open the local db as the output stream
            OutputStream myOutput = new FileOutputStream(out_db_name)) {

            copyFile(myInput, myOutput);
            Log.e("tag", "OK to copy asset file: " + assetFullFileName + " vers " + out_db_name);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + assetFullFileName + " vers " + out_db_name, e);
        }

    }

    /**
     * Moves data in 1024-byte chunks until read returns -1, writing only the bytes actually read,
     * so the last short chunk is not padded. It neither flushes nor closes; the caller's
     * try-with-resources does that.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
