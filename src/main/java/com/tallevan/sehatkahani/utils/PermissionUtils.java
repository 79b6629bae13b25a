/*
 * Checks and requests the camera and external-storage write permissions for an Activity or a
 * Fragment. Each public method routes into a private helper that does nothing on null arguments. A
 * request's result arrives through the caller's own permission callback under the given request
 * code. The rationale helpers open the settings dialog only when the system reports that no
 * rationale should be shown.
 */
package com.tallevan.sehatkahani.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sehatkahani.corp.app.R;

public class PermissionUtils {

    /**
     * A null context or a null permission counts as not granted rather than throwing.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        return context != null && permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean hasStoragePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void requestPermission(Activity activity, String permission, int requestCode) {
        if (activity != null && permission != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * This route delivers the result to the fragment's onRequestPermissionsResult instead of the
     * Activity's.
     */
    private static void requestPermission(Fragment fragment, String permission, int requestCode) {
        if (fragment != null && permission != null) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        requestPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    public static void requestCameraPermission(Fragment fragment, int requestCode) {
        requestPermission(fragment, Manifest.permission.CAMERA, requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    private static void showRationale(Activity activity, String permission, int message) {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user declines to be asked again. In either case the settings dialog appears.
        if (activity != null && permission != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogUtils.showPermissionSettingsDialog(activity, message);
        }
    }

    public static void showStorageRationale(Activity activity) {
        showRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_rational);
    }

    public static void showCameraRationale(Activity activity) {
        showRationale(activity, Manifest.permission.CAMERA, R.string.permission_camera_rational);
    }
}
