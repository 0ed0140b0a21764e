/*
 * Copies bundled assets into app storage and reads and writes text files inside a folder tree
 * under a Pictures directory. mkdirspec and PATHdirspec compute that tree as name_app/id_app with
 * config, OTHER_ROOT/<name> or SESSION_ROOT/<session>/<name> below it, create missing folders, and
 * switch the root on MainApp.use_storage_in. listAssetFiles lists an asset folder and hands each
 * name to copyAssets, which checks the name with isAssetExists, copies the bytes, passes the copy
 * to mymodel_zip.extractFolder and, for form files, asks mymodel_tool.check_table_sqlite about the
 * table. LoadFile and writeToFile work in the config folder, while writeToFileAppend and EmptyFile
 * work in the DBBACKUP folder. Every method is static and the only shared state is the MainApp
 * fields read while building paths.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.torronia.app.MainApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and the log tag, so callers never create an instance.
 */
public class mymodel_file {
    /**
     * Most log calls use this tag, but some use literal tags such as mm_file, tag or Files, so
     * filtering on TAG alone misses those lines.
     */
    static final String TAG = "mm_file";

    /**
     * Returns File.delete as is, so a missing file or a non-empty directory gives false and no
     * exception.
     */
    public static Boolean delete (File file_in) {
        Log.v(TAG,"delete start");
        return file_in.delete();
    }

    /**
     * File.length gives 0 for a missing file, so 0 does not tell an empty file apart from an
     * absent one.
     */
    public static long FileSize (File file_in) {
        Log.v(TAG,"FileSize start");
        return file_in.length();
    }

    public static Boolean FileExists (File file_in) {
        return file_in.exists();
    }

    /**
     * tbl_name_in names the asset folder to list, and tbl_in picks the destination inside
     * copyAssets. The result is false only when listing the folder throws IOException. A failed
     * copy is logged inside copyAssets and still yields true here.
     */
    public static boolean listAssetFiles(Context context, String tbl_name_in, String tbl_in) {
        String path_full_in = "";

        String[] files = null;
        Log.v(TAG, "listAssetFiles start -> "+tbl_in);
        String path_dest="";

        // With internal storage, the config folder is created as a side effect before any copy. In
        // the other branch path_dest stays empty and is used only in the log line below.
        if (MainApp.use_storage_in) {
            Log.e("mm_file","use_storage_in");
            File mediaStorageDirPictures = mymodel_file.mkdirspec("config", "");
            path_dest = mediaStorageDirPictures.getAbsolutePath();
            Log.e("mm_file","path_dest");
            File file = new File(path_dest);
            boolean result = file.mkdirs();
        } else {
            File mediaStorageDirPictures = Environment.getExternalStorageDirectory();
        }

        Log.e("mm_file","path_dest start read -> "+path_dest);

        try {
            files = context.getAssets().list(tbl_name_in);
            Log.e("mm_file","path_dest start read count_file -> "+files.length+"  ");

            if (files.length > 0) {
                for (String file : files)
                {
                    Log.v(TAG,"fichier asset => "+file);
                    // path_full_in only feeds the log, because copyAssets builds its own asset
                    // path from tbl_in, tbl_name_in and the file name.
                    path_full_in = tbl_name_in + "/" + file;

                    Log.e(TAG,"path_full_in => "+path_full_in);

                    // on force la copie !
                    copyAssets(context,tbl_name_in,tbl_in,file);

                }
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }


    /**
     * Takes a path string instead of a File. A relative path resolves against the process working
     * directory.
     */
    public static Boolean FileExists(String nom_param) {
        Boolean test = false;
        File vFile = new File (nom_param);

        if (vFile.exists()) {
            test = true;
        }

        return test;
    }

    /**
     * Walks an asset path recursively. AssetManager.list gives zero entries for a plain file, so
     * that case goes to copyFile. Any other path is treated as a folder: it is recreated under
     * /data/data/<package>/ and each child is visited. For example, www holding index.html creates
     * /data/data/<package>/www and then copies www/index.html there.
     */
    public static void copyFileOrDir(Context context, String path) {
        Log.d(TAG,"copyFileOrDir start");
        AssetManager assetManager = context.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            Log.d(TAG,"assets de "+path+" ...");
            if (assets.length == 0) {
                Log.d(TAG,"assets length 0 ...");
                copyFile(context ,path);
            } else {
                Log.d(TAG,"assets length sup 0 ...");
                String fullPath = "/data/data/" + context.getPackageName() + "/" + path;
                Log.d(TAG,"fullPath : "+fullPath);
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    Log.d(TAG,"dossier existe pas : "+dir.getAbsolutePath());
                    // mkdir creates only the last level. That is enough because the recursion
                    // creates each parent folder before it descends into the folder's children.
                    dir.mkdir();
                } else {
                    Log.d(TAG,"dossier existe : "+dir.getAbsolutePath());
                }


                int taille = assets.length;

                Log.d(TAG,"nombre de fichier : "+taille);

                for (int i = 0; i < taille; i++) {
                    Log.d(TAG,"copie fichier : "+i);
                    copyFileOrDir(context ,path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            // Listing errors are only logged, so a partly copied tree gives no signal to the
            // caller.
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Copies one asset to the same relative path under /data/data/<package>/. The parent folder
     * must already exist, which copyFileOrDir ensures. Failures are logged and nothing is
     * returned.
     */
    public static void copyFile(Context context, String filename) {

        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            String newFileName = "/data/data/" + context.getPackageName() + "/" + filename;
            Log.d(TAG,"copie fichier vers : "+newFileName);
            out = new FileOutputStream(newFileName);

            // Copies in 1 KB chunks until read returns -1. Each write uses the count actually
            // read, so a short last chunk is not padded.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Nulling each stream after it closes keeps closeQuietly in the catch from closing it
            // a second time if a later step throws.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            closeQuietly(in);
            closeQuietly(out);
            Log.e("tag", e.getMessage());
        }

    }
    /**
     * Checks only the direct listing of folder, with an exact, case-sensitive match through
     * List.contains. A file inside a subfolder is therefore reported as absent. An IOException
     * while listing also yields false.
     */
    private static boolean isAssetExists(Context context, String folder, String pathInAssetFolder) {

        Log.e("isAssetExists","isAssetExists start : "+pathInAssetFolder);

        AssetManager assetManager = null;
        assetManager = context.getAssets();
        try {
            List<String> mapList = Arrays.asList(assetManager.list(folder));
            Log.e("isAssetExists","mapList "+mapList);

            if (!mapList.contains(pathInAssetFolder)) {
                Log.e("ERROR","not exists");
                return false;
            }
            else {
                Log.e("ERROR","exists");
                return true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Ignores null, and logs an IOException from close without rethrowing it. Callers can
     * therefore call it from their own catch blocks without masking the first failure.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, "close : " + e);
            }
        }
    }

    public static void copyAssets(Context context, String tbl_name_in, String tbl_in,String Filename_in) {
        Log.e(TAG,"copyAssets start "+Filename_in);

        String path_full_in;
        String path_dest;

        Log.e(TAG,"tbl_name : "+tbl_in);
        if (tbl_in.equals("db")) {
            path_full_in = "sqlite_db/"+Filename_in;
            String DATABASE_PATH = "/data/data/" + MainApp.app_package_name + "/databases/";
            path_dest = DATABASE_PATH;
            Log.e(TAG,"DATABASE_PATH => " + DATABASE_PATH);

            // This checks the databases folder rather than a particular database file, and the
            // result only goes to the log.
            final File dbFile = new File(DATABASE_PATH);
            if (dbFile.exists()) {
                Log.e(TAG, "base de donnée existe déjà => " + dbFile.length());
            } else {
                Log.e(TAG, "base de donnée existe pas déjà");
            }

            Log.d("Files", "liste fichiers dans le dossier : " + DATABASE_PATH);
            File f = new File(DATABASE_PATH);
            // This listing only logs the names already in the databases folder. It does not decide
            // whether to copy.
            File file[] = f.listFiles();
            // listFiles renvoie null si le dossier des bases n'existe pas encore
            if (file != null) {
                Log.d("Files", "Size : "+ file.length);
                for (int i=0; i < file.length; i++)
                {
                    Log.d("Files", "FileName:" + file[i].getName());
                }
            }

        } else {
            path_full_in = tbl_name_in+"/"+Filename_in;
            // The trailing slash matters because the output name is built by plain concatenation.
            // For example, .../OTHER_ROOT/forms/ plus a.json gives .../OTHER_ROOT/forms/a.json.
            path_dest = mkdirspec(tbl_in,"").getAbsolutePath() + "/";
        }

        Log.e(TAG,"path_full_in => "+path_full_in);

        // The lookup scans the sqlite_db asset folder for db, and the table's asset folder
        // otherwise; a file not listed there by that exact name stops the copy here.
        if (!isAssetExists(context, tbl_in.equals("db") ? "sqlite_db" : tbl_name_in, Filename_in)) {
            Log.e(TAG,"arrêt car fichier existe pas : "+path_full_in);
            return;
        }

        Log.e(TAG,"path_dest => "+path_dest);

        AssetManager assetManager = context.getAssets();
        InputStream myInput = null;

        Log.e(TAG,"création du dossier");

        File dossier = new File(path_dest);
        // mkdirs builds the whole chain, which the databases folder needs when no database has
        // been opened yet. Its result is ignored, so a failed creation only shows up as
        // FileNotFoundException when the output is opened.
        dossier.mkdirs();

        Log.e(TAG,"path_full_in => " + path_full_in);

        try {
            // If the open fails, myInput stays null and the check below returns quietly with
            // nothing written.
            myInput  = assetManager.open(path_full_in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (myInput != null) {
            Log.v(TAG,"myInput est OK continue...");
        } else {
            Log.e(TAG,"myInput est NULL donc arrêt");

            return;
        }


        String outFileName = path_dest + Filename_in;

        OutputStream myOutput = null;

        try {
            // FileOutputStream truncates an existing file, so each call replaces the earlier copy
            // completely.
            myOutput = new FileOutputStream(outFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (myOutput == null) {
            Log.d(TAG,"myoutput est NULL donc arrêt");
            // Only the input is open at this point, so only it needs closing before the return.
            closeQuietly(myInput);

            return;
        }

        byte[] buffer = new byte[1024];
        int length;
        Log.d(TAG,"commence copie "+path_full_in+" / "+path_dest);

        try {
            // For a blocking stream with a non-empty buffer, read returns at least one byte or -1
            // at the end, so stopping on a value of 0 or less ends exactly at end of stream.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            // The streams are closed before mymodel_zip.extractFolder receives the output path and
            // destination folder. Anything thrown from here down, including during extraction or
            // the table check, ends in the catch below and is only printed.
            Log.d(TAG,"copie ok de "+path_full_in+" vers "+outFileName);
            // DECOMPRESSER DE NOUVEAU LE FICHIER SETTINGS
            mymodel_zip.extractFolder(outFileName, path_dest);


            // For names holding _form, the suffix _form.json is replaced through
            // mymodel_string.string_replace to get a table name. mymodel_tool.check_table_sqlite
            // is then asked about that table, and its answer is only logged.
            if (mymodel_string.containsIgnoreCase(Filename_in,"_form")) {
                Log.d(TAG,"fichier de type form vérifie création de la table");
                Filename_in = mymodel_string.string_replace(Filename_in,"_form.json","");

                // on vérifie si la table du form a été correctement créée
                if (mymodel_tool.check_table_sqlite(context,Filename_in)) {
                    Log.d(TAG,"table "+Filename_in+" correctement créée ....");
                } else {
                    Log.e(TAG,"table "+Filename_in+" NON correctement créée ....");
                }
            }

        } catch (Exception e) {
            closeQuietly(myOutput);
            closeQuietly(myInput);
            e.printStackTrace();
        }
    }




    /**
     * Reads from the assets_android folder that PATHdirspec returns, which is
     * OTHER_ROOT/assets_android on storage, not the packaged APK assets. The ContextWrapper serves
     * only as a non-null gate. Each line gets a trailing newline. On a read error, the text
     * gathered before the failure is returned.
     */
    public static String ReadFileAsset(String Fichier_in, Context context) {
        File Dossier = PATHdirspec("assets_android","");
        ContextWrapper cw = null;
        try {
            cw = new ContextWrapper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder text_render=null;
        if (cw!=null) {
            BufferedReader br = null;
            try {
                File fichier = new File(Dossier, Fichier_in);

                text_render = new StringBuilder();
                br = new BufferedReader(new FileReader(fichier));
                String line;

                while ((line = br.readLine()) != null) {
                    text_render.append(line);
                    text_render.append('\n');
                }
                br.close();

            } catch (Exception e) {
                closeQuietly(br);
                Log.e(TAG,"ERREUR lecture du fichier "+Fichier_in);
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"Attention erreur sur obtention de  "+Fichier_in);
        }

        return text_render.toString();
    }




    /**
     * Returns "" at once for an empty name. Otherwise it reads the named file from the config
     * folder, which mkdirspec creates if missing. A missing file or a read error also gives "".
     * readLine drops CR and LF, and each line gets one newline back, so a file holding a, CRLF, b
     * returns a, LF, b, LF.
     */
    public static String LoadFile(Context context, String Fichier_in) {
        if (Fichier_in.equals("")) {
            return "";
        }

        String text_render = "";

        File Dossier_ = mymodel_file.mkdirspec("config", "");

        ContextWrapper cw = null;
        try {
            cw = new ContextWrapper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cw != null) {
            try {
                File fichier = new File(Dossier_, Fichier_in);

                if (fichier.exists()) {
                    StringBuilder text = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(fichier));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();

                    return text.toString();
                } else {
                    Log.e(TAG, "ERREUR fichier " + Fichier_in + " existe pas !");
                }

            } catch (Exception e) {
                Log.e(TAG, "ERREUR lecture du fichier " + Fichier_in);
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Attention erreur sur obtention de  " + Fichier_in);
        }
        return text_render;
    }

    /**
     * Opens src, lets copyToFile write dst and closes the input in finally. It returns false when
     * src cannot be opened, because FileNotFoundException is an IOException, or when closing the
     * input fails. copyToFile reports its own failures as false without throwing.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(src);
            try {
                result = mymodel_file.copyToFile(in, dst);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.d(TAG,"Cannot find " + src.getName());
            result = false;
        }
        return result;
    }

    /**
     * Overwrites destFile and copies in 4 KB chunks until read returns -1. The >= 0 test keeps
     * looping on a zero-byte read. Only the output is closed here, so the caller owns and closes
     * inputStream. The result is true only when every write and the close succeed.
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = inputStream.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }

            return true;
        } catch (IOException e) {
            Log.e(TAG,"Cannot create " + destFile.getName());
            return false;
        }
    }


    /**
     * Walks three levels under SESSION_ROOT: session folders, then table folders, then files. For
     * each table folder that holds files, it builds a JSON object per file with table, base name,
     * extension, size and the session name twice (as _id_session and register_id). These objects
     * are collected by base name into obj_files, and obj_files is stored in obj_sessions under the
     * table name. The method returns nothing.
     */
    public static void ArrayArbo() {

        JSONObject obj_sessions = new JSONObject();
        JSONObject obj_element = new JSONObject();

        String folder_session_name = "";

        Log.v(TAG,"SCANNER LES DOSSIER SESSIONS");
        // SCANNER LES DOSSIER SESSIONS
        File mediaStorageDirPictures = PATHdirspec("SESSION_ROOT","");
        File file_session_path = new File(mediaStorageDirPictures.getAbsolutePath());

        // PATHdirspec creates SESSION_ROOT when missing, so an empty tree gives an empty array
        // here. A null result is still skipped below.
        File file_session_files[] = file_session_path.listFiles();

        Log.v(TAG,"Racine de SESSIONS : "+mediaStorageDirPictures.getAbsolutePath());

        if (file_session_files != null)
        {
            // Loop through all the files and folders
            for (File file_session : file_session_files)
            {
                folder_session_name = file_session.getName();

                Log.v(TAG,"folder_session_name : "+folder_session_name);

                // Check if its a folder
                if (file_session.isDirectory() == true)
                {
                    // SCANNER LE TYPE DE FORM DE LA SESSION
                    String merged_folder = mediaStorageDirPictures.getAbsolutePath() +"/"+ folder_session_name;
                    File file_folder_path = new File(merged_folder);

                    File file_folder_files[] = file_folder_path.listFiles();

                    try {

                        // Every entry of a session folder is visited, including plain files.
                        // listFiles returns null for those, and the check below skips them.
                        for (File file_files : file_folder_files) {

                            String folder_tbl_name = file_files.getName();

                            JSONObject obj_files = new JSONObject();

                            merged_folder = mediaStorageDirPictures.getAbsolutePath() +"/"+ folder_session_name+"/"+folder_tbl_name;
                            file_folder_path = new File(merged_folder);

                            File file_files_files[] = file_folder_path.listFiles();

                            if (file_files_files == null) {
                                continue;
                            }

                            int count_file_session = 0;

                            for (File file_file : file_files_files) {
                                String folder_file_file_name = file_file.getName();
                                // Splits on literal dots, so scan.part.jpg gives name scan and
                                // extension part. A name with no dot leaves the extension "" after
                                // the caught index error. .nomedia gives name "" and extension
                                // nomedia.
                                String[] parts = folder_file_file_name.split("\\.");
                                String file_name = "";
                                String file_ext = "";
                                try {
                                    file_name = parts[0]; // token1 string
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    file_ext = parts[1]; // token2 string
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                long length = file_file.length();

                                // ICI CREER LES OBJETS !!!!

                                JSONObject obj_element2 = new JSONObject();

                                obj_element2.put("tbl_name", folder_tbl_name);
                                obj_element2.put("file_name", file_name);
                                obj_element2.put("file_ext", file_ext);
                                obj_element2.put("size", "" + length);
                                obj_element2.put("_id_session", "" + folder_session_name);

                                // ON AJOUTE AUSSI AU REGISTER_ID
                                obj_element2.put("register_id", ""+ folder_session_name);

                                // Entries are keyed by base name, so a.jpg and a.png in one folder
                                // leave a single entry while count_file_session still counts both.
                                obj_files.put(file_name, obj_element2);

                                // This is a diagnostic log only and does not change what is
                                // collected.
                                if (file_name.equals("07MQLQZ0")) {
                                    Log.v(TAG, "=> Ajoute bien 07MQLQZ0 , count_file_session ");
                                }

                                count_file_session++;
                            }

                            // ICI AJOUTER À L'OBJET DES SESSIONS
                            if (count_file_session>0) {
                                Log.v(TAG, "=> count_file SESSION " + folder_tbl_name + " supérieur à 0 " + count_file_session);

                                // obj_sessions is keyed by table name alone, so the same table
                                // folder in a later session replaces the entry from an earlier
                                // session.
                                obj_sessions.put(folder_tbl_name, obj_files);


                                if (folder_session_name.equals("HhmbdefWUv")) {
                                    Log.v(TAG, "=> Ajoute 2 bien 07MQLQZ0 / HhmbdefWUv element pour folder_tbl_name "+folder_tbl_name);
                                    Log.v(TAG, "=> Ajoute 2 bien 07MQLQZ0 / HhmbdefWUv résultat");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // The catch wraps the loop over one session's tables. A JSONException
                        // therefore skips the rest of that session, and scanning resumes with the
                        // next session folder.
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * Uses the same layout rules as PATHdirspec, but always under the public Pictures directory,
     * and it creates nothing. For example, photos with session abc gives
     * Pictures/<name_app>/<id_app>/SESSION_ROOT/abc/photos.
     */
    public static File PATHdirspecV1(String name_folder,String id_session){
        Log.d(TAG,"PATHdirspec");

        File mediaStorageDir = null;

        if (name_folder.equals("OTHER_ROOT")) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/");

        } else if  (name_folder.equals("SESSION_ROOT")) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),MainApp.name_app+"/"+MainApp.id_app+"/SESSION_ROOT/");

        }else {

            if (id_session.equals("")) {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainApp.name_app + "/" + MainApp.id_app + "/OTHER_ROOT/" + name_folder + "/");
            } else {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainApp.name_app + "/" + MainApp.id_app + "/SESSION_ROOT/" + id_session + "/" + name_folder + "/");
            }

        }

        return mediaStorageDir;
    }





    /**
     * The root is /data/data/com.torronia/ plus Pictures when use_storage_in is set, or the
     * external storage root plus Pictures otherwise. OTHER_ROOT and SESSION_ROOT are reserved
     * names that return those roots and ignore id_session. Any other name goes under OTHER_ROOT
     * when id_session is empty and under SESSION_ROOT/<session> otherwise. A null id_session
     * throws NullPointerException on that branch.
     */
    public static File PATHdirspec(String name_folder,String id_session){

        File mediaStorageDir_or = null;
        File mediaStorageDir = null;
        if (MainApp.use_storage_in) {
            mediaStorageDir_or = new File("/data/data/com.torronia/");
        } else {
            mediaStorageDir_or = Environment.getExternalStorageDirectory();
        }

        File mediaStorageDirPictures = new File(mediaStorageDir_or,Environment.DIRECTORY_PICTURES+"/");

        if (name_folder.equals("OTHER_ROOT")) {
            mediaStorageDir = new File(mediaStorageDirPictures,MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/");
        } else if   (name_folder.equals("SESSION_ROOT")) {
            mediaStorageDir = new File(mediaStorageDirPictures,MainApp.name_app+"/"+MainApp.id_app+"/SESSION_ROOT/");
        } else {
            if (id_session.equals(""))
                mediaStorageDir = new File(mediaStorageDirPictures,MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/"+name_folder+"/");
                else
                mediaStorageDir = new File(mediaStorageDirPictures,MainApp.name_app+"/"+MainApp.id_app+"/SESSION_ROOT/"+id_session+"/"+name_folder+"/");
        }

        if (!mediaStorageDir.exists()){
            Log.e("PATHdirspec","mediaStorageDir VGF "+mediaStorageDir+" existe pas donc creation");
            // mkdir succeeds only when the parent already exists, and mkdirs then creates any
            // missing levels, so the folder exists afterwards unless creation fails.
            mediaStorageDir.mkdir();
            mediaStorageDir.mkdirs();
        }

        return mediaStorageDir;
    }

    /**
     * Creates Pictures/<name_app>, then <id_app>, then SESSION_ROOT and OTHER_ROOT, one level at a
     * time in the public Pictures directory, whatever MainApp.use_storage_in says. The order
     * matters because each mkdir fails when its parent is missing.
     */
    public static void INITmkdirspec(Context context){
        File mediaStorageDirIDApp = null;
        mediaStorageDirIDApp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),MainApp.name_app);
        if (!mediaStorageDirIDApp.exists()) {
            try {
                mediaStorageDirIDApp.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mediaStorageDirIDApp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),MainApp.name_app+"/"+MainApp.id_app);
        if (!mediaStorageDirIDApp.exists()){
            Log.e(TAG,"Dossier de stockage mediaStorageDirIDApp existe pas : "+mediaStorageDirIDApp);
            try {
                Log.d(TAG,"Création du stockage mediaStorageDirIDApp : "+mediaStorageDirIDApp);
                mediaStorageDirIDApp.mkdir();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        File mediaStorageDir_ = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),MainApp.name_app+"/"+MainApp.id_app+"/SESSION_ROOT/");
        if (!mediaStorageDir_.exists()){
            try {
                mediaStorageDir_.mkdir();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        File mediaStorageDir_other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/");

        if (!mediaStorageDir_other.exists()){
            try {
                mediaStorageDir_other.mkdir();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The lookup uses only the name's last extension, and the file need not exist. For example,
     * archive.tar.gz looks up gz.
     */
    public static String getMimeType(File url)
    {
        Log.v(TAG,"getMimeType start");

        String type = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // lastIndexOf gives -1 when there is no dot, so the index becomes 0 and the whole name is
        // used. For example, photo.JPG looks up jpg, and README looks up readme.
        int index = url.getName().lastIndexOf('.')+1;
        String ext = url.getName().substring(index).toLowerCase();
        type = mime.getMimeTypeFromExtension(ext);

        Log.v(TAG,"ext_mo : "+ext);

        // The returned value is the type looked up above, or null when the extension is unknown.
        return type;
    }

    /**
     * Main path builder used by the read, write and copy helpers. LOGIN always lands outside
     * sessions, at OTHER_ROOT/LOGIN, because its session is cleared. With a session the folder is
     * SESSION_ROOT/<session>/<name>. Without one, config maps to config/, OTHER_ROOT to
     * OTHER_ROOT/ and any other name to OTHER_ROOT/<name>. Pass "" for no session, because null
     * makes equals throw.
     */
    public static File mkdirspec(String name_folder,String id_session){

        String name_folder_input = name_folder;
        String name_folder_input_special = "";

        name_folder_input_special = name_folder+"_form";

        if (name_folder.equals("LOGIN")) {
            id_session = "";
        }

        File mediaStorageDir_or = null;

        if (MainApp.use_storage_in) {
            mediaStorageDir_or = new File("/data/data/com.torronia/");
        } else {
            mediaStorageDir_or = Environment.getExternalStorageDirectory();
        }

        File mediaStorageDirPictures = new File(mediaStorageDir_or,Environment.DIRECTORY_PICTURES+"/");

        File mediaStorageDirIDApp = null;
        File mediaStorageDirIDSession = null;
        File mediaStorageDirIDApp_ok = null;

        if (!mediaStorageDirPictures.exists()){
            Log.e(TAG,"mediaStorageDirPictures existe pas !!, donc création ");
            // Only the Pictures level is created here. The deeper levels are left to the steps
            // below and the final mkdirs.
            mediaStorageDirPictures.mkdir();
        }

        mediaStorageDirIDApp = new File(mediaStorageDirPictures,MainApp.name_app+"/"+MainApp.id_app);

        if (!id_session.equals("")) {

            mediaStorageDirIDSession = new File(mediaStorageDirIDApp, "SESSION_ROOT" + "/" + id_session);
            if (!mediaStorageDirIDSession.exists()) {
                try {
                    // mkdir returns false instead of throwing when SESSION_ROOT is missing, so a
                    // fresh tree gets its session folders from the mkdirs at the end.
                    mediaStorageDirIDSession.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // SESSION / ID_SESSION / NOM FORM SOUMIS
            mediaStorageDirIDApp_ok = new File(mediaStorageDirIDApp, "SESSION_ROOT" + "/" + id_session + "/" + name_folder_input);
            if (!mediaStorageDirIDApp_ok.exists()) {
                try {
                    mediaStorageDirIDApp_ok.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (id_session.equals("")) {

            switch (name_folder_input) {
                case "config":
                    mediaStorageDirIDApp_ok = CreateConfigDir(mediaStorageDirIDApp);
                    break;
                case "OTHER_ROOT":
                    mediaStorageDirIDApp_ok = CreateOtherRoot(mediaStorageDirIDApp);
                    break;
                default:
                    mediaStorageDirIDApp_ok = CreateForTbl(mediaStorageDirIDApp, name_folder_input);
                    break;
            }
        }

        // This catches any level that the single mkdir calls above could not make, because a
        // parent such as <name_app>/<id_app> did not exist yet.
        if (!mediaStorageDirIDApp_ok.exists()) {
            mediaStorageDirIDApp_ok.mkdirs();
        }

        return mediaStorageDirIDApp_ok;
    }

    /**
     * Creates only OTHER_ROOT/<name> with one mkdir. If OTHER_ROOT is missing, creation is left to
     * mkdirspec's final mkdirs.
     */
    public static File CreateForTbl(File mediaStorageDirIDApp, String name_folder_input) {
        File mediaStorageDirIDApp_ok = new File(mediaStorageDirIDApp, "OTHER_ROOT/" + name_folder_input);
        if (!mediaStorageDirIDApp_ok.exists()) {
            try {
                mediaStorageDirIDApp_ok.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaStorageDirIDApp_ok;
    }

    /**
     * Creates only the OTHER_ROOT level. A missing <name_app>/<id_app> parent is left to the
     * caller's mkdirs.
     */
    public static File CreateOtherRoot(File mediaStorageDirIDApp) {
        File mediaStorageDirIDApp_ok = new File(mediaStorageDirIDApp, "OTHER_ROOT/");
        if (!mediaStorageDirIDApp_ok.exists()) {
            try {
                mediaStorageDirIDApp_ok.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaStorageDirIDApp_ok;
    }

    /**
     * Creates only the config level, with the same reliance on the caller's mkdirs when the parent
     * is missing.
     */
    public static File CreateConfigDir(File mediaStorageDirIDApp) {
        File mediaStorageDirIDApp_ok = new File(mediaStorageDirIDApp, "config/");
        if (!mediaStorageDirIDApp_ok.exists()) {
            Log.e(TAG, "Dossier de stockage config existe pas : " + mediaStorageDirIDApp_ok);
            try {
                mediaStorageDirIDApp_ok.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaStorageDirIDApp_ok;
    }


    /**
     * Strips every CR and LF and trims the ends before writing, so a pretty-printed JSON text
     * becomes one line. For example, {, LF, space, "a":1, LF, }, LF becomes { "a":1}. The file in
     * the config folder is deleted first, and FileWriter truncates in any case. Write errors are
     * only logged.
     */
    public static void writeToFile(String data,String name_file_json)
    {
        data = data.replace("\n", "");
        data = data.replace("\r", "");
        data = data.trim();

        File mediaStorageDirIDSession = mymodel_file.mkdirspec("config","");

        String path = mediaStorageDirIDSession.getPath()+File.separator+name_file_json;

        File folder = new File(path);

        Boolean result_tmp = Boolean.valueOf(false);

        try {
            result_tmp = folder.delete();
        }catch (Exception e){
            Log.e("mm_file","erreur delete : "+name_file_json);
            e.printStackTrace();
        }

        try {
            FileWriter file = new FileWriter(folder);
            file.write(data);
            file.close();
        } catch (IOException e) {
            Log.e("mm_file","erreur write file : "+e);
        }

    }

    /**
     * Returns false for a missing file or a non-empty directory. An exception from delete is
     * logged and also gives false.
     */
    public static Boolean remove_file(String file_in) {
        Boolean result = Boolean.valueOf(false);
        try {
            result = (new File(file_in)).delete();
            Log.v(TAG,"result delete : "+result);
        }catch (Exception e){
            Log.e("mm_file","erreur delete : "+file_in);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the file as UTF-8 and ends every line with a newline, so x becomes x followed by a
     * newline and an empty file gives "". Any IOException, including a missing file, also gives
     * "", so the result does not tell those cases apart. Closing fIn in finally also releases the
     * readers wrapped around it.
     */
    public static String read_file(String path_full)
    {
        FileInputStream fIn = null;
        try{
            fIn = new FileInputStream(path_full) ;
            InputStreamReader isr = new InputStreamReader(fIn, "UTF-8") ;
            BufferedReader buffreader = new BufferedReader(isr);
            StringBuilder strout = new StringBuilder();
            String readString = buffreader.readLine( );

            while (readString != null) {
                strout.append(readString).append("\n");
                readString = buffreader.readLine( );
            }

            return strout.toString();

        } catch (IOException ioe) {
            return "";

        } finally {
            closeQuietly(fIn);
        }
    }


    /**
     * Counts only the direct entries of an asset folder, without recursion. An IOException while
     * listing leaves the count at 0.
     */
    public static int ListFileDirectory (Context context, String strDirectory) {
        Log.d(TAG,"ListFileDirectory start");

        AssetManager assetManager_ = context.getAssets();

        int count_file = 0;

        String[] files = null;
        try {
            files = assetManager_.list(strDirectory);

            Log.e("FILES",String.valueOf(files.length));

            count_file = files.length;

            if (files!=null) {
                for (int i = 0; i < files.length; ++i) {
                    Log.e("FILE:",strDirectory+"/"+files[i]);
                }
            }
        } catch(IOException e) {
            Log.v("List error:", "can't list" + strDirectory);
        }

        return count_file;
    }



    /**
     * Creates OTHER_ROOT/<tbl_in> with a single mkdir, so OTHER_ROOT must already exist, as after
     * INITmkdirspec or mkdirspec. Internally the root comes from MainApp.app_package_name.
     */
    public static void CreateMyOtherTblDirectory(String tbl_in) {

        String path_root = "/data/data/"+MainApp.app_package_name+"/";

        File mediaStorageDirPictures;

        if (MainApp.use_storage_in) {
            mediaStorageDirPictures = new File(path_root);
        } else {
            mediaStorageDirPictures = Environment.getExternalStorageDirectory();
        }
        mediaStorageDirPictures = new File(mediaStorageDirPictures,Environment.DIRECTORY_PICTURES+"/");

        File mediaStorageDir = null;

        mediaStorageDir = new File(mediaStorageDirPictures,MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/"+tbl_in);

        if (!mediaStorageDir.exists()){
            try {
                mediaStorageDir.mkdir();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends data exactly as given to a file in the DBBACKUP folder, which mkdirspec places at
     * OTHER_ROOT/DBBACKUP. The file is created when missing. No separator is added, so appending a
     * and then b leaves ab. Errors are only logged.
     */
    public static void writeToFileAppend(String data,String name_file_json)
    {
        Log.v(TAG,"writeToFileAppend start");

        File mediaStorageDirIDSession = mymodel_file.mkdirspec("DBBACKUP","");

        String path = mediaStorageDirIDSession.getPath()+File.separator+name_file_json;

        File folder = new File(path);

        try {

            Log.e("mm_file","append to file : "+data);

            OutputStreamWriter fileout = new OutputStreamWriter(new FileOutputStream(folder, true));
            BufferedWriter outwriter = new BufferedWriter(fileout);
            outwriter.write(data);
            outwriter.close();
        } catch (IOException e) {
            Log.e("mm_file","erreur write file : "+e);
        }
    }




    /**
     * Opening with append set to false truncates the DBBACKUP file to zero length, or creates it,
     * and writing "" adds nothing. This is how the file that writeToFileAppend fills gets reset.
     */
    public static void EmptyFile(String name_file_json)
    {
        Log.v(TAG,"EmptyFile start");

        String data = "";

        File mediaStorageDirIDSession = mymodel_file.mkdirspec("DBBACKUP","");

        String path = mediaStorageDirIDSession.getPath()+File.separator+name_file_json;

        File folder = new File(path);

        try {
            Log.e("mm_file","append to file : "+data);

            OutputStreamWriter fileout = new OutputStreamWriter(new FileOutputStream(folder, false));
            BufferedWriter outwriter = new BufferedWriter(fileout);
            outwriter.write(data);
            outwriter.close();
        } catch (IOException e) {
            Log.e("mm_file","erreur write file : "+e);
        }

    }

}
