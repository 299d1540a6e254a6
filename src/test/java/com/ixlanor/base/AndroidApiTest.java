/*
 * Runs AndroidApi's static bridge methods against Robolectric shadows, using the app, activity,
 * game() and idle() that come from GameTest. Each test first sets shadow state (telephony,
 * connectivity, package manager, storage, location) and then asserts the exact strings the bridge
 * returns or the intents and dialogs it produces. idle() runs the main looper so that posted work
 * lands before the asserts. The worked values act as the specification for formats and fallbacks.
 */
package com.ixlanor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AndroidApiTest extends GameTest {

    @Test
    public void messagesReachTheOneShotTargetAndWebparamKeepsIt() {
        AndroidApi.SetCallBack("", "");
        // With an empty target set, this message must not reach the game.
        AndroidApi.SendUnityMsg("lost");
        AndroidApi.SetCallBack("G", "F");
        // A "webparam" message arrives and leaves the target in place, so the next message is
        // delivered too.
        AndroidApi.SendUnityMsg("webparam|a");
        AndroidApi.SendUnityMsg("first");
        // "first" used up the target, so this one is dropped, and the list holds only the two
        // earlier messages.
        AndroidApi.SendUnityMsg("dropped");
        assertEquals(Arrays.asList("webparam|a", "first"), game());

        // Every result callback needs a fresh SetCallBack, because each delivery uses up the
        // target.
        AndroidApi.SetCallBack("G", "F");
        AndroidApi.CallBackQueryReuslt(0, 1, "q", 1);
        AndroidApi.SetCallBack("G", "F");
        AndroidApi.CallBackPayReuslt(5, "p", 0);
        AndroidApi.SetCallBack("G", "F");
        AndroidApi.CallBackLoginReuslt(1, "l");
        AndroidApi.SetCallBack("G", "F");
        AndroidApi.CallBackGetProductDetailsReuslt(0, "d");
        AndroidApi.SetCallBack("G", "F");
        AndroidApi.CallBackGooglePayData("order", "json", "sig", "GPA.1", 0);
        // The query result puts its first argument in front as "0:", and the Google Play callback
        // joins all five fields after "sdkpayrt" with "|".
        assertEquals(Arrays.asList("0:sdkpayrt|1|q|1", "sdkpayrt|5|p|0", "sdkloginrt|1|l",
                "sdkgetproductrt|0|d", "sdkpayrt|0|order|json|sig|GPA.1|0"), game());
    }

    @Test
    public void filesAreCopiedFromAssetsTheObbAndZips() throws Exception {
        File dir = app.getFilesDir();
        String copy = new File(dir, "copy.txt").getPath();
        // The asset's content, "model\n", is copied byte for byte; a missing asset gives false.
        assertTrue(AndroidApi.CopyModelToSdcard("model.txt", copy));
        assertEquals("model\n", read(copy));
        assertFalse(AndroidApi.CopyModelToSdcard("missing.txt", copy));
        assertTrue(AndroidApi.copyAssetFileTo("model.txt", copy));

        ShadowEnvironment.addExternalDir("sdcard");
        // The expansion file is named after the main version (1) and the package, and entries are
        // looked up under "assets/".
        File obb = new File(app.getObbDir(), "main.1.com.juncheng.unityandroidbase.obb");
        zip(obb, "assets/level1.bundle", "level one");
        assertTrue(AndroidApi.copyAssetFileTo("level1.bundle", copy));
        assertEquals("level one", read(copy));
        // An asset found neither in the apk nor in the obb gives false.
        assertFalse(AndroidApi.copyAssetFileTo("level2.bundle", copy));

        File pad = new File(dir, "pad.apk");
        zip(pad, "assets/pad.bundle", "pad data");
        // Takes a zip path and a full entry path; a missing entry or a missing zip gives false.
        assertTrue(AndroidApi.copyPadAssetFileTo(pad.getPath(), "assets/pad.bundle", copy));
        assertEquals("pad data", read(copy));
        assertFalse(AndroidApi.copyPadAssetFileTo(pad.getPath(), "assets/none", copy));
        assertFalse(AndroidApi.copyPadAssetFileTo(new File(dir, "none.apk").getPath(), "assets/pad.bundle", copy));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AndroidApi.IsSDCardExist());
        // Cleared before each lookup so that each storage state is resolved from the same start.
        AndroidApi.m_strSdPath = "";
        File external = new File(AndroidApi.GetSDExternalPath());
        // With storage mounted, the path is the app's external files directory plus
        // "unityandroidbase", and the directory is created.
        assertEquals(new File(app.getExternalFilesDir(null), "unityandroidbase"), external);
        assertTrue(external.isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(AndroidApi.IsSDCardExist());
        AndroidApi.m_strSdPath = "";
        // With storage removed, it falls back to the internal files directory, under the same
        // folder name.
        assertEquals(new File(app.getFilesDir(), "unityandroidbase").getPath(), AndroidApi.GetSDExternalPath());
    }

    private static void zip(File file, String entry, String text) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void deviceIdentityFollowsItsChain() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("8675309");
        shadowOf(tm).setDeviceId("35000");
        SmashActivity.gaid = "100";
        // With phone-state permission, the serial and the "mac address" both come from the IMEI
        // and the device id comes from getDeviceId, each prefixed with "i_".
        assertEquals("i_8675309", AndroidApi.GetBuildSerial());
        assertEquals("i_35000", AndroidApi.getDeviceId());
        assertEquals("i_8675309", AndroidApi.GetMacAddr());
        shadowOf(tm).setImei("1234567890123456789012345678901234567890123");
        // A 43-digit IMEI gives "i_" plus its first 38 digits, 40 characters in all.
        assertEquals("i_12345678901234567890123456789012345678", AndroidApi.GetMacAddr());

        // without READ_PHONE_STATE: ANDROID_ID, then the custom UUID
        shadowOf(tm).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("id_a1b2", AndroidApi.GetMacAddr());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SmashActivity.customDeviceUUID = "100";
        String uuid = AndroidApi.GetMacAddr();
        // The custom id is "s_" followed by a 36-character UUID, and the same value is returned by
        // GetCustomDeviceUUID.
        assertTrue(uuid, uuid.matches("s_[0-9a-f-]{36}"));
        assertEquals(uuid, AndroidApi.GetCustomDeviceUUID());
    }

    @Test
    public void deviceAndAppFacts() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(123456789L, AndroidApi.GetFreeMemory());

        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // The offset is in whole hours: +5:30 gives 5, and -3:30 gives -3.
            assertEquals(5, AndroidApi.GetTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            assertEquals(-3, AndroidApi.GetTimeZone());
            Locale.setDefault(Locale.TAIWAN);
            assertEquals("TW", AndroidApi.GetCountryCode());
            assertEquals("zh_TW", AndroidApi.GetDeviceLanguage());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }

        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setModel("Pixel 9 Pro XL with a very long model name");
        ShadowBuild.setBrand("google");
        assertEquals("15", AndroidApi.GetOsVersion());
        // The model is cut to its first 31 characters.
        assertEquals("Pixel 9 Pro XL with a very long", AndroidApi.GetDeviceUserName());
        assertEquals("google", AndroidApi.GetDeviceBrand());

        AndroidApi.iLevel = -1;
        // Before any battery broadcast has arrived, the stored level -1 is returned as text.
        assertEquals("-1", AndroidApi.GetDevicePower());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        idle();
        // Level 45 on a scale of 50 gives 45 × 100 / 50 = 90 percent, once idle() has delivered
        // the sticky broadcast.
        assertEquals("90", AndroidApi.GetDevicePower());

        assertEquals("1.0", AndroidApi.GetSelfVersion());
        assertEquals(1, AndroidApi.GetSelfVersionCode());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.versionName = "2.3";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertEquals("2.3", AndroidApi.GetAppVersionRt("com.other.game"));
        // An app that is not installed gives "".
        assertEquals("", AndroidApi.GetAppVersionRt("com.not.there"));
    }

    @Test
    public void networkTypeAndWifiName() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // A Wi-Fi transport gives type "0" and the name "WIFI"; a cellular transport gives "1" and
        // "4G/GPRS".
        assertEquals("0", AndroidApi.GetNetType());
        assertEquals("WIFI", AndroidApi.GetNetStatusName());

        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);
        assertEquals("1", AndroidApi.GetNetType());
        assertEquals("4G/GPRS", AndroidApi.GetNetStatusName());

        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the active network info leaves the answer "1", because the cellular
        // capabilities are still set.
        assertEquals("1", AndroidApi.GetNetType());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The SSID comes back with its quotes, as WifiInfo reports it.
        assertEquals("\"home\"", AndroidApi.GetWifiSsid());
    }

    @Test
    public void phoneSimAndSms() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("1", AndroidApi.CanSendSMS());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Only a ready SIM allows sending SMS.
        assertEquals("0", AndroidApi.CanSendSMS());

        // With no subscriber id, the result is the text "null".
        assertEquals("null", AndroidApi.GetIMSI());
        shadowOf(tm).setSubscriberId("460001234567890");
        assertEquals("460001234567890", AndroidApi.GetIMSI());

        shadowOf(tm).setLine1Number("+8613800138000");
        // A leading "+86" is removed; a plain 11-digit number passes unchanged, and "+1650555"
        // gives "null".
        assertEquals("13800138000", AndroidApi.GetPhoneNum());
        shadowOf(tm).setLine1Number("13900139000");
        assertEquals("13900139000", AndroidApi.GetPhoneNum());
        shadowOf(tm).setLine1Number("+1650555");
        assertEquals("null", AndroidApi.GetPhoneNum());

        // With no SIM operator the result is ""; a few operator codes map to fixed names, and any
        // other code gives the SIM's own operator name.
        assertEquals("", AndroidApi.GetNetWorkOperator());
        shadowOf(tm).setSimOperator("46007");
        assertEquals("中国移动", AndroidApi.GetNetWorkOperator());
        shadowOf(tm).setSimOperator("46003");
        assertEquals("中国电信", AndroidApi.GetNetWorkOperator());
        shadowOf(tm).setSimOperator("310260");
        shadowOf(tm).setSimOperatorName("T-Mobile");
        assertEquals("T-Mobile", AndroidApi.GetNetWorkOperator());

        // the SMS service's answers that SmsManager reads before the shadow takes over
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == boolean.class ? (Object) false : (Object) 1));
        // This text to this number is expected to go out as a multipart message with a single
        // part.
        AndroidApi.SendSMS("hello", "10086");
        assertEquals(Collections.singletonList("hello"),
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        AndroidApi.SendSMS("nsjzc 1234", "10010");
        // This text goes out as a single text message, with a sent intent attached.
        assertEquals("10010", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent() != null);
    }

    @Test
    public void dialogsInstallAndExit() throws Exception {
        // The fourth argument has no visible effect; the title, message and button text appear in
        // an alert once the looper runs.
        AndroidApi.ShowOSMsg("提示", "网络断开", "确定", "unused");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("网络断开", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        AndroidApi.InstallApp(new File(app.getFilesDir(), "none.apk").getPath());
        idle();
        // A missing file produces an alert instead of an install.
        assertEquals("安装文件不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        File apk = new File(app.getFilesDir(), "game.apk");
        assertTrue(apk.createNewFile());
        AndroidApi.InstallApp(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        // An existing file starts an activity with its file Uri and the package-archive MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        AndroidApi.GameExit("");
        idle();
        assertTrue(activity.isFinishing());
        // GameExit finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherAppsAndLinks() {
        // "1" only once the package is installed.
        assertEquals("0", AndroidApi.CanOpenApp("com.other.game"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertEquals("1", AndroidApi.CanOpenApp("com.other.game"));

        AndroidApi.OpenApp("com.other.game", "com.other.game.Main", "u", "p");
        // Nothing starts until the package manager resolves ACTION_SEND to that component, both
        // without a type and with "text/plain".
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent send = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("com.other.game", "com.other.game.Main"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send.setType("text/plain"), new ResolveInfo());
        AndroidApi.OpenApp("com.other.game", "com.other.game.Main", "u", "p");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("u", open.getStringExtra("userName"));
        assertEquals("p", open.getStringExtra("password"));
        AndroidApi.OpenApp("com.other.game", "com.other.game.Main", "", "p");
        // An empty user name means the password extra is left out as well.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("password"));

        AndroidApi.OpenBrowser("https://example.com/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The browser intent names the com.android.browser package explicitly.
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        assertEquals("https://example.com/", browser.getDataString());

        AndroidApi.OpenGooglePlay("com.other.game");
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.other.game";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        AndroidApi.OpenGooglePlay("com.other.game");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(false);

        AndroidApi.DeleteApp("com.other.game");
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Uninstall uses ACTION_DELETE with a "package:" Uri.
        assertEquals("package:com.other.game", delete.getDataString());

        AndroidApi.OpenNotificationSetting();
        Intent notification = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notification.getAction());
        assertEquals("com.juncheng.unityandroidbase", notification.getStringExtra("android.provider.extra.APP_PACKAGE"));

        AndroidApi.DownLoadApp("https://example.com/game.apk");
        // The download view intent is started only after the looper runs.
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/game.apk", download.getDataString());

        // The output is standard error, then a newline, then standard output; a command that
        // cannot start gives "".
        assertEquals("err\nout", AndroidApi.exec(new String[] {"sh", "-c", "printf out; printf err >&2"}));
        assertEquals("", AndroidApi.exec(new String[] {"/no/such/command"}));
    }

    @Test
    public void nickNameAndPhoneNumberChecks() {
        // Ten characters with an underscore pass; eleven characters fail, and so do two.
        assertEquals("1", AndroidApi.CheckNickNameCorrect("王小明"));
        assertEquals("1", AndroidApi.CheckNickNameCorrect("王小_ab12345"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("王a"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("王小ab1234567"));
        // Eleven digits starting 138, 156 or 189 pass; a 120 prefix fails, and so do ten digits.
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("13812345678"));
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("15612345678"));
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("18912345678"));
        assertEquals("0", AndroidApi.CheckPhoneNumCorrect("12012345678"));
        assertEquals("0", AndroidApi.CheckPhoneNumCorrect("1381234567"));
    }

    @Test
    public void locationWithAndWithoutAFix() {
        LocationHelper.isInit = false;
        // Without location permission there is no fix, so the result is "".
        assertEquals("", AndroidApi.GetLocationInfo());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Cleared again so that GetLocationInfo runs init with the permission now granted.
        LocationHelper.isInit = false;
        AndroidApi.GetLocationInfo();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        address.setLocality("北京市");
        // The geocoder is reached by reflection so that its shadow can be given the address.
        Geocoder geocoder = ReflectionHelpers.getStaticField(LocationHelper.class, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The simulated fix is delivered to the listener on the main looper, so idle() must run
        // before reading it.
        idle();
        assertEquals("39.9|116.4|北京市东城区东长安街", AndroidApi.GetLocationInfo());
        assertEquals("北京市东城区东长安街", AndroidApi.GetLocationInfo2(39.9, 116.4));
        // Without detail, the locality is returned instead of the full address line.
        assertEquals("北京市", LocationHelper.getAddress(39.9, 116.4, false));
    }

    @Test
    public void vibratorVibrates() {
        AndroidApi.StartVibrator(100);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // The duration passed in reaches the vibrator unchanged.
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
