/*
 * Keeps the parameters of a web-view dialog in static fields and posts SHOW_WEB_VIEW_MSG to
 * AndroidApi.handlerMsg to have it shown. When the current orientation code already equals the
 * requested one, the activity is locked to that orientation. A background thread then polls every
 * 500 ms and posts the message only once the reported orientation differs from the requested code.
 * Otherwise the message is posted at once.
 */
package com.ixlanor.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

class WebViewDlgMsg {
	private static Activity mainActivity;
	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;

	static void ShowWebViewDlg(Activity activity, String title, String url, String landscape, String width, String height){
		
		mainActivity = activity;
		m_strTitle = title;
		m_strUrl = url;
		m_strNeedLandscape = landscape;
		m_strWidth = width;
		m_strHeight = height;
		
		m_strOldScreen = AndroidApi.GetScreenOrientation();

		// Orientation codes are "1" and "0", compared case-insensitively; the lock below maps "1"
		// to landscape and any other value to portrait.
		if( ((m_strOldScreen.equalsIgnoreCase("1")) && (m_strNeedLandscape.equalsIgnoreCase("1")))
				|| ((m_strOldScreen.equalsIgnoreCase("0")) && (m_strNeedLandscape.equalsIgnoreCase("0"))) ) {
				
			if (m_strOldScreen.equalsIgnoreCase("1"))
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
			new Thread(){

				@Override
				public void run() {
					// Loops until the condition holds; an interrupted sleep is only printed and
					// polling continues.
					while(true)
					if( (m_strNeedLandscape.equalsIgnoreCase("1")) && (AndroidApi.GetScreenOrientation().equalsIgnoreCase("0")) 
						||(m_strNeedLandscape.equalsIgnoreCase("0")) && (AndroidApi.GetScreenOrientation().equalsIgnoreCase("1")) ) 
					{
						
						// load the web view
						Message msg = new Message();
						msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;
						AndroidApi.handlerMsg.sendMessage(msg);
						
						return;
					} else {

						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
	        }.start();
				
		} else {
			
			// load the web view
			Message msg = new Message();
			msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;
			AndroidApi.handlerMsg.sendMessage(msg);
		
		}		
    }
}
