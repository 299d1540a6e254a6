/*
 * Hosts the Unity player and adapts its window and lifecycle for the native side. On create and on
 * every configuration change, it measures the full display. When the aspect ratio exceeds
 * 2080:1080, it shrinks the window along the long side and publishes the trimmed size and offset
 * in static fields. Lifecycle and activity-result callbacks go to SdkLogic, and the advertising ID
 * is fetched on a worker thread into a static field. New intents are forwarded to Firebase's
 * message forwarding service and become the current intent, which onResume checks for shared plain
 * text. Permission outcomes reach Unity as "permission_rt|n" strings.
 */
package com.ixlanor.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.MessageForwardingService;
import com.ixlanor.notchUtils.HwNotchUtils;
import com.ixlanor.notchUtils.MeizuNotchUtils;
import com.ixlanor.notchUtils.RomUtils;
import com.ixlanor.notchUtils.XiaomiNotchUtils;
import com.ixlanor.sdk.SdkLogic;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmashActivity extends UnityPlayerActivity {
public static String customDeviceUUID = "100";
/**
 * Both identifiers start as "100". gaid later becomes the advertising ID, or "101" when the lookup
 * fails or returns empty, at some point after onCreate on a background thread.
 */
public static String gaid = "100";

/**
 * Both stay null until resetScreenSize actually trims the window. They keep their last values when
 * a later call returns early because the ratio is within the limit.
 */
public static Point screenBias;
public static Point realSize;

/**
 * Returns the physical display size in pixels. API 17 and up uses getRealSize; API 14 to 16 calls
 * getRawWidth and getRawHeight through reflection and returns null if that fails, so callers must
 * check; below that it uses the metrics size.
 */
public static Point getRealScreenSize(WindowManager mWindowManager) {
    Display display = mWindowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);
    Point point = new Point();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        display.getRealSize(point);
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

        try {
            Method mGetRawH = Display.class.getMethod("getRawHeight");

            Method mGetRawW = Display.class.getMethod("getRawWidth");
            point.x = (Integer) mGetRawW.invoke(display);
            point.y = (Integer) mGetRawH.invoke(display);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    } else {
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
    }

    return point;
}


// Limits the window to a 2080:1080 aspect ratio and records the resulting size and offset
void resetScreenSize(int mCurrentOrientation) {
    Point point = SmashActivity.getRealScreenSize(getWindowManager());
    if (point == null) {
        Log.i("unity", "error getRealScreenSize:");
        return;
    }

    Log.i("unity", "resetScreenSize: x[" + point.x + "], y[" + point.y + "]");
    int bias = 0;

    if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {


        // 1.925926 is 2080/1080 rounded, so a portrait screen no taller than that ratio keeps its
        // full window and nothing below runs.
        if ((float) point.y / (float) point.x <= 1.925926f) {
            Log.i("unity", "point.y / (float)point.x = [" + ((float) point.y / (float) point.x) + "]");
            return;
        }

        int old_y = point.y;
        // Example: a 1080x2340 portrait screen has a ratio of 2.17, so the height becomes
        // 1080*2080/1080 = 2080 and the bias is 2340-2080 = 260.
        point.y = (int) (point.x * 2080.0f / 1080.0f);
        bias = old_y - point.y;
        Log.i("unity", "bias[" + bias + "]new_y[" + point.y + "]");
        realSize = new Point(point.x, point.y);
        screenBias = new Point(0, bias);

    } else {

        // Landscape applies the same limit to width over height, trimming the width instead.
        if ((float) point.x / (float) point.y <= 1.925926f) {
            Log.i("unity", "point.x / (float)point.y = [" + ((float) point.x / (float) point.y) + "]");
            return;
        }

        int old_x = point.x;
        point.x = (int) (point.y * 2080.0f / 1080.0f);
        bias = old_x - point.x;
        Log.i("unity", "bias[" + bias + "]new_x[" + point.x + "]");
        realSize = new Point(point.x, point.y);
        screenBias = new Point(bias, 0);
    }

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = point.x;
    params.height = point.y;
    if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
        // Half the trimmed length, integer-divided, is stored as the layout weight on the trimmed
        // axis; in the example above that is 130.
        params.verticalWeight = bias / 2;
    } else {
        params.horizontalWeight = bias / 2;
    }
    getWindow().setAttributes(params);
}

@Override
public void onCreate(Bundle savedInstanceState) {

    // Any player still held in the field is quit and cleared before super.onCreate runs.
    if (mUnityPlayer != null) {
        mUnityPlayer.quit();
        mUnityPlayer = null;
    }

    super.onCreate(savedInstanceState);
    Log.i("unity", "init api");
    // These calls pass UnityPlayer.currentActivity, so they follow super.onCreate.
    AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());

    SdkLogic.init(UnityPlayer.currentActivity);
    resetScreenSize(getResources().getConfiguration().orientation);


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        initNotch();
    }

    Log.i("unity", "begin get gaid time = " + new Date().getTime());
    // shutdown right after execute lets the queued lookup finish but accepts no further tasks.
    // onCreate does not wait for it, so gaid may still read "100" when other code uses it.
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    executorService.execute(new Runnable() {
        @Override
        public void run() {
            try {
                gaid = AdvertisingIdClient.getGoogleAdId(getApplicationContext());
                Log.e("unity", "SmashActivity gaid:  " + gaid);
                // An empty ID is treated like a failed lookup.
                if (gaid.isEmpty()) {
                    gaid = "101";
                }
            } catch (Exception e) {
                gaid = "101";
                e.printStackTrace();
            }
            Log.i("unity", "end get gaid time = " + new Date().getTime());

        }
    });
    executorService.shutdown();


}

@RequiresApi(api = Build.VERSION_CODES.P)
public void initNotch() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lets the window lay out into the display cutout on the short edges, so the game can draw
        // beside a notch.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
    } else {
        // Vendors are checked in order, and at most one branch applies, only when the ROM matches
        // and the device reports a notch.
        if (RomUtils.isHuawei() && HwNotchUtils.hasNotch(this)) { // 华为刘海屏
            HwNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        } else if (RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(this)) {// 小米刘海屏
            XiaomiNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        } else if (RomUtils.isMeizu() && MeizuNotchUtils.hasNotch(this)) {//魅族刘海屏
            MeizuNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
    }
}

@Override
public void onResume() {
    super.onResume();
    System.out.println("onResume");
    // getIntent is reread on every resume, so an intent stored by onNewIntent is checked for
    // shared text the next time the activity resumes.
    processExtraData();
    SdkLogic.onResume();
}

@Override
public void onPause() {
    super.onPause();
    SdkLogic.onPause();
}

@Override
public void onDestroy() {
    super.onDestroy();
    SdkLogic.onDestroy();
    LocationHelper.removeLocationUpdatesListener();
}

@Override
public void onStop() {
    super.onStop();
    SdkLogic.onStop();
}

@Override
public void onStart() {
    super.onStart();
    SdkLogic.onStart();
}


@Override
protected void onNewIntent(@NonNull Intent intent) {
    System.out.println("onNewIntent");
    // The incoming intent's extras and data are copied into a RECEIVE-action intent and queued to
    // Firebase's MessageForwardingService, so a notification payload that reopened the activity
    // reaches Firebase messaging.
    Intent service = new Intent(this, MessageForwardingService.class);
    service.setAction("com.google.android.c2dm.intent.RECEIVE");
    service.putExtras(intent);
    service.setData(intent.getData());
    MessageForwardingService.enqueueWork(this, service);
    super.onNewIntent(intent);
    // setIntent makes getIntent return this intent, which processExtraData reads on the following
    // onResume.
    setIntent(intent);
    AndroidApi.RecordStartBundle(intent);
}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    System.out.println("onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
    SdkLogic.onActivityResult(requestCode, resultCode, data);

    // back from the app settings page (go2AppSetting)
    if (requestCode == 123) {
        // The rationale check needs API 23; older versions report nothing to Unity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // After returning from settings, "|2" is sent when the system would show no rationale for
        // storage, and "|0" when it would.
        boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!showRequestPermission) {
            AndroidApi.SendUnityMsg("permission_rt" + "|2");
        } else {
            AndroidApi.SendUnityMsg("permission_rt" + "|0");
        }
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // storage permission request code (requestSDPermission)
    if (requestCode == 321) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only a denial of the first permission is reported: "|1" when no rationale would be
        // shown, and "|0" otherwise. A grant or an empty result sends nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
            if (!showRequestPermission) {
                AndroidApi.SendUnityMsg("permission_rt" + "|1");
            } else {
                AndroidApi.SendUnityMsg("permission_rt" + "|0");
            }
        }
    }
}


@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-runs the aspect check for the new orientation, which swaps the axis that is measured and
    // trimmed.
    resetScreenSize(newConfig.orientation);

}

/**
 * Forwards the "dateUser" extra to AndroidApi.SetCmdLine only when it is longer than 10
 * characters, returning 1 in that case and 0 when it is missing or too short.
 */
int handleSendText(Intent intent) {
    String sharedText = intent.getStringExtra("dateUser");
    if (sharedText != null && sharedText.length() > 10) {
        System.out.println(sharedText);
        AndroidApi.SetCmdLine(sharedText);
        return 1;
    } else {
        return 0;
    }
}

private void processExtraData() {
    Intent intent = getIntent();

    String action = intent.getAction();
    String type = intent.getType();
    // Only a plain-text ACTION_SEND intent is handled; other actions and types are ignored.
    if (Intent.ACTION_SEND.equals(action) && type != null) {
        if ("text/plain".equals(type)) {
            handleSendText(intent);
        }
    }
}
}
