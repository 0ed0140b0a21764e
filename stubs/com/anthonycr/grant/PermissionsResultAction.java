/*
 * Stand-in for com.anthonycr.grant:permissions 1.1.2 (not served): the callback of a permission
 * request made through PermissionsManager.
 */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public PermissionsResultAction() {
    }

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
