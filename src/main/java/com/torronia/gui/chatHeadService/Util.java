/*
 * scheduleJob reads the running platform SDK level into two local variables.
 */
package com.torronia.gui.chatHeadService;

import android.content.Context;
import android.os.Build;

public class Util {
    public static void scheduleJob(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        int sdkVersionCheck = Build.VERSION.SDK_INT;
    }
}
