package com.torronia.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Helper of the local database mydb.db, obtained through OpenHelperManager.getHelper. The schema
 * comes from the database copied from the assets (SyncSqliteFunction.copydb) and from the tables
 * created by mymodel_tool.check_table_sqlite, so onCreate and onUpgrade create nothing here.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    /**
     * Not final: SyncSqliteFunction.recheck_db switches it to the config copy of the database.
     * It is read when a helper is built, so only helpers built afterwards use the new path.
     */
    public static String DATABASE_NAME = "mydb.db";

    // version de la base (PRAGMA user_version de la base copiée des assets)
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.v(TAG, "DatabaseHelper base : " + DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // les tables viennent de la base copiée et des formulaires, rien à créer ici
        Log.i(TAG, "onCreate " + DATABASE_NAME + " : schéma fourni par la base copiée");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // les colonnes manquantes sont ajoutées par mymodel_tool.check_table_sqlite
        Log.i(TAG, "onUpgrade " + DATABASE_NAME + " de " + oldVersion + " vers " + newVersion + " : rien à modifier");
    }
}
