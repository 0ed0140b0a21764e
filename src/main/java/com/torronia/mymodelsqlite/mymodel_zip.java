/*
 * Extracts each entry of a zip archive into a destination folder, creating parent directories and
 * overwriting files that already exist. Any entry whose canonical path falls outside that folder
 * is skipped and logged. The first exception stops the remaining entries and is only logged, and
 * the archive is closed in the finally block. An entry named mydb.db gets extra logging of its
 * existing size.
 */
package com.torronia.mymodelsqlite;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class mymodel_zip {

    public static String TAG = "mm_zip";
    public static void extractFolder(String zipFile, String extractFolder) {
        Log.v(TAG,"extractFolder start " + zipFile + " => " + extractFolder);
        ZipFile zip = null;
        try
        {
            File f = new File(zipFile);
            zip = new ZipFile(f);
            String newPath = extractFolder;
            // mkdir creates only the last level of the path; parents of the root must already
            // exist.
            new File(newPath).mkdir();
            // The trailing separator stops a sibling such as "/x/outside" from passing the prefix
            // test for root "/x/out".
            String canonicalRoot = new File(newPath).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements())
            {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                Log.v(TAG, "extract : " + currentEntry);
                File destFile = new File(newPath, currentEntry);
                // ignore entries that would land outside the destination folder
                if (!destFile.getCanonicalPath().startsWith(canonicalRoot)) {
                    Log.e(TAG, "entrée ignorée hors du dossier : " + currentEntry);
                    continue;
                }
                if (currentEntry.equals("mydb.db")) {
                    Log.v(TAG, "cas spécial pour mydb.db qui va vers emplacement des bases de donnée : " + extractFolder);
                    File destFile_ = new File("/data/data/com.torronia/databases/", currentEntry);
                }

                // This check only logs; FileOutputStream below truncates and rewrites the file
                // either way.
                if (destFile.exists()) {
                    Log.v(TAG,"fichier  existe deja : " + currentEntry);

                    if (currentEntry.equals("mydb.db")) {
                        String abs = destFile.getAbsolutePath();
                        long fl = abs.length();
                        long fl2 = destFile.length();
                        // The size is logged in whole kilobytes, e.g. 5000 bytes shows as 4.
                        Log.v(TAG, "fichier db size : " + fl2/1024);
                        Log.v(TAG, "destFile getAbsolutePath : " + destFile.getAbsolutePath());
                    }
                } else {
                    Log.e(TAG, "fichier existe pas deja : " + currentEntry );

                }
                // For a directory entry "a/b/" this creates only "a". The directory "b" itself
                // appears when a later file entry's parents are created with mkdirs.
                File destinationParent = destFile.getParentFile();
                // create the parent directory structure if needed
                Log.v(TAG, "vers dossier => " + destinationParent.getAbsolutePath());
                destinationParent.mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    try {
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[2048];

                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            2048);
                    // The nested finally blocks close the output stream, then the input stream,
                    // even when a write fails.
                    try {

                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    } finally {
                    dest.close();
                    }
                    } finally {
                    is.close();
                    }

                    Log.v(TAG, "extract ok : " + currentEntry + " => " + destFile.getAbsolutePath());
                }
            }
        }
        catch (Exception e) {
            // The method returns nothing, so callers cannot tell a partial extraction from a full
            // one except through this log.
            Log.i(TAG, "ERROR: " + e.getMessage());
        }
        finally {
            // zip stays null when opening the archive failed, so there is nothing to close.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    Log.i(TAG, "ERROR: " + e.getMessage());
                }
            }
        }
    }


}
