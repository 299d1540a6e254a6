/*
 * hasNotch loads FtFeature through the context's class loader and asks isFeatureSupport about
 * VIVO_NOTCH; any reflection failure, a null result included, gives false.
 */
package com.ixlanor.notchUtils;

import android.content.Context;

/**
 * vivo's notch API: android.util.FtFeature.isFeatureSupport; on other phones: no notch.
 */
public class VivoNotchUtils {
    private static final int VIVO_NOTCH = 0x00000020;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(feature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
