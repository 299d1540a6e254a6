/*
 * Checks SmashActivity and the static AndroidApi bridge under Robolectric: setup on launch, deep
 * links and push extras, the permission and settings round trips reported to the game, window
 * limits on tall screens, notch height by vendor, the advertising-id lookup and the path from the
 * Unity activity. Some tests launch again with their own intent, which replaces activity and
 * controller. Static fields such as gaid and screenBias are reset by hand before a relaunch, so an
 * assertion sees only what that launch wrote.
 */
package com.ixlanor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class SmashActivityTest extends GameTest {

    @Test
    public void startSetsTheBridgeUp() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("idnslot://room?id=7")));

        assertEquals("com.juncheng.unityandroidbase", AndroidApi.GetSelfPackageName());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("normal_channel"));
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertEquals("idnslot://room?id=7", AndroidApi.GetStartParam());
        // the lifecycle reaches SdkLogic, which only logs
        controller.pause().stop().destroy();
        // printed() is never cleared in this test, so the onStart line can come from either launch
        // and onDestroy from the destroy() just above.
        assertTrue(printed().contains("onStart in sdkLogic") && printed().contains("onDestroy in sdkLogic"));
    }

    @Test
    public void launchDataPushExtrasNewIntentAndSharedText() {
        // Extras of the launching intent become push data keyed by extra name; DelPushData drops
        // one key, and ClearPushData drops the rest, as the check on room shows.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("push", "gift").putExtra("room", "7"));
        assertEquals("gift", AndroidApi.GetPushData("push"));
        AndroidApi.DelPushData("push");
        assertNull(AndroidApi.GetPushData("push"));
        AndroidApi.ClearPushData();
        assertNull(AndroidApi.GetPushData("room"));

        // A new intent also replaces the start parameter, and its extras are expected to be
        // forwarded to Firebase's MessageForwardingService under the C2DM RECEIVE action.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("idnslot://news")).putExtra("msg", "hi"));
        assertEquals("idnslot://news", AndroidApi.GetStartParam());
        // the advertising-id lookup binds a service without a component
        Intent forwarded = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> started.getComponent() != null).findFirst().get();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hi", forwarded.getStringExtra("msg"));

        // The shared text extra is expected as the command line, and it is read only after a pause
        // and resume that follow the new intent.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra("dateUser", "user=7&day=2026"));
        controller.pause().resume();
        assertEquals("user=7&day=2026", AndroidApi.GetCmdLine());
    }

    @Test
    public void permissionsAreCheckedRequestedAndReported() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(false, AndroidApi.checkHasSDPermission());
        assertEquals(false, AndroidApi.checkHasRPSPermission());
        shadowOf(app).grantPermissions(storage, Manifest.permission.READ_PHONE_STATE);
        assertEquals(true, AndroidApi.checkHasSDPermission());
        assertEquals(true, AndroidApi.checkHasRPSPermission());

        AndroidApi.SetCallBack("G", "F");
        AndroidApi.requestSDPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(321, request.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The denial goes straight into the activity. With the rationale flag unset it yields
        // permission_rt|1, and once the flag is true the same denial yields permission_rt|0;
        // game() drains both together.
        activity.onRequestPermissionsResult(321, request.requestedPermissions, denied);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        AndroidApi.SetCallBack("G", "F");
        activity.onRequestPermissionsResult(321, request.requestedPermissions, denied);
        assertEquals(Arrays.asList("permission_rt|1", "permission_rt|0"), game());

        // go2AppSetting opens this app's details page for a result. Each result is then reported
        // as permission_rt|0 while the rationale flag is true and as permission_rt|2 once it is
        // false.
        AndroidApi.go2AppSetting();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.juncheng.unityandroidbase", settings.intent.getDataString());
        AndroidApi.SetCallBack("G", "F");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        AndroidApi.SetCallBack("G", "F");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("permission_rt|0", "permission_rt|2"), game());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port-mdpi")
    public void tallScreenIsLimitedTo2080By1080AfterLaunchAndRotation() {
        assertEquals(693, activity.getWindow().getAttributes().height);
        assertEquals(107, SmashActivity.screenBias.y);

        RuntimeEnvironment.setQualifiers("+land");
        // After the turn to landscape the same limit applies to the width, 800 to 693; the 107
        // moves to screenBias.x and y goes back to 0.
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertEquals(693, activity.getWindow().getAttributes().width);
        assertEquals(107, SmashActivity.screenBias.x);
        assertEquals(0, SmashActivity.screenBias.y);
    }

    @Test
    public void screenWithinTheRatioIsLeftAloneAndReportsSizeAndOrientation() {
        // screenBias is static and may still hold a value from an earlier launch, so it is cleared
        // to show that this launch leaves it null.
        SmashActivity.screenBias = null;
        launch(new Intent(Intent.ACTION_MAIN));
        assertNull(SmashActivity.screenBias);
        // Robolectric's default portrait screen is 320 by 470 at mdpi, a ratio of about 1.47,
        // below the limit, so the window stays MATCH_PARENT.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, activity.getWindow().getAttributes().height);

        assertEquals("320", AndroidApi.GetScreenWidth());
        assertEquals("470", AndroidApi.GetScreenHeight());
        // Orientation strings map "1" to portrait and "0" to landscape, both when read and when
        // set.
        assertEquals("1", AndroidApi.GetScreenOrientation());
        AndroidApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void notchHeightComesFromTheVendorBelowApi28() {
        assertEquals(0, AndroidApi.GetNotchHeight());
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // SDK_INT is forced to 27, below API 28 where Android's DisplayCutout appears, so the
        // vendor checks are used instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            ShadowBuild.setManufacturer("OPPO");
            int statusBar = app.getResources().getDimensionPixelSize(
                    app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            assertTrue(statusBar > 0);
            // The expected height comes from the system status_bar_height dimension, so the test
            // fixes no pixel number.
            assertEquals(statusBar, AndroidApi.GetNotchHeight());
            // the OPPO feature flag counts on OPPO phones only
            for (String maker : new String[] {"Xiaomi", "HUAWEI", "Meizu", "vivo", "samsung"}) {
                ShadowBuild.setManufacturer(maker);
                assertEquals(maker, 0, AndroidApi.GetNotchHeight());
            }
        } finally {
            // SDK_INT is a static field, so it is set back to 35 even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void advertisingIdFallsBackWithoutPlayServicesAndIsUsedWhenBound() throws Exception {
        // no Google Play services: the id stays unknown ("101")
        SmashActivity.gaid = "100";
        launch(new Intent(Intent.ACTION_MAIN));
        // The lookup completes off the main thread, so the test polls until gaid leaves the "100"
        // it was reset to.
        waitForGaid();
        assertEquals("101", SmashActivity.gaid);
        assertTrue(AndroidApi.getGaidOk());
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setImei("867530900000001");
        // With gaid at "101" the device id falls back to "i_" plus the IMEI.
        assertEquals("i_867530900000001", AndroidApi.GetMacAddr());

        // This Binder checks the interface token and writes no exception. It answers the id string
        // for transaction code 1 and an empty string for any other code.
        Binder adIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "38400000-8cf0-11bd-b23e-10b96e40000d" : "");
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), adIdService);
        SmashActivity.gaid = "100";
        // Built directly rather than through launch(), so controller changes but the activity
        // field still holds the earlier launch; the check reads only the static gaid.
        controller = Robolectric.buildActivity(SmashActivity.class).setup();
        waitForGaid();
        assertEquals("g_38400000-8cf0-11bd-b23e-10b96e40000d", AndroidApi.GetMacAddr());
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 seconds, and stops as soon as gaid
     * changes. Each round drains the main looper so results posted there arrive. It never fails on
     * its own; a timeout shows in the caller's next assertion.
     */
    private static void waitForGaid() throws InterruptedException {
        for (int i = 0; i < 500 && SmashActivity.gaid.equals("100"); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unityActivitySetsTheBridgeUpThroughInitAndroidApiActivity() {
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("push", "gift")).setup().get();
        // The Unity entry point is expected to start an activity for a result, with request code 1
        // and the push extra copied into its intent.
        AndroidApi.IniAndroidApiUnity();
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("gift", started.intent.getStringExtra("push"));

        // Running that intent as InitAndroidApiActivity should finish it at once and set
        // keep-screen-on on the Unity activity's window.
        Activity init = Robolectric.buildActivity(InitAndroidApiActivity.class, started.intent).setup().get();
        assertTrue(init.isFinishing());
        assertTrue((unity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
