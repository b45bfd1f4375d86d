/*
 * Small stand-in for the permissionhelper library (com.thebrownarrow.permissionhelper), which
 * no registry here serves. Only the members the app calls are provided.
 */
package com.thebrownarrow.permissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * An activity that asks Android for a runtime permission and answers a PermissionResult. The
 * callback of the last request is kept until its answer comes back.
 */
public class ActivityManagePermission extends AppCompatActivity {
    private static final int REQUEST_CODE = 41;

    private String requestedPermission;
    private PermissionResult permissionResult;

    /**
     * Answers permissionGranted() at once when the permission is held; otherwise asks Android
     * and answers from onRequestPermissionsResult.
     */
    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        if (isPermissionGranted(this, permission)) {
            permissionResult.permissionGranted();
            return;
        }
        this.requestedPermission = permission;
        this.permissionResult = permissionResult;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE);
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || permissionResult == null) {
            return;
        }
        PermissionResult result = permissionResult;
        permissionResult = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result.permissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestedPermission)) {
            result.permissionDenied();
        } else {
            result.permissionForeverDenied();
        }
    }
}
