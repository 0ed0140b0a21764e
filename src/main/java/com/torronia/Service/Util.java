/*
 * Keeps one static DatabaseHelper, taken from OrmLite's OpenHelperManager on the first getHelper
 * call and returned unchanged after that; scheduleJob only logs.
 */
package com.torronia.Service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torronia.ormlite.DatabaseHelper;

public class Util {
    public static DatabaseHelper dbHelp;

    public static void scheduleJob(Context context) {
        Log.d("ContentValues", "scheduleJob");
    }

    public static DatabaseHelper getHelper(Context context) {
        if (dbHelp == null) {
            dbHelp = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return dbHelp;
    }

}
