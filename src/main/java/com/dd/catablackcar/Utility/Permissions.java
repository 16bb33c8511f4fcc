/*
 * Static helpers that check whether the camera, external-storage read or fine-location permission
 * is granted, and that open the system permission request from a Fragment or an Activity. A check
 * returns true only for PERMISSION_GRANTED, so a denied permission reads as false. The outcome of
 * a request arrives later in the caller's onRequestPermissionsResult with the same requestCode.
 */
package com.dd.catablackcar.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class Permissions {

    public static boolean isCameraPermissionAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalStoragePermissionAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requesting through the Fragment sends the result to that fragment's
     * onRequestPermissionsResult instead of only to its host activity.
     */
    public static void showPermissionsDialogForFragment(Fragment mFragment, String[] permissions, int requestCode) {
        mFragment.requestPermissions(permissions, requestCode);
    }

    public static void showPermissionsDialogForActivity(Activity mActivity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }
}
