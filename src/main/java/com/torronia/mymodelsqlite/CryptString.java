/*
 * Turns a string into its MD5 digest, written as lowercase hex with two digits per byte, for 32
 * characters in all.
 */
package com.torronia.mymodelsqlite;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptString {

    private static String TAG = "CryptString";

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, so the same text hashed under a
            // different default can give a different digest.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
            {
                // The 0xFF mask maps a signed byte to 0–255. Byte -1 becomes "ff", and byte 10
                // becomes "a", which the loop below pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        // Reached only when MD5 is unavailable; the caller then gets an empty string.
        return "";
    }

}
