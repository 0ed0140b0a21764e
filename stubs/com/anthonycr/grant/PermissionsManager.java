/*
 * Stand-in for com.anthonycr.grant:permissions 1.1.2 (not served): asks the platform for the runtime
 * permissions still missing (API 23+, as the callers check) and keeps each action pending until the
 * activity forwards the answer through notifyPermissionsChange.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionsManager {

    private static final int REQUEST_CODE = 1;

    private static PermissionsManager sInstance;

    /** Pending actions, each with the permissions it still waits for. */
    private final Map<PermissionsResultAction, Set<String>> mPending = new LinkedHashMap<>();

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        mPending.put(action, new HashSet<>(missing));
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Outcomes are gathered first and delivered after the loop: a callback may ask again.
        Map<PermissionsResultAction, String> done = new LinkedHashMap<>();
        Iterator<Map.Entry<PermissionsResultAction, Set<String>>> it = mPending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PermissionsResultAction, Set<String>> entry = it.next();
            Set<String> waiting = entry.getValue();
            String denied = null;
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!waiting.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    waiting.remove(permissions[i]);
                } else {
                    denied = permissions[i];
                    break;
                }
            }
            if (denied != null || waiting.isEmpty()) {
                it.remove();
                done.put(entry.getKey(), denied);
            }
        }
        for (Map.Entry<PermissionsResultAction, String> entry : done.entrySet()) {
            if (entry.getValue() == null) {
                entry.getKey().onGranted();
            } else {
                entry.getKey().onDenied(entry.getValue());
            }
        }
    }
}
