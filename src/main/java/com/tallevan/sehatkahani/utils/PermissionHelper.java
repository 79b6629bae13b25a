/*
 * Requests and explains the three runtime permissions the app relies on: camera, microphone and
 * phone state. checkAndRequestPermissions asks the system for whichever are missing. When none of
 * them would show a rationale, it posts a dialog 200 ms later that can send the user to the app's
 * settings screen. The dialog is kept in a static field until it is dismissed.
 */
package com.tallevan.sehatkahani.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.activities.IncomingCallActivity;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Permission helper class to help in managing and requesting permissions from the user.
 */
public final class PermissionHelper {


    /**
     * Package-visible reference to the dialog last shown; the dismiss listener sets it back to
     * null.
     */
    static Dialog permissionDialog;

    /**
     * Checks whether user choice to hide permission rationale or not. If the permissions were
     * requested before by the user.
     * @param activity The calling activity.
     * @return Returns a true if the permission rationale is hidden otherwise false.
     */
    @TargetApi(23)
    public static boolean isPermissionRationaleHidden(Activity activity) {
        // shouldShowRequestPermissionRationale is false both before a permission was ever
        // requested and after the user chose not to be asked again, so this returns true in either
        // case. It returns false if any one of the three would show a rationale.
        return !activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                && !activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                && !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Checks whether the required permissions are granted or not.
     * @param activity The calling activity.
     * @return Returns true if permissions are granted otherwise false.
     */
    public static boolean arePermissionsGranted(Activity activity) {
        // All three must be granted; a single denial makes the result false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permissions if already not been granted and shows popup if the user choice is hide it
     * @param activity The calling activity.
     * @param requestCode request code for permission request.
     */
    public static void checkAndRequestPermissions(final Activity activity, int requestCode) {

        // requestMissingPermissions has already started the system request for anything missing. A
        // true result means nothing was missing, and nothing else happens.
        if (requestMissingPermissions(activity, requestCode)) {
            // all permissions are granted here
        } else {
            if (isPermissionRationaleHidden(activity)) {
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread. After the delay, showPermissionDialog
                // still skips the dialog if the system permission screen is in front.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDialog(activity,"You must enable the phone, camera and microphone in order for the app to function properly. Without turning those three items on, you will not be able to make or receive calls, videos or chats.");
                    }
                },200);
            }
        }
    }

    public static void showPermissionDialog(final Activity activity, String description) {
        ActivityManager.RunningTaskInfo topActivity = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
        // No dialog is shown while the system's grant-permissions screen is the top activity.
        if (!topActivity.topActivity.getClassName().endsWith(".permission.ui.GrantPermissionsActivity")) {
            View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_permission,null);
            Button btnYes = (com.tenpearls.android.components.Button) inflate.findViewById(R.id.btnYes);
            Button btnNo = (com.tenpearls.android.components.Button) inflate.findViewById(R.id.btnNo);
            TextView tvMainDescription = (TextView) inflate.findViewById(R.id.description);
            tvMainDescription.setText(description);
            permissionDialog = new Dialog(activity);
            // The local copy lets each button dismiss its own dialog even after the static field
            // is replaced or cleared.
            final Dialog shownDialog = permissionDialog;
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(inflate);
            // If show throws, the error is only printed, and setup continues on the unshown
            // dialog.
            try {
                permissionDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With back-cancel and outside touch disabled, only the two buttons close the dialog.
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PermissionHelper.permissionDialog=null;
                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system details screen for this app; the result comes back to the
                    // activity with request code 1000.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent,1000);
                    shownDialog.dismiss();
                    // While IncomingCallActivity.callActivityVisible is true, the passed activity
                    // must be an IncomingCallActivity, because it is cast to one to decline the
                    // call.
                    if (IncomingCallActivity.callActivityVisible) {
                        ((IncomingCallActivity) activity).declineCall();
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownDialog.dismiss();
                }
            });
        }
    }

    /**
     * Collects each ungranted permission and requests them together. For example, with camera
     * granted but microphone and phone state missing, it requests RECORD_AUDIO and
     * READ_PHONE_STATE and returns false. The user's answer arrives later through the activity's
     * permission result callback with requestCode.
     */
    private static boolean requestMissingPermissions(Activity activity, int requestCode) {
        List permissionList = new ArrayList();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!CollectionUtils.isCollectionEmpty(permissionList)) {
            ActivityCompat.requestPermissions(activity, (String[]) permissionList.toArray(new String[permissionList.size()]), requestCode);
            return false;
        }
        return true;
    }
}
