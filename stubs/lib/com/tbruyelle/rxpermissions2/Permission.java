// Stand-in for com.tbruyelle.rxpermissions2.Permission of the RxPermissions 0.9 library (its AAR
// is not served by Maven Central). Written from the app's callers: one permission and its outcome.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
