/*
 * Each check compares Build.MANUFACTURER with one name, ignoring case, so "huawei" and "HUAWEI"
 * both match. The literal is the receiver, so a null MANUFACTURER gives false instead of throwing.
 */
package com.ixlanor.notchUtils;

import android.os.Build;

/**
 * Tells the phone's vendor from Build.MANUFACTURER.
 */
public class RomUtils {
    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
