/*
 * Checks at runtime whether every given permission is granted, stopping at the first one that is
 * not.
 */
package com.fenvaro.video.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean isPermissionsGranted(Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            // Example: with three permissions where the second is denied, the third is never
            // checked and false is returned.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty permission list counts as not granted
        return permissions.length > 0;
    }
}
