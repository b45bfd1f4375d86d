/*
 * Small stand-in for the permissionhelper library (com.thebrownarrow.permissionhelper), which
 * no registry here serves. Only the members the app calls are provided.
 */
package com.thebrownarrow.permissionhelper;

/**
 * The answer to ActivityManagePermission.askCompactPermission.
 */
public interface PermissionResult {

    void permissionGranted();

    /** Refused; the app may ask again. */
    void permissionDenied();

    /** Refused for good ("don't ask again"): asking again shows nothing. */
    void permissionForeverDenied();
}
