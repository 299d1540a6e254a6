package com.ixlanor.notchUtils;

import android.content.Context;

/**
 * OPPO's notch API: the package manager feature com.oppo.feature.screen.heteromorphism; the notch
 * is as high as the status bar.
 */
public class OppoNotchUtils {
    public static boolean hasNotch(Context context) {
        // A plain feature query with no reflection, so other phones just answer false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int getNotchHeight(Context context) {
        // Uses the status bar height; 0 when that dimen is missing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
