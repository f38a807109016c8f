/*
 * Checks one runtime permission for an activity and, when it is missing, asks the system for it
 * under a fixed request code; request() reports an existing grant synchronously through the
 * listener.
 */
package com.pelrotia.app.grade4.math.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for one runtime permission. A permission already granted is reported at once; otherwise
 * the system dialog is shown.
 */
public class PermissionRequester {

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    /**
     * The system's answer reaches the activity's onRequestPermissionsResult with this code, not
     * request().
     */
    private static final int REQUEST_CODE = 7301;

    private final Activity activity;
    private final String permission;
    private final PermissionListener listener;

    public PermissionRequester(Activity activity, String permission, PermissionListener listener) {
        this.activity = activity;
        this.permission = permission;
        this.listener = listener;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request() {
        if (isPermissionGranted(activity, permission)) {
            listener.onGranted();
        } else {
            // Asynchronous: returns at once while the system dialog is shown.
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }
}
