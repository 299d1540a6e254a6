/*
 * Bridges a Unity game to Android: static methods called from the Unity side read device, network,
 * screen and package facts, copy bundled files, open system screens and other apps, and send SMS.
 * Replies go back through SendUnityMsg to the GameObject and method last registered with
 * SetCallBack. IniAndroidApi must run first, because most methods use the stored activity.
 * Dialogs, web views and process exit are posted as Messages to the GCMsgHandler it creates and
 * dispatched by the what codes declared near the end. Launch extras and any ACTION_VIEW deep-link
 * URI are captured at start-up and later read or trimmed by the push-data accessors. Device
 * identifiers come from fallback chains that tag each source with a prefix such as i_, g_, id_ or
 * s_ and cap the result at 40 characters.
 */
package com.ixlanor.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.ixlanor.notchUtils.HwNotchUtils;
import com.ixlanor.notchUtils.MeizuNotchUtils;
import com.ixlanor.notchUtils.OppoNotchUtils;
import com.ixlanor.notchUtils.RomUtils;
import com.ixlanor.notchUtils.VivoNotchUtils;
import com.ixlanor.notchUtils.XiaomiNotchUtils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class AndroidApi{

    /**
     * Registers the Unity target for the next reply. SendUnityMsg clears this pair after most
     * messages, so the Unity side has to call this again before each result it expects, except for
     * webparam messages.
     */
    public static void SetCallBack(String strGameObject,String strFunc){
        m_callbackGameObject = strGameObject;
        m_callbackFunction = strFunc;
    }

    /**
     * Name of the Unity GameObject that receives replies; empty until SetCallBack runs and reset
     * after each non-webparam send.
     */
    static String m_callbackGameObject = "";
    static String m_callbackFunction = "";

	/**
	 * Before API 23 permissions are granted at install time, so the check reports true without
	 * asking the activity.
	 */
	public static boolean checkHasSDPermission(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		
		return mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The request code 321 comes back in the activity's permission-result callback, which is where
	 * the user's answer must be read.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static void requestSDPermission(){
		String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		mainActivity.requestPermissions(permissions, 321);
	}


	/**
	 * Opens the system details page for this app so the user can grant permissions by hand; the
	 * result returns to the activity with request code 123.
	 */
	public static void go2AppSetting(){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", AndroidApi.GetSelfPackageName(), null));
		mainActivity.startActivityForResult(intent, 123);
	}


    /**
     * Sends only when both callback names have been set. A message starting with "webparam" keeps
     * the registration so a web page can send several parameters in a row; every other message
     * uses up the registration.
     */
    public static void SendUnityMsg(String strMsg) {
        if(m_callbackGameObject != "" && m_callbackFunction != "") {
            System.out.println("send: "+ m_callbackGameObject + " "+ m_callbackFunction + " " + strMsg);
            UnityPlayer.UnitySendMessage(m_callbackGameObject, m_callbackFunction, strMsg);
            if(strMsg.startsWith("webparam"))
                return;
            m_callbackGameObject = "";
            m_callbackFunction = "";
        }
    }

    /**
     * Holds whatever command line the host passes in; GetCmdLine returns it unchanged, or an empty
     * string if it was never set.
     */
    static String g_strCmdLine = "";
    public static void  SetCmdLine(String strCmdLine)
    {
        g_strCmdLine = strCmdLine;
    }

    public static String GetCmdLine()
    {
        return g_strCmdLine;
    }

    /**
     * 10 KB copy buffer shared by every CopyModelToSdcard call instead of being allocated per
     * call.
     */
    static byte[] tmpBuffer = new byte[10240];
    /**
     * Copies an APK asset to an absolute path and replaces any existing file. Returns false and
     * logs when opening or writing throws an IOException, for example when the asset name does not
     * exist.
     */
    public static boolean CopyModelToSdcard(String strOldFileName,String strNewFileName) {
        try {

            File newFile = new File(strNewFileName);
            if (newFile.exists()) {
                newFile.delete();
            }
           
            InputStream stream = mainActivity.getResources().getAssets().open(strOldFileName);
            FileOutputStream fos = new FileOutputStream(strNewFileName);

            // Reads until read() returns 0 or -1. Each positive count writes exactly that many
            // bytes, so a short last chunk is not padded with stale bytes from the shared buffer.
            while(true)
            {
                int count = stream.read(tmpBuffer);
                if(count > 0)
                {
                	fos.write(tmpBuffer,0,count);
                }
                if(count <= 0)
                {
                	break;
                }
            }
            fos.flush();
            fos.close();
            stream.close();
            System.out.println("CopyModelToSdcard: "+strOldFileName+" "+strNewFileName);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("CopyModelToSdcard Exception: "+strOldFileName+" "+strNewFileName);
        return false;
    }

    /**
     * Returns the system-wide available memory in bytes as reported by ActivityManager, not the
     * heap left to this process.
     */
    public static long GetFreeMemory(){
		ActivityManager am = (ActivityManager)mainActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
    }

	/**
	 * Converts the raw offset from milliseconds to whole hours with integer division, so
	 * fractional zones are truncated; for example +5:30 is 19800000 ms and gives 5. Daylight
	 * saving is not included in the raw offset.
	 */
	public static int GetTimeZone(){
		TimeZone tz = TimeZone.getDefault();
        return tz.getRawOffset()/(1000*3600);
    }

    public static String GetSelfPackageName()
    {
    	return mainActivity.getPackageName();
    }
    
    /**
     * The exit parameter is not read. The exit is posted to the handler, which finishes the
     * activity and kills the process on the handler's thread.
     */
    public static void GameExit(String strExitParam){
		Message msg = new Message();
		msg.what = GAME_EXIT_MSG;
		handlerMsg.sendMessage(msg);
    }
    
    public static boolean IsSDCardExist(){
       return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Tries the IMEI (or getDeviceId before API 21) tagged "i_", then the subscriber ID untagged,
     * then Build.getSerial on API 26+. Each step runs only if the previous one left null, and each
     * swallows its own exception, so a missing permission simply moves on to the next source.
     */
    public static String  GetBuildSerial()
    {
        String strMobileIMEI = null;
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                strMobileIMEI = tm.getImei();
            } else {
                strMobileIMEI = tm.getDeviceId();
            }
            if(strMobileIMEI != null) {
                strMobileIMEI = "i_"+strMobileIMEI;
            }
        }catch (Exception e){
            System.out.println("GetBuildSerial imei  " + e.getMessage());
        }

        if(strMobileIMEI == null) {
            try {
                strMobileIMEI = tm.getSubscriberId();
            }catch (Exception e1){
                System.out.println("GetBuildSerial getSubscriberId  " + e1.getMessage());
            }
        }

        try{
            if(strMobileIMEI == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                strMobileIMEI = Build.getSerial();
            }
        }catch (Exception e2){
            System.out.println("GetBuildSerial getSerial  " + e2.getMessage());
        }

        // Null becomes an empty string, and anything longer than 40 characters is cut to its first
        // 40.
        String strRetSerial = strMobileIMEI;
        if(strMobileIMEI==null){
            strRetSerial = "";

        }

        if(strRetSerial.length()>40){
            strRetSerial = strRetSerial.substring(0,40);
        }

        return strRetSerial;
    }



	
	public static boolean checkHasRPSPermission(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		
		return mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True whenever SmashActivity.gaid is anything other than "100", compared without case.
	 */
	public static boolean getGaidOk(){
        if(!SmashActivity.gaid.equalsIgnoreCase("100")){
        	return true;
        }
        return false;
    }

    /**
     * Returns null when no TelephonyManager is available or the call throws; otherwise the device
     * ID is returned with an "i_" prefix.
     */
    public static String getDeviceId(){
        String strId = null;
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm!=null) {
            try {
                strId = "i_"+tm.getDeviceId();
            } catch (Exception e) {
                System.out.println("GetBuildSerial getDeviceId  " + e.getMessage());
            }
        }
        return strId;
    }

    /**
     * Builds an identifier, not a MAC address. When SmashActivity.gaid equals neither "100" nor
     * "101", it returns "g_" plus that value. Otherwise it falls back through IMEI ("i_"),
     * subscriber ID (no prefix), Settings.Secure.ANDROID_ID ("id_") and finally
     * GetCustomDeviceUUID ("s_"), stopping at the first source that gives a value.
     */
    public static String  GetMacAddr()
    {
        String strMobileIMEI = null;
        boolean isGetGaid = true;
        if(!SmashActivity.gaid.equalsIgnoreCase("100")&&!SmashActivity.gaid.equalsIgnoreCase("101")){
            isGetGaid = false;
        }

        if(!isGetGaid) {
        	strMobileIMEI = "g_"+SmashActivity.gaid;
        }else{
        	TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        	if(tm!=null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        strMobileIMEI = tm.getImei();
                    } else {
                        strMobileIMEI = tm.getDeviceId();
                    }
                    if (strMobileIMEI != null) {
                        strMobileIMEI = "i_" + strMobileIMEI;
                    }
                } catch (Exception e) {
                    System.out.println("GetBuildSerial getImei  " + e.getMessage());
                }
            }

            // The tm null check is repeated here because the IMEI block above is skipped entirely
            // when no TelephonyManager exists.
            if (strMobileIMEI == null && tm != null) {
                try {
                    strMobileIMEI = tm.getSubscriberId();
                } catch (Exception e1) {
                    System.out.println("GetBuildSerial getSubscriberId  " + e1.getMessage());
                }
            }
            if (strMobileIMEI == null) {
                try {
                    strMobileIMEI = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

                    if(strMobileIMEI != null) {
                        strMobileIMEI = "id_"+strMobileIMEI;
                    }
                } catch (Exception e2) {
                    System.out.println("GetBuildSerial getContentResolver  " + e2.getMessage());
                }
            }
            if(strMobileIMEI == null) {
                strMobileIMEI = GetCustomDeviceUUID();
            }
        }

        // Same cap as GetBuildSerial: null becomes "", and a longer value keeps only its first 40
        // characters.
        String strRetSerial = strMobileIMEI;
        if(strMobileIMEI==null){
            strRetSerial = "";
        }

        if(strRetSerial.length()>40){
            strRetSerial = strRetSerial.substring(0,40);
        }

        return strRetSerial;
    }

    
	/**
	 * Returns "s_" plus a cached UUID once SmashActivity.customDeviceUUID holds anything but
	 * "100". Otherwise it derives a UUID, stores it back into that field so later calls take the
	 * first branch, and returns it with the same prefix.
	 */
	public static  String GetCustomDeviceUUID()
	{
		String strUUID = null;
		if(!SmashActivity.customDeviceUUID.equalsIgnoreCase("100")){
            strUUID = "s_"+SmashActivity.customDeviceUUID;
            System.out.println("GetBuildSerial GetCustomDeviceUUID1:"+strUUID);
		}else{
			// Builds a 15-digit string: "35" followed by the last decimal digit of the length of
			// each of 13 Build fields. A BOARD value of 7 characters adds the digit 7, and one of
			// 12 characters adds 2.
			String m_szDevIDShort = "35" +
			    (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) +
			    (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
			    (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) +
			    (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
			    (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +
			    (Build.TAGS.length()%10) + (Build.TYPE.length()%10) +
			    (Build.USER.length()%10);
			
			String serial = null;
	        try {
	        	   // Reads SERIAL by reflection. The UUID uses this string's hashCode as its high
	        	   // 64 bits and the serial's hashCode as its low bits, both sign-extended from
	        	   // int.
	        	   serial = android.os.Build.class.getField("SERIAL").get(null).toString();
	
	        	   SmashActivity.customDeviceUUID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	        	 
	        }catch (Exception e){
	            System.out.println("GetBuildSerial GetCustomDeviceUUID error:"+e.getMessage());
	            
	            // On failure, API 26+ uses the fixed word "serial" in place of the real serial.
	            // Such devices then differ only by the Build-length digits.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	                serial = "serial";
	            }else{
	                serial = Build.SERIAL;
	            }
	            SmashActivity.customDeviceUUID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	        }
	        
	       strUUID = "s_"+SmashActivity.customDeviceUUID;
	       System.out.println("GetBuildSerial GetCustomDeviceUUID2:"+strUUID);
		}
		return strUUID;
	}

    /**
     * GetNetType returns only "0" or "1", so "1" maps to the cellular label and "0" to "WIFI".
     */
    public static String GetNetStatusName(){
        String strNetType = GetNetType();
        if(strNetType.equals("1")){
            return "4G/GPRS";
        }else{
            return "WIFI";
        }
    }

    //0横屏  1竖屏
    public static String GetScreenOrientation(){
        // Compares pixel dimensions of the default display. Height greater than width gives "1"; a
        // square display or a wider one gives "0".
        DisplayMetrics dm = new DisplayMetrics();
        Display disp = mainActivity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(dm);

        int heightDev = dm.heightPixels;
        int widthDev = dm.widthPixels;
        if(heightDev > widthDev){//竖屏
            return "1";
        }else{//横屏
            return "0";
        }
    }

    /**
     * Only the title, message and button text go to the caution dialog.
     */
    public static void ShowOSMsg(String strTitle, String Confirm,String strOK,String strClickData){
		CoutionDlgMsg.ShowCoutionDlg(strTitle, Confirm, strOK);
    }

    /**
     * Keeps at most 31 characters of the release string; the two methods below apply the same
     * 31-character cap to the model and brand.
     */
    public static String GetOsVersion(){
        String strVersion = Build.VERSION.RELEASE;
        if(strVersion.length()>31){
            strVersion = strVersion.substring(0,31);
        }
        return strVersion;
    }

    public static String GetDeviceUserName(){
        String strUser = Build.MODEL;
        if(strUser.length()>31){
            strUser = strUser.substring(0,31);
        }
        return strUser;
    }

    public static String GetDeviceBrand(){
        String strName = Build.BRAND;
        if(strName.length()>31){
            strName = strName.substring(0,31);
        }
        return strName;
    }

    /**
     * Last share type parsed by GameShare, kept for code that reads it after the call.
     */
    public static int iShareType = 0;
    /**
     * Message code for web-page parameters relayed to Unity; it must stay distinct from the
     * handler codes declared at the end of the class.
     */
    public static final int WEB_VIEW_PARAM = 178;

    /**
     * Posts the URL to the handler with SHOW_UPDATE_DLG_MSG; what happens next is decided in
     * handleMessage.
     */
    public static void UpdateApkByUrl(String strUrl){
        System.out.println("UpdateApkByUrl  "+strUrl);
		Message msg = new Message();
		msg.what = SHOW_UPDATE_DLG_MSG;
		msg.obj = strUrl;
		handlerMsg.sendMessage(msg);
    }

	public static void OpenWebView(String strUrl,String strTitle,String strNeedRotate){
	    System.out.println("OpenWebView   "+strUrl+"  "+strTitle+" "+strNeedRotate);
	    WebViewDlgMsg.ShowWebViewDlg(mainActivity, strTitle, strUrl, strNeedRotate, "","");
	}

	/**
	 * Cache for GetSDExternalPath; an empty string means not yet resolved.
	 */
	public static String m_strSdPath = "";
	/**
	 * Last battery percentage recorded by GetDevicePower's receiver, -1 until a reading arrives.
	 */
	public static int iLevel = -1;

    /**
     * "1" only when the SIM reports SIM_STATE_READY; absent, locked or unknown SIMs all give "0".
     */
    public static String CanSendSMS(){
        TelephonyManager ph = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        int state =  ph.getSimState();
        if(state==TelephonyManager.SIM_STATE_READY){
            return "1";
        }else{
            return "0";
        }
    }

    /**
     * Returns the literal text "null", not a Java null, when the service is missing, the call
     * throws or no IMSI is available, so callers always get a printable string.
     */
    public static String GetIMSI(){
        String strIMSI = null;
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm==null){
            return "null";
        }
        try {
            strIMSI = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(strIMSI==null){
            strIMSI = "null";
        }
        System.out.println("GetIMSI  "+strIMSI);
        return strIMSI;
    }

    static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static void SendSMS(String  strMsg,String strDesPhone){
        SmsManager smsM = SmsManager.getDefault();
        try {
            //分段发送
            if(strMsg.indexOf("nsjzc")==-1){
                // Messages without the "nsjzc" marker are split to SMS length and sent as one
                // multipart message with no sent or delivery callbacks.
                ArrayList<String> msgs = smsM.divideMessage(strMsg);
                smsM.sendMultipartTextMessage(strDesPhone, null, msgs, null, null);
            }else{
                // API 31 and above require FLAG_IMMUTABLE or FLAG_MUTABLE; it exists from API 23.
                PendingIntent sentIntent = PendingIntent.getBroadcast(mainActivity,0,new Intent(),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                // Marked messages go out as a single SMS with a sent PendingIntent. Any exception
                // from either path is printed and swallowed, so the caller gets no failure signal.
                smsM.sendTextMessage(strDesPhone, null, strMsg, sentIntent, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        System.out.println("DesPhone "+ strDesPhone);
        System.out.println("SendSMS "+strMsg);
    }

    /**
     * Posts SHOW_PORTRAIT_WEB so the handler starts WebViewPortrait; the URL and title are only
     * printed here.
     */
    public static void OpenPortraitWeb(String strUrl,String strTitle){
        Message msg = new Message();
        msg.what = SHOW_PORTRAIT_WEB;
        handlerMsg.sendMessage(msg);
        System.out.println("OpenPortraitWeb   "+strUrl+"  "+strTitle);
    }

    /**
     * Normalises to an 11-character number: a 14-character value starting with "+86" loses that
     * prefix, so "+8613812345678" becomes "13812345678". Any other length except 11, or no number,
     * returns the text "null".
     */
    public static String GetPhoneNum(){
        String strPhoneNumber = null;
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                strPhoneNumber = tm.getLine1Number();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if(strPhoneNumber!=null) {
            if (strPhoneNumber.length() == 14 && strPhoneNumber.startsWith("+86")) {
                strPhoneNumber = strPhoneNumber.substring(3);
            } else if(strPhoneNumber.length() != 11){
                strPhoneNumber = "null";
            }
        }else{
            strPhoneNumber = "null";
        }
        System.out.println("GetPhoneNum  "+strPhoneNumber);
        return strPhoneNumber;
    }

    public static String GetNetWorkOperator() {
        return (new SIMCardInfo(mainActivity)).getProvidersName();
    }

    public static String CheckNickNameCorrect(String strNickName){
        Pattern p = Pattern.compile("^[\u4e00-\u9fa5][\u4e00-\u9fa5][\u4e00-\u9fa5A-Za-z0-9\\_]{0,8}$");
        if(p.matcher(strNickName).matches()){
            return "1";
        }
        return "0";
    }

    public static void SetScreenOrientation(String strScreenParam){
        // Integer.valueOf throws NumberFormatException for non-numeric text. Values other than 0
        // and 1 leave the orientation unchanged.
        int iOrientation = Integer.valueOf(strScreenParam);
        if(iOrientation==0){//横屏
            // Setting the orientation only when it differs avoids asking the system for an
            // orientation the activity already requested.
            if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else if (iOrientation==1){//竖屏
            if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Pixel height of the default display as a decimal string; GetScreenWidth below does the same
     * for width.
     */
    public static String GetScreenHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        Display disp = mainActivity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(dm);
        return String.valueOf(dm.heightPixels);
    }

    public static String GetScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        Display disp = mainActivity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(dm);
        return String.valueOf(dm.widthPixels);
    }

    /**
     * From API 24 the first entry of the user's locale list is used, otherwise the default locale.
     * The country may be an empty string when the locale has none.
     */
    public static String GetCountryCode(){
        Locale locale = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else
        {
            locale = Locale.getDefault();
        }

        return locale.getCountry();
    }

    public static String GetWifiSsid(){
    	 // The SSID is returned exactly as WifiInfo gives it, or "" when there is no connection
    	 // info.
    	 WifiManager wifiManager = (WifiManager)mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
         WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
         if(wifiInfo==null){
        	 return "";
         }else{
        	 return wifiInfo.getSSID();  
         }  
    }

    public static String GetDeviceLanguage(){
        Locale locale = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        }else{
            locale = Locale.getDefault();
        }

        // Locale.toString joins language and country with an underscore, for example "en_US".
        return locale.toString();
    }

    public static String GetLocationInfo() {
        // LocationHelper is initialised lazily with Unity's current activity the first time either
        // location method runs.
        if (!LocationHelper.isInit) {
            LocationHelper.init(UnityPlayer.currentActivity);
        }
        return LocationHelper.getLocationInfo();
    }

    public static String GetLocationInfo2(double lat, double lng) {
        if (!LocationHelper.isInit) {
            LocationHelper.init(UnityPlayer.currentActivity);
        }
        return LocationHelper.getAddress(lat, lng, true);
    }

    public static void 	AlixPayReq(String strBillID, String Subject, String strPrice, String strBody, String appJson, String strQueryUrl){

    }

    public static void SetWeiXinIconIndexPlus(int iTmp){

    }

    public static void 	YinLianPayReq(String strJsonRequest){

    }

    /**
     * PackageManager.GET_PROVIDERS fills info.providers. Returns the authority of the first
     * provider whose read or write permission equals the argument.
     */
    static String getAuthorityFromPermission(Context context, String permission) {
        // A null permission returns null before the package scan. Otherwise every installed
        // package is scanned in list order, read permission is tested before write permission, and
        // null is returned when nothing matches.
        if (permission == null) return null;
        List<PackageInfo>packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    /**
     * On API 28+ the height comes from the window's DisplayCutout top safe inset, which is 0 if
     * the decor view, its insets or the cutout is missing. Below that, vendor helpers are tried by
     * ROM: Huawei gives the second element of its notch size, Xiaomi, Meizu and Oppo give their
     * own height, Vivo gives a fixed 30, and anything else gives 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static int GetNotchHeight(){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            //刘海屏以上判断
            int iHeight = 0;
            Window window = mainActivity.getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        //安全区域距离屏幕左边的距离 SafeInsetLeft
                        Log.e("TAG", "安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                        //安全区域距离屏幕右部的距离 SafeInsetRight
                        Log.e("TAG", "安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                        //安全区域距离屏幕顶部的距离 SafeInsetTop
                        Log.e("TAG", "安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                        //安全区域距离屏幕底部的距离 SafeInsetBottom
                        Log.e("TAG", "安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());
                        // Only the top inset is returned; the other three insets are just logged.
                        iHeight = displayCutout.getSafeInsetTop();
                    }
                }
            }
            return iHeight;
        }

        Context context = mainActivity.getApplicationContext();
        if(RomUtils.isHuawei() && HwNotchUtils.hasNotch(context)){
            //华为
			int[] notchSize = HwNotchUtils.getNotchSize(context);
			// A Huawei size array that is null or shorter than two elements falls through to
			// return 0.
			if(notchSize != null && notchSize.length>=2)
				return notchSize[1];

        }else if(RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(context)){
            //小米
            return XiaomiNotchUtils.getNotchHeight(context);
        }else if(RomUtils.isMeizu() && MeizuNotchUtils.hasNotch(context)){
            //魅族
            return MeizuNotchUtils.getNotchHeight(context);
        }else if(RomUtils.isOppo() && OppoNotchUtils.hasNotch(context)){
            //OPPO
            return OppoNotchUtils.getNotchHeight(context);
        }else if(RomUtils.isVivo() && VivoNotchUtils.hasNotch(context)) {
            //Vivo
            return 30;
        }

        return 0;
    }

    public static void GameShare(String strShareType, String strUmid, String strAppId, String strAppKey,String strTitle, String strSubject,String strUrl,String strImgData){
        // Integer.valueOf throws on non-numeric input. Types 2 and 4 are only logged, and every
        // other type does nothing after storing iShareType.
        iShareType = Integer.valueOf(strShareType);

        if(iShareType==2){

            System.out.println("GameShare "+strShareType+" "+strSubject+" "+strUrl+" "+strImgData);
        }else if(iShareType==4){
            System.out.println("GameShare "+strShareType+" "+strSubject+" "+strUrl+" "+strImgData);
        }
    }

	/**
	 * Returns the versionName of any installed package, or "" when the lookup throws, for example
	 * because the package is not installed.
	 */
	public static String GetAppVersionRt(String strPkgName)
	{
		try
        {
            PackageManager manager = mainActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(strPkgName, 0);
            if(info != null){
                return info.versionName;
            }
        }catch(Exception e){
        }
        return "";
	}

    public static String GetSelfVersion(){
	    return AndroidApi.GetAppVersionRt(AndroidApi.mainActivity.getPackageName());
    }

	/**
	 * "1" when the package manager knows the package, "0" when it throws NameNotFoundException.
	 */
	public static String CanOpenApp(String strPackageName)
	{
        PackageInfo pInfo = null;
        try {
            pInfo = mainActivity.getPackageManager().getPackageInfo(strPackageName,0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
         
        if(pInfo!=null){
            return "1";
        }else{
            return "0";
        }
    }

    /**
     * Targets an explicit activity with ACTION_SEND. Credentials and the text/plain type are added
     * only when both user and password are non-empty; a null argument throws on equals.
     */
    public static void OpenApp(String strPkgName, String strClsName,String strUser,String strPass){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cmp = new ComponentName(strPkgName,strClsName);
        intent.setComponent(cmp);

        intent.setAction(Intent.ACTION_SEND);
        if(!strUser.equals("")&&!strPass.equals("")){
            intent.putExtra("userName",strUser);
            intent.putExtra("password",strPass);
            intent.setType("text/plain");
        }

        PackageManager packageManager = mainActivity.getPackageManager();
        // The activity is started only if the intent resolves, so a missing app or class is
        // silently ignored instead of raising ActivityNotFoundException.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            mainActivity.startActivity(intent);
        }
    }

    /**
     * Posts the URL to the handler, which hands it to the system with ACTION_VIEW.
     */
    public static void DownLoadApp(String strUrl){
        Message msg = new Message();
        msg.what = SHOW_DOWNLOAD_DLG_MSG;
        msg.obj = strUrl;   //下载地址
        handlerMsg.sendMessage(msg);
    }

    /**
     * Registers a one-shot receiver for the sticky battery broadcast; the receiver unregisters
     * itself on its first delivery.
     */
    public static String GetDevicePower(){
        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;

                if (rawlevel >= 0 && scale > 0) {
                    // Converts raw level to a percentage with integer division; level 37 on scale
                    // 50 gives 74. Readings with a negative level or a non-positive scale leave
                    // iLevel unchanged.
                    level = (rawlevel * 100 / scale);
                    System.out.println("level: "+level);//手机电量
                    iLevel  = level;
                }
            }
        };

        //注册BatteryReceiver到系统
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AndroidApi.mainActivity.registerReceiver(batteryReceiver, batteryFilter);

        // The receiver runs later on the main thread, so this returns iLevel as stored by an
        // earlier delivery, which is -1 on the very first call.
        return String.valueOf(iLevel);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String GetNetType(){
        try {
            ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities =
                        cm.getNetworkCapabilities(cm.getActiveNetwork());

                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "0";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "1";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "1";
    }

    /**
     * Makes the file world-readable through chmod before handing it to the package installer as a
     * file URI with the APK MIME type. A missing file shows a caution dialog instead.
     */
    public static void InstallApp(String strFileName)
    {
        File file = new File(strFileName);
        if(file.exists()) {
            String[] cmd = {"chmod", "777", strFileName};
            exec(cmd);

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            System.out.println("InstallGame uri=" + uri);
            mainActivity.startActivity(intent);
        }
        else
        {
            CoutionDlgMsg.ShowCoutionDlg("错误","安装文件不存在","确定");
        }
    }

    /**
     * Runs the command and returns its whole error output, then a newline, then its whole standard
     * output; any exception yields "". The streams are closed and the process destroyed in
     * finally.
     */
    public static String exec(String[] cmd){
        ByteArrayOutputStream baos=null;
        Process process=null;
        InputStream is1=null;
        InputStream is2=null;
        try {
            baos = new ByteArrayOutputStream();
            process=new ProcessBuilder(cmd).start();
            is2=process.getErrorStream();
            int byteread=0;
            // Standard error is drained completely before standard output is read, byte by byte.
            while((byteread=is2.read())!=-1){
                baos.write(byteread);
            }
            baos.write('\n');
            is1 = process.getInputStream();
            while ((byteread=is1.read())!=-1) {
                baos.write(byteread);
            }
            return new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if(is2!=null){
                    is2.close();
                }
                if(is1!=null){
                    is1.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(process!=null){
                process.destroy();
            }
        }
        return "";
    }

    /**
     * Asks the system uninstaller to remove the package; the user confirms in the system UI.
     */
    public static void DeleteApp(String strPkgName){
        Uri uri = Uri.parse("package:" + strPkgName);
        System.out.println("DeleteGame uri=" + uri);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        mainActivity.startActivity(intent);

    }

    /**
     * Accepts 11-digit strings that start with 1 and have a two-digit prefix from one of three
     * groups; "13812345678" matches the first pattern through the 3 followed by 8. Any match
     * returns "1", otherwise "0".
     */
    public static String CheckPhoneNumCorrect(String strPhoneNum){
        Pattern p0 = Pattern.compile("^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[0-2|7-9]{1})|([8]{1}[2|3|4|7|8]{1})|([4]{1}[7]{1}))[0-9]{8}$");
        if(p0.matcher(strPhoneNum).matches()){
            return "1";

        }
        Pattern p1 = Pattern.compile("^[1]{1}(([3]{1}[0-2]{1})|([5]{1}[5|6]{1})|([8]{1}[5|6]{1}))[0-9]{8}$");
        if(p1.matcher(strPhoneNum).matches()){
            return "1";

        }
        Pattern p2 = Pattern.compile("^[1]{1}(([3]{1}[3]{1})|([5]{1}[3]{1})|([8]{1}[0|1|9]{1}))[0-9]{8}$");
        if(p2.matcher(strPhoneNum).matches()){
            return "1";

        }
        return "0";
    }


    /**
     * Resolves once and caches the result in m_strSdPath. The directory name is the last segment
     * of the package name, so "com.ixlanor.game" gives a folder "game" inside the app's external
     * files directory.
     */
    public static String GetSDExternalPath(){
    	if(m_strSdPath.length()>0){
    		return m_strSdPath;
    	}
    	
    	String strPkg = AndroidApi.mainActivity.getApplicationInfo().packageName;
    	int pos = strPkg.lastIndexOf('.');
    	String strDirName = strPkg.substring(pos+1);
    	
    	try{
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//用getExternalStorageState()判断能否进行写入操作
                // The directory is created only on the external path; getExternalFilesDir
                // returning null throws here and resets the cache through the catch.
                File sdCardDir=AndroidApi.mainActivity.getExternalFilesDir(null);
                m_strSdPath = new File(sdCardDir.getPath(),strDirName).toString();

                File tmpfile = new File(m_strSdPath);
				if(!tmpfile.exists()){
                    tmpfile.mkdir();
				}
                System.out.println("GetSDExternalPath: strPath="+m_strSdPath+","+AndroidApi.mainActivity.getApplicationInfo().packageName);
            }

    		
    	}catch(Exception e){
    		System.out.println("GetSDExternalPath: Exception="+e.getMessage());
    		m_strSdPath = "";
    	}
        
        // If external storage is unmounted or failed, the same folder name is placed under the
        // internal files directory without creating it.
        if(m_strSdPath.length()<=0)
        {
            File sdCardDir=AndroidApi.mainActivity.getFilesDir();
            m_strSdPath = new File(sdCardDir.getPath(),strDirName).toString();
        }

    	return m_strSdPath;
    }

        
    /**
     * Vibrates for miniSecond ms; VibrationEffect needs API 26, older devices take the plain length.
     */
    public static void StartVibrator(int miniSecond){

        // Any exception from the vibrator service is printed and swallowed, so the call never
        // fails toward Unity.
        try{
            Vibrator vibrator = (Vibrator) AndroidApi.mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
            //需要API版本26(8.0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(miniSecond, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(miniSecond);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the stock browser component first. If starting it throws, for example because that
     * browser is absent, a plain ACTION_VIEW lets the system pick a handler; that second start is
     * not guarded.
     */
    public static void OpenBrowser(String strUrl){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse(strUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
        }
    }

    public static void OpenNotificationSetting(){
        Log.d("open", "OpenNotificationSetting");
        try {
            Intent intent = new Intent();
            // Sends both the newer extra keys and the older app_package/app_uid keys so that
            // different Android versions can find the app. Any failure opens the app details page
            // instead.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            ApplicationInfo appInfo = mainActivity.getApplicationInfo();
            intent.putExtra("android.provider.extra.APP_PACKAGE", GetSelfPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", appInfo.uid);
            intent.putExtra("app_package", GetSelfPackageName());
            intent.putExtra("app_uid", appInfo.uid);
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the app details page
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", GetSelfPackageName(), null));
            mainActivity.startActivity(intent);
        }
    }

        
        /**
         * Reads the long version code on API 28+ and the int field before that; the cast to int
         * keeps only the low 32 bits. Returns 0 if the lookup throws.
         */
        public static int GetSelfVersionCode()
        {
            try{
                PackageInfo pi = AndroidApi.mainActivity.getPackageManager().getPackageInfo(AndroidApi.mainActivity.getPackageName(), 0);
                long lVersionCode;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    lVersionCode = pi.getLongVersionCode();
                }
                else
                {
                    lVersionCode = pi.versionCode;
                }

                return (int)lVersionCode;
            }catch( Exception e){
                e.printStackTrace();
            }
            return 0;
        }


	/**
	 * Extracts one entry from another APK opened as a ZipResourceFile and writes it over
	 * strNewFileName. Returns false when the archive or entry cannot be opened, or when any later
	 * step throws.
	 */
	public static boolean copyPadAssetFileTo(String configPadApkPath,String strFileName,String strNewFileName){

		try{
	        ZipResourceFile apkFile = null;
			InputStream inputfile = null;
			try {
	            apkFile = new ZipResourceFile(configPadApkPath);
	            inputfile = apkFile.getInputStream(strFileName);
	        }catch(Exception eIn)
	        {
	            System.out.println("copyPadAssetFileTo: visit pad apk failed - ["+configPadApkPath+"] "+eIn.getMessage());
	            System.out.println("copyPadAssetFileTo: visit pad apk failed2 - ["+strFileName+"] "+eIn.getMessage());
	        }
	        if(inputfile == null)
	        {
	            return false;
	        }
	        // 1 MiB buffer allocated per call; the loop ends on the first read that returns 0 or
	        // -1.
	        byte[] buffer = new  byte[1024*1024];

	        File newFile=new File(strNewFileName);

	        if(newFile.exists()){
	            newFile.delete();
	        }
	        newFile.createNewFile();
	        FileOutputStream fileOutputStream=new FileOutputStream(newFile);



	         while (true) {
	             int count = inputfile.read(buffer);

	             if (count > 0) {
	                 fileOutputStream.write(buffer, 0, count);
	             } else {
	                 break;
	             }

	         }
	         inputfile.close();
	         fileOutputStream.close();
	        }catch(Exception e2){
	    		System.out.println("copyPadAssetFileTo: copy failed - "+e2.getMessage());
	            return false;
	    	}
			return true;
	}

    /**
     * Looks for the file in the APK assets first, then in the expansion file at
     * <obbDir>/main.<versionCode>.<package>.obb under "assets/". Version 12 of com.ixlanor.game
     * gives main.12.com.ixlanor.game.obb. Returns false if neither source opens or the copy
     * throws.
     */
    public static boolean copyAssetFileTo(String strFileName,String strNewFileName){
    	try{
    		InputStream in = null;
    		try {
	            in = AndroidApi.mainActivity.getApplicationContext().getAssets().open(strFileName);
			}catch(Exception eIn)
			{
				System.out.println("copyAssetFileTo: open from asset failed, obb may used - "+eIn.getMessage());
			}
			if(in == null)
			{
				try{
					String path = AndroidApi.mainActivity.getApplicationContext().getObbDir().getPath() + "/main." + GetSelfVersionCode() + "." + GetSelfPackageName() + ".obb";

					ZipResourceFile obbFile = new ZipResourceFile(path);
					in = obbFile.getInputStream("assets/" + strFileName);
				}catch(Exception eObb)
				{
					System.out.println("copyAssetFileTo: try visit from obb dir failed - "+eObb.getMessage());
				}
			}
			if(in == null)
			{
				return false;
			}
    		
    		byte[] buffer = new  byte[1024*1024];
    		
    		File newFile=new File(strNewFileName);
    		
    		// Any existing file is deleted and recreated, so the target is fully replaced rather
    		// than appended to.
    		if(newFile.exists()){
    			newFile.delete();
    		}
    			newFile.createNewFile();
    		FileOutputStream fileOutputStream=new FileOutputStream(newFile);
    		
    		
    		
    		 while (true) {
    			 int count = in.read(buffer);
    			 
    			 if (count > 0) {
    				 fileOutputStream.write(buffer, 0, count);
    			 } else {
    				 break; 
    			 } 

    		 } 
    		 in.close();
    		 fileOutputStream.close();
    	}catch(Exception e2){
    		System.out.println("copyAssetFileTo: copy failed - "+e2.getMessage());
    		return false;
    	}
		
		
		return true;
    }

			//到Google Play下载指定(package，即包名)的游戏
	public static void OpenGooglePlay(String strGameName) {
				// The market: scheme opens an installed store app; when none can handle it,
				// ActivityNotFoundException falls back to the web page for the same package id.
				try {

					AndroidApi.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strGameName)));

				} catch (ActivityNotFoundException anfe) {
					AndroidApi.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + strGameName)));

				}

			}

			/**
			 * Tells Unity a web view closed, as "webclose|" plus the parameter; WEB_VIEW_QUIT_MSG
			 * calls this after dismissing.
			 */
			public static void nativeWebViewClose(String strParam)
			{
				SendUnityMsg("webclose|"+strParam);
			}

			public static void  CallBackLoginReuslt( int iLoginRt, String strExtra )
			{

				// Reports to Unity as "sdkloginrt|result|extra"; CallBackLoginReuslt(1, "abc")
				// sends "sdkloginrt|1|abc".
				System.out.println("CallBackLoginReuslt "+iLoginRt+" strExtra "+strExtra);
                SendUnityMsg("sdkloginrt|"+iLoginRt+"|"+strExtra);
			}

			//发送给支付查询消息
			public static void  CallBackQueryReuslt(  int PayType, int iPayRt, String strExtra,int isR )
			{

				// Unlike the other pay replies, the pay type comes before the tag: type 3, result
				// 0, extra "x", resend 1 gives "3:sdkpayrt|0|x|1".
				System.out.println("CallBackQueryReuslt "+PayType+" iResult "+iPayRt+" strExtra "+strExtra+" reSend "+isR);
                SendUnityMsg(PayType+":sdkpayrt|"+iPayRt+"|"+strExtra+"|"+isR);
			}

			public static void   CallBackPayReuslt(  int PayType, String strExtra,int isR )
			{
				// Sends "sdkpayrt|type|extra|resend", with the pay type as the first field after
				// the tag.
				System.out.println("CallBackPayReuslt "+PayType+" strExtra "+strExtra+" reSend "+isR);
                SendUnityMsg("sdkpayrt|"+PayType+"|"+strExtra+"|"+isR);

			}

			//发送给支付查询消息Google
			public static void  CallBackGetProductDetailsReuslt(  int iResult, String strExtra )
			{
				// Sends "sdkgetproductrt|result|extra" through the same one-shot callback.
				System.out.println("CallBackGetProductDetailsReuslt "+iResult+" strExtra "+strExtra);
                SendUnityMsg("sdkgetproductrt|"+iResult+"|"+strExtra);
			}

			public static void   CallBackGooglePayData(    String strOrderId,
					String strOriginalJson,
					String strSignature,
					String strThirdOrderId,
					int bIsRePay)
			{
				// Uses the sdkpayrt tag with a fixed 0 as its first field, followed by five
				// pipe-separated purchase fields. A field that contains '|' would shift the
				// positions the Unity side splits on.
				System.out.println("CallBackGooglePayData "+strOrderId+" "+strOriginalJson+" "+strSignature+" "+strThirdOrderId+" "+bIsRePay);
                SendUnityMsg("sdkpayrt|0|"+strOrderId+"|"+strOriginalJson+"|"+strSignature+"|"+strThirdOrderId+"|"+bIsRePay);
			}
			/**
			 * Extras are stored only the first time they are seen, so later intents cannot replace
			 * them. The URI is replaced by any later ACTION_VIEW intent but kept for other
			 * actions.
			 */
			public static void RecordStartBundle(Intent intent){
		        if(intent == null){
		            Log.d("recordStartBundle", "intent = null");
		            return;
		        }
		        if(AndroidApi.startExtra == null){
		        	AndroidApi.startExtra = intent.getExtras();
		        }

		        if(Intent.ACTION_VIEW.equals(intent.getAction())){
		        	AndroidApi.startUri = intent.getData();
		        }
		        if(AndroidApi.startUri == null){
		            Log.d("Unity recordStartBundle", "startUri = null");
		        }else{
		        	Log.d("Unity deep link url=", AndroidApi.startUri.toString());
		        }
		    }
			
			/**
			 * Returns the deep-link URI text, or "" when the app was not opened through
			 * ACTION_VIEW.
			 */
			public static String GetStartParam(){
				if(AndroidApi.startUri == null){
					return "";
				}
				return AndroidApi.startUri.toString();
			}
			
			/**
			 * Returns "" when no extras were recorded. Bundle.getString returns null for a missing
			 * key, so a null result is possible here.
			 */
			public static String GetPushData(String strKey){
				if(AndroidApi.startExtra == null){
					return "";
				}
				
				return AndroidApi.startExtra.getString(strKey);
			}
			/**
			 * Removes one key from the stored launch extras so later GetPushData calls no longer
			 * see it.
			 */
			public static void DelPushData(String strKey){
				if(AndroidApi.startExtra == null){
					return;
				}
				if(AndroidApi.startExtra.containsKey(strKey)){
					AndroidApi.startExtra.remove(strKey);
				}
			}
			public static void ClearPushData(){
				if(AndroidApi.startExtra == null){
					return;
				}
				AndroidApi.startExtra.clear();
			}

            /**
             * Starts InitAndroidApiActivity with request code 1, passing along the current
             * activity's launch extras and suppressing the transition animation.
             */
            public static void IniAndroidApiUnity() {
                Intent intent = new Intent(UnityPlayer.currentActivity, InitAndroidApiActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Bundle bundle = UnityPlayer.currentActivity.getIntent().getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                UnityPlayer.currentActivity.startActivityForResult(intent, 1);
            }

            /**
             * Extras of the first recorded launch intent; shared by RecordStartBundle and the
             * push-data accessors.
             */
            private static Bundle startExtra = null;
            
            private static Uri startUri = null;
            /**
             * The activity given to IniAndroidApi; most methods dereference it, so they throw
             * NullPointerException until initialisation runs.
             */
            private static Activity mainActivity = null;

            /**
             * Web view currently shown by the handler, or null; reused while open and cleared when
             * it is dismissed.
             */
            private static MyWebView myWebView = null;

            /**
             * Message what codes dispatched by GCMsgHandler; together with WEB_VIEW_PARAM (178)
             * they must stay unique because the handler switches on them.
             */
            public static final int SHOW_COUTION_DLG_MSG = 161;
            public static final int SHOW_DOWNLOAD_DLG_MSG = 162;
            public static final int SHOW_WEB_VIEW_MSG = 163;
            public static final int GAME_EXIT_MSG = 164;
            public static final int WEB_VIEW_QUIT_MSG = 165;
            public static final int SHOW_TIPS_MSG = 166;
            public static final int SHOW_UPDATE_DLG_MSG = 167;
            public static final int SHOW_BAIDU_PUSH_MSG = 168;
            public static final int BAIDU_RESPONSE_MSG = 169;
            public static final int SHOW_PORTRAIT_WEB = 179;
            public static final int QUIT_PORTRAIT_WEB = 180;


            /**
             * Created by IniAndroidApi; posting methods throw NullPointerException if they are
             * called before it exists.
             */
            public static Handler handlerMsg = null;
            /**
             * Must run before other calls. It stores the activity, creates the handler on the
             * calling thread's looper, registers the default notification channel, keeps the
             * screen on and records the launch intent. The class argument is not read.
             */
            public static void IniAndroidApi(final Activity activity,final Class<?> cls){
                mainActivity  = activity;
                handlerMsg = new GCMsgHandler(mainActivity);
                CreateNoticeChannel("normal_channel", "消息推送",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                RecordStartBundle(mainActivity.getIntent());
            }

            public static void CreateNoticeChannel(String id,String description,int importance){
            	// Notification channels exist only from API 26, so older devices skip creation
            	// entirely.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
    				return;
    			}
            	NotificationChannel notificationChannel = new NotificationChannel(id, description,
                       importance);
            	
            	NotificationManager notificationManager = 
            			
            			(NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            	notificationManager.createNotificationChannel(notificationChannel);
            }
            
            /**
             * Runs on the looper of the thread that created it and performs the UI work the static
             * methods post. It uses the static mainActivity for all of it.
             */
            static class GCMsgHandler extends Handler{
                WeakReference<Activity> mActivity;

                GCMsgHandler(final Activity activity){
                    mActivity  = new WeakReference<Activity>(activity);
                }

                /**
                 * Each case returns or breaks, except SHOW_BAIDU_PUSH_MSG, which deliberately
                 * continues into BAIDU_RESPONSE_MSG. Unknown codes are ignored.
                 */
                @Override
                public void handleMessage(final Message msg){

                    switch(msg.what){
                        case SHOW_COUTION_DLG_MSG:{
                            // msg.obj must be a CoutionDlgMsg, or the cast throws. The dialog has
                            // a single button that only closes it, and it ignores outside touches.
                            CoutionDlgMsg dlgMsg = (CoutionDlgMsg)msg.obj;
                            AlertDialog dlg = new AlertDialog.Builder(mainActivity).setTitle(dlgMsg.strTitle)
                                    .setMessage(dlgMsg.strMsg).setPositiveButton(dlgMsg.strBtnConfirm, null).create();
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                            return;
                        }
                        // The download address in msg.obj must be a String; it is handed to the
                        // system with ACTION_VIEW, which normally opens a browser.
                        case SHOW_DOWNLOAD_DLG_MSG:{
                            // the download address goes to the system
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String)msg.obj)));
                            return;
                        }
                        case SHOW_WEB_VIEW_MSG:{
                        	System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate="+WebViewDlgMsg.m_strNeedLandscape
                        			+",strWidth=("+WebViewDlgMsg.m_strWidth.length()+")"+WebViewDlgMsg.m_strWidth
                        			+",strHeight=("+WebViewDlgMsg.m_strHeight.length()+")"+WebViewDlgMsg.m_strHeight);
                        	// The explicit width and height form is used only when the landscape
                        	// flag is not "1" and both sizes are non-empty; otherwise the URL,
                        	// title and landscape flag form is used.
                        	if(!WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1")&&WebViewDlgMsg.m_strWidth.length()!=0&&WebViewDlgMsg.m_strHeight.length()!=0)
                        	{
                        		MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,
                        				WebViewDlgMsg.m_strWidth,WebViewDlgMsg.m_strHeight);
                        	}else{
                        		MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,WebViewDlgMsg.m_strNeedLandscape);
                        	}
                            // An existing web view is shown again rather than replaced.
                            if(myWebView==null){
                                myWebView=new MyWebView(mainActivity);
                            }
                            myWebView.show();
                            return;
                        }case GAME_EXIT_MSG:{
                        	// finish runs before the process is killed so the activity gets its
                        	// normal shutdown first.
                        	mainActivity.finish();
                        	android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        break;
                        case WEB_VIEW_QUIT_MSG:{
                        	 if(myWebView!=null){
                        		 // The orientation saved in m_strOldScreen ("0" landscape, "1"
                        		 // portrait) is restored only when it differs from the current
                        		 // one, before dismissing.
                        		 if(!WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase(GetScreenOrientation())){
                        			 if(WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0")){
                        				 AndroidApi.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        			 }else{
                        				 AndroidApi.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        			 }
                        		 }
                        		 
                        		 System.out.println("dismiss webView");
                                 myWebView.dismiss();
                                 myWebView=null;
                                 // Unity is notified only when a web view was actually open; a
                                 // quit with nothing open does nothing.
                                 nativeWebViewClose((String)msg.obj);
                             }
                        	
                            return;
                        }
                        case SHOW_TIPS_MSG:{
                            // msg.obj must be a String, which is shown as a long toast.
                            String strTips = (String)msg.obj;
                            Toast.makeText(mainActivity, strTips, Toast.LENGTH_LONG).show();
                            return;
                        }
                        case SHOW_UPDATE_DLG_MSG:{
                            return;
                        }
                        case SHOW_BAIDU_PUSH_MSG:{

                            String strMsg = (String)msg.obj;
                            // The push text is shown in a dialog the user can cancel by back or by
                            // touching outside it.
                            AlertDialog.Builder buld = new AlertDialog.Builder(mainActivity);
                            buld.setMessage(strMsg);
                            buld.setCancelable(true);
                            Dialog dlg = buld.create();
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.show();
                        }
                        // falls through to the bind result handling
                        case BAIDU_RESPONSE_MSG:{
                            Runnable retry = new Runnable(){

                                @Override
                                public void run() {
                                    Log.d("Runnable run", "bind try");
                                }
                            };

                            // arg1 carries the bind error code; 0 means success. Any other code
                            // schedules the retry runnable after 3600000 ms, one hour.
                            int nBaidErrCode = msg.arg1;
                            if (nBaidErrCode == 0)
                            {
                                Log.d("Bind Success", "Bind Success");
                                this.removeCallbacks(retry);
                            }
                            else
                            {
                                Log.d("Bind Fail", "Bind Fail errorCode: "+ nBaidErrCode);

                                if (nBaidErrCode == 30607)
                                {
                                    Log.d("Bind Fail", "update channel token-----!");
                                }
                                this.postDelayed(retry, 3600000);
                            }

                            return;
                        }
                        case SHOW_PORTRAIT_WEB:{
                            // Opens the portrait web activity on top of the main activity.
                            Intent intent = new Intent(mainActivity,WebViewPortrait.class);
                            mainActivity.startActivity(intent);
                            return;
                        }
                        case QUIT_PORTRAIT_WEB:{
                            // Finishes the activity stored in WebViewPortrait.mainActivity.
                            WebViewPortrait.mainActivity.finish();
                            return;
                        }
                        case WEB_VIEW_PARAM:
                        {
                            // Forwards the page parameter as "webparam|" plus the object.
                            // SendUnityMsg keeps the callback registered for this prefix, so
                            // repeated parameters all reach Unity.
                            SendUnityMsg("webparam|"+msg.obj);
                            return;
                        }
                    }
                }
            }
}
