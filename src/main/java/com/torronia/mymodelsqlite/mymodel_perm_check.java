package com.torronia.mymodelsqlite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Vérifie sans rien demander si une permission est déjà accordée (mymodel_perm fait les demandes).
 */
public class mymodel_perm_check {

    public static String TAG = "mm_perm_check";

    public static boolean Check_FINE_LOCATION(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
