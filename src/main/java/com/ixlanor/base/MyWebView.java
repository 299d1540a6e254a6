/*
 * A dialog that shows a web page over the game activity. The static InitInfo overloads set the
 * URL, the title and the window style; they must run before construction, because the constructor
 * passes iWndStyle to Dialog. onCreate sizes the window, shows the title, loads the URL with
 * JavaScript on, and sends link clicks to WebViewPortrait.loadSameSite with the start URL. The
 * close button, the back key at the first page and the page's own JavaScript all leave through
 * sendQuit, which posts WEB_VIEW_QUIT_MSG to AndroidApi.handlerMsg; CallbackByJS also forwards
 * page data there as WEB_VIEW_PARAM. The settings live in static fields, so the most recent
 * InitInfo call applies to the next dialog.
 */
package com.ixlanor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.juncheng.unityandroidbase.R;

/**
 * The in-game web view: a dialog over the game activity, as WebViewPortrait is an activity.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class MyWebView extends Dialog {

	// Read by the constructor, so changing it affects only dialogs built afterwards.
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;

	private Activity mainActivity;
	private WebView webView;
	private ProgressBar proBar = null;
	protected static String strNeedRotate = "";
	protected static String strUrl = "";
	protected static String strTitle = "";
	protected static int needWidth = 0;
	protected static int needHeight = 0;
	// Per dialog: it allows each instance to post at most one quit message.
	private boolean bQuitReqIsSend = false;

	public static void InitInfo(String urlString, String titleString, String rotateString){
		strUrl = urlString;
		strTitle = titleString;
		strNeedRotate = rotateString;
		needWidth = 0;
		needHeight = 0;
		// Resets the size to 0 and the style to full screen, so a sized call made earlier doesn't
		// leak into this dialog.
		iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
		System.out.println("MyWebView InitInfo:strUrl=" + urlString + ",strTitle=" + titleString + ",strNeedRotate=" + rotateString);
	}

	public static void InitInfo(String urlString, String titleString, String widthString, String heightString){
		strUrl = urlString;
		strTitle = titleString;
		strNeedRotate = "0";
		// A non-numeric width or height throws NumberFormatException here.
		needWidth = Integer.valueOf(widthString);
		needHeight = Integer.valueOf(heightString);
		iWndStyle = R.style.dialog;
		System.out.println("MyWebView InitInfo2:strUrl=" + urlString + ",strTitle=" + titleString + ",strWidth=" + needWidth + ",StrHeight=" + needHeight);
	}

	public MyWebView(Activity activity) {
		super(activity, iWndStyle);
		mainActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyWebView onCreate,strNeedRotate" + strNeedRotate);
		setContentView(R.layout.webview);

		// the asked size, else the game window's size
		WindowManager.LayoutParams mlp = mainActivity.getWindow().getAttributes();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Both sizes must be positive: InitInfo(url, title, "800", "600") gives 800×600, while the
		// three-argument InitInfo falls through to the game window's size, and then to the real
		// screen size when that window's size is not positive (for example MATCH_PARENT).
		if(needWidth > 0 && needHeight > 0){
			layoutParams.width = needWidth;
			layoutParams.height = needHeight;
		}else if(mlp.width > 0 && mlp.height > 0){
			layoutParams.width = mlp.width;
			layoutParams.height = mlp.height;
		}else{
			Point point = SmashActivity.getRealScreenSize(mainActivity.getWindowManager());
			layoutParams.width = point.x;
			layoutParams.height = point.y;
		}
		getWindow().setAttributes(layoutParams);

		proBar = (ProgressBar)findViewById(R.id.loadingbar);
		// The progress bar stays hidden until a page starts loading.
		proBar.setVisibility(View.GONE);

		TextView text = (TextView) findViewById(R.id.title);
		text.setText(strTitle);

		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this dialog to the page as "wst"; only methods marked @JavascriptInterface, here
		// CallbackByJS, can be called from the page.
		webView.addJavascriptInterface(this, "wst");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return WebViewPortrait.loadSameSite(view, url, strUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				proBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				proBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(strUrl);

		//关闭按钮：按下与松开两种状态，松开时关闭
		final Button btnForward = (Button) findViewById(R.id.btnForward);
		btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
		// Swaps the button image on press and release. ACTION_OUTSIDE and ACTION_CANCEL only
		// restore the image, and only ACTION_UP quits.
		btnForward.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnForward.setBackgroundResource(R.drawable.ad_btn_other_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						sendQuit();
					}
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and quits only when there is no earlier page.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			sendQuit();
		}
	}

	//发送消息，将此WINDOW消除
	private void sendQuit(){
		// The button, the back key and JavaScript can all ask to quit, but only the first request
		// posts a message.
		if(!bQuitReqIsSend){
			bQuitReqIsSend = true;
			Message msg = new Message();
			msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void CallbackByJS(String strParam, String strIfQuit){
		System.out.println("js调用了java函数CallbackByJS,strParam=" + strParam + ",strIfQuit=" + strIfQuit);
		// the parameter goes first: webparam keeps the game's callback, webclose ends it
		if(strParam.length() > 0){
			Message msg = new Message();
			msg.what = AndroidApi.WEB_VIEW_PARAM;
			msg.obj = strParam;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
		// Any case of "true" quits; any other value leaves the dialog open.
		if(strIfQuit.equalsIgnoreCase("true")){
			sendQuit();
		}
	}
}
