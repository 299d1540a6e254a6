/*
 * Calls a vendor notch API by reflection. hasNotch and getNotchSize load HwNotchSizeUtil through
 * the context's class loader and call its static methods. Any failure, such as a missing class or
 * method, a bad cast or a null result, becomes false or {0, 0}.
 * setFullScreenWindowLayoutInDisplayCutout wraps the window's layout params in LayoutParamsEx,
 * adds the notch-support flag, and then calls updateViewLayout on the decor view so the window is
 * laid out again; failures there are only printed.
 */
package com.ixlanor.notchUtils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Huawei's notch API (com.huawei.android.util.HwNotchSizeUtil); on other phones: no notch.
 */
public class HwNotchUtils {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The Class object is passed as the receiver; invoke ignores it for a static method,
            // and a null result fails unboxing and falls into the catch.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns {width, height}; {0, 0} when the API is absent.
     */
    public static int[] getNotchSize(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (int[]) util.getMethod("getNotchSize").invoke(util);
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        try {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Class<?> layoutParamsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object ex = layoutParamsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
            layoutParamsEx.getMethod("addHwFlags", int.class).invoke(ex, FLAG_NOTCH_SUPPORT);
            // Runs only after the flag has been added without an exception.
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
