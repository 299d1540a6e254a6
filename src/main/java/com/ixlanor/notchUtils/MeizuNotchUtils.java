package com.ixlanor.notchUtils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Flyme's notch API: flyme.config.FlymeFeature.IS_FRINGE_DEVICE and the framework dimen
 * fringe_height; on other phones: no notch.
 */
public class MeizuNotchUtils {
    public static boolean hasNotch(Context context) {
        try {
            Class<?> feature = Class.forName("flyme.config.FlymeFeature");
            // A static field, hence the null receiver. Any failure means no notch.
            return feature.getDeclaredField("IS_FRINGE_DEVICE").getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
        // getIdentifier gives 0 when the framework has no such dimen, and the height is then 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    // Flyme lays a full-screen window out over the fringe when it asks for no layout limits.
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
