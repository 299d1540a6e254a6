/*
 * Reads MIUI notch facts through hidden platform calls. hasNotch reads the property through
 * SystemProperties.getInt, with 0 as the default, and reports a notch only for exactly 1.
 * getNotchHeight looks its dimen up by name. setFullScreenWindowLayoutInDisplayCutout passes all
 * three flags to addExtraFlags in one call, and reflection failures there are printed.
 */
package com.ixlanor.notchUtils;

import android.content.Context;
import android.view.Window;

/**
 * MIUI's notch API: the system property ro.miui.notch, the framework dimen notch_height and
 * Window.addExtraFlags; on other phones: no notch.
 */
public class XiaomiNotchUtils {
    // FLAG_NOTCH_IMMERSIVE | FLAG_NOTCH_PORTRAIT | FLAG_NOTCH_LANDSCAPE
    private static final int FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not defined, and that gives a height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(window, FLAG_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
