/*
 * Reports true only for a non-empty result array in which each entry is PERMISSION_GRANTED.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean allGranted(int[] grantResults) {
        // An empty array, such as one from an interrupted request, counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
