/*
 * Wraps a single PermissionInfo, set in the constructor and kept as a public field.
 */
package com.jalvalin.appinfo.info;

import android.content.pm.PermissionInfo;

public class DefinedPerm {
    public PermissionInfo pi;
    public DefinedPerm(PermissionInfo pi){
        this.pi=pi;
    }
}
