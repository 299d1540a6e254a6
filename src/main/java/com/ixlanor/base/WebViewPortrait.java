/*
 * An activity that shows one web page under a title bar with a close button, set up through static
 * fields that InitInfo fills before it starts. onCreate picks the theme, sizes the window, scales
 * the bar, button and title font to the window size, configures the WebView and loads strUrl. Page
 * start and finish events and script alerts go to handlerMsg, which shows or hides the progress
 * bar or opens a dialog. The close button, the back key and the script calls all ask to quit by
 * posting QUIT_PORTRAIT_WEB to AndroidApi.handlerMsg, and bQuitReqIsSend limits that to one
 * request per instance.
 */
package com.ixlanor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.juncheng.unityandroidbase.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebViewPortrait extends Activity {
	
	// Passed to setTheme at the start of onCreate, so it has to be chosen by InitInfo before the
	// activity is started; changing it later affects only the next launch.
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
	
	
	// Static, so it holds the most recently created instance; onCreate assigns it before
	// resetDialogPos, the handler and the download listener use it.
	public static Activity mainActivity;
	private WebView webView;
	public ProgressBar proBar = null;
	protected static String strNeedRotate = "";
	protected static String strUrl = "";
	protected static String strTitle = "";
	// Stays 0 after the three-argument InitInfo and becomes positive after the four-argument one;
	// the touch handler checks this to pick which button image shows while pressed.
	protected static int needWidth = 0;
	protected static int needHeight = 0;
	// Set once a quit message has been posted, so the button, back key, startFunction and
	// CallbackByJS together send at most one.
	private boolean bQuitReqIsSend = false;
	public boolean bPageIsLoaded = false;
	
	// Resets the requested size to 0 and goes back to the full-screen theme, so values from an
	// earlier dialog-style launch do not carry over.
	public static void InitInfo(String urlString, String titleString, String rotateString){
		strUrl = urlString;
		strTitle = titleString;
		strNeedRotate = rotateString;
		needWidth = 0;
		needHeight = 0;
		iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
		System.out.println("MyWebView InitInfo:strUrl=" + urlString + ",strTitle=" + titleString + ",strNeedRotate=" + rotateString);
	}
	
	public static void InitInfo(String urlString, String titleString, String widthString, String heightString){
		strUrl = urlString;
		strTitle = titleString;
		strNeedRotate = "0";
		// Integer.valueOf throws NumberFormatException for text that is not a decimal integer,
		// leaving the URL and title already changed.
		needWidth = Integer.valueOf(widthString);
		needHeight = Integer.valueOf(heightString);
		iWndStyle = R.style.dialog;
		System.out.println("MyWebView InitInfo2:strUrl=" + urlString + ",strTitle=" + titleString + ",strWidth=" + needWidth + ",StrHeight=" + needHeight);
	}
	
	private int iDisWidth = 0;
	private int iDisHeight = 0;
	private int iBtnWidth = 0;
	private int iBtnHeight = 0;
	private int iBtnX = 0;
	private int iBtnY = 0;
	// Design sizes for the button, its gaps and the top bar, measured on a frame 640 pixels wide
	// and iFrameHeight pixels tall; onCreate scales them to the real window.
	private int iBtnIniWidth = 101;
	private int iBtnIniHeight = 61;
	private int iBtnIniGapX = 10;
	private int iBtnIniGapY = 10;
	private int iIniTop = 82;
	private int iFrameHeight = 960;
	private float fFontSize = 40;
	
	private Button btnForward;
	RelativeLayout layout_parent;
	FrameLayout layout_webview;
	
	public void resetDialogPos(){
		// Called from onCreate after mainActivity has become this instance, so the attributes read
		// here are this window's own.
		WindowManager.LayoutParams mlp = mainActivity.getWindow().getAttributes();
		Log.i("unity","MainActivity Position[" + mlp.x + "," + mlp.verticalWeight + "] size[" + mlp.width + "," + mlp.height + "] gravity[" + mlp.gravity + "]");
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.verticalWeight = mlp.verticalWeight;
        // A size that is not positive, such as the MATCH_PARENT or WRAP_CONTENT constants, is
        // replaced by the real screen size, so later code reads pixel values from the attributes.
        if(mlp.width > 0 && mlp.height > 0){
        	layoutParams.width = mlp.width;
            layoutParams.height = mlp.height;
        }
        else{
        	WindowManager windowManager = mainActivity.getWindowManager();
        	Point point = SmashActivity.getRealScreenSize(windowManager);
        	Log.i("unity","resetDialogPos getRealScreenSize[" + point.x + "," + point.y + "]");
        	layoutParams.width = point.x;
        	layoutParams.height = point.y;
        }
        
        getWindow().setAttributes(layoutParams);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView for it to take
		// effect.
		setTheme(iWndStyle);
		super.onCreate(savedInstanceState);
		System.out.println("MyWebView onCreate,strNeedRotate" + strNeedRotate); 
		mainActivity = this;
		
		WindowManager.LayoutParams mlp = getWindow().getAttributes();
		mlp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
		getWindow().setAttributes(mlp);
		
		// requestWindowFeature has to run before setContentView; Android throws if it is called
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//设置全屏
		setContentView(R.layout.webview);
		resetDialogPos();
		
		//进度条
		proBar = (ProgressBar)findViewById(R.id.loadingbar);
		proBar.setVisibility(View.GONE);
		
		WindowManager.LayoutParams windowparams = getWindow().getAttributes();
		// These are pixel sizes because resetDialogPos has just written them to the window
		// attributes.
		iDisWidth = windowparams.width;
		iDisHeight= windowparams.height;
		
		layout_parent = (RelativeLayout) findViewById(R.id.webViewRelativeLayout);
		ViewTreeObserver vto = layout_parent.getViewTreeObserver(); 
		    
		
		btnForward = (Button) findViewById(R.id.btnForward);
		btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
		int iTopHeight;
		// In the rotated layout the bar takes one eighth of the height and everything scales by
		// that; for example a height of 1080 gives a bar of 135, a scale of 135/82 ≈ 1.646 and a
		// button width of (int)(101*1.646) = 166.
		if(strNeedRotate.equalsIgnoreCase("1")){
			Log.i("unity","111111111111111111111111111111111111111");
			iTopHeight = iDisHeight/8;
			float fScaleH = (float)iTopHeight/(float)iIniTop;
			iBtnWidth = (int)(iBtnIniWidth*fScaleH);
			iBtnHeight = (int)(iBtnIniHeight*fScaleH);
			iBtnX = (int)(iBtnIniGapX*fScaleH);
			iBtnY = (int)(iBtnIniGapY*fScaleH);
		}
		else{
			Log.i("unity","DisplayMetrics[" + iDisWidth + "][" + iDisHeight + "]");
			// Tall screens use a 1136-high design frame instead of 960; for 1080x1920 the ratio is
			// about 1.78, so the bar is 82*1920/1136 = 138 and the button 101*1080/640 = 170 wide,
			// with integer division rounding down.
			if((float)iDisHeight/(float)iDisWidth > 1.65){
				iFrameHeight = 1136;
			}
			iTopHeight = iIniTop*iDisHeight/iFrameHeight;
			iBtnWidth = iBtnIniWidth*iDisWidth/640;
			iBtnHeight = iBtnIniHeight*iDisHeight/iFrameHeight;
			iBtnX = iBtnIniGapX*iDisWidth/640;
			iBtnY = iBtnIniGapY*iDisHeight/iFrameHeight;
		}
		
		// Uses iFrameHeight in both branches, so in the rotated branch it stays 960; for a height
		// of 1920 with a 1136 frame the font is about 67.6 pixels.
		fFontSize = fFontSize*iDisHeight/iFrameHeight;
		
		TextView text = (TextView) findViewById(R.id.title);
		text.setText(strTitle);
		
		layout_parent.getLayoutParams().height = iTopHeight;
		layout_parent.getLayoutParams().width = iDisWidth;
		
		layout_webview = (FrameLayout) findViewById(R.id.webViewFrameLayout);
		layout_webview.getLayoutParams().height = iDisHeight - iTopHeight;
		layout_webview.getLayoutParams().width = iDisWidth;
		
		// Button margins and font size are applied only after the first layout pass, when the
		// button has RelativeLayout parameters to change.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        
			@Override
	        public void onGlobalLayout() 
	        {  
	            // Removing the listener first makes this body run once, rather than after every
	            // later layout.
	            layout_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            
	            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)btnForward.getLayoutParams();
	            buttonParams.setMargins(iBtnX, iBtnY, 0, 0);
	            buttonParams.width = iBtnWidth;
	            buttonParams.height = iBtnHeight;
	            btnForward.setLayoutParams(buttonParams);
	            TextView text = (TextView) findViewById(R.id.title);
	            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
	        }
	    }); 
		
		// Created on the main looper so WebView callbacks and script alerts reach the views on the
		// UI thread; it has to exist before loadUrl because the client callbacks post to it.
		handlerMsg = new Handler(mainActivity.getMainLooper()){
			public void handleMessage(Message msg)
			{
				// Message 1 shows the progress bar, 2 hides it, and 3 shows an alert dialog whose
				// text is msg.obj.
				if(msg.what == 1){
					proBar.setVisibility(View.VISIBLE);
				}else if(msg.what == 2){
					proBar.setVisibility(View.GONE);
				}else if(msg.what == 3){
					
					String strMessage = (String)msg.obj;
					AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
					alert.setTitle("提示");
					alert.setMessage(strMessage);
					alert.setPositiveButton("确定", null);
					alert.create().show(); 
				}
			}
		};
		//获取界面控件
		webView  = (WebView)findViewById(R.id.webView);
		
		//对WebView进行配置
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		//清空历史记录
		webView.clearHistory(); 
		//开启插件支持
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		//开启放大缩小功能
		 webView.getSettings().setSupportZoom(true);
		 webView.getSettings().setBuiltInZoomControls(true);
		 webView.getSettings().setUseWideViewPort(true); 
		 webView.getSettings().setLoadWithOverviewMode(true); 
		 // Exposes the methods marked @JavascriptInterface to page scripts under the name wst.
		 webView.addJavascriptInterface(this, "wst");
		//设置监听
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// loadSameSite always returns true, so the WebView never loads a link by itself;
				// the helper either loads it in this view or hands it to the browser.
				return loadSameSite(view, url, strUrl);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				bPageIsLoaded = false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				bPageIsLoaded = true;
				handlerMsg.sendEmptyMessage(2);
				// A blank page does not make the WebView visible; any other finished page does.
				if(!url.equalsIgnoreCase("about:blank")){
					webView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
				
				System.out.println("MyWebView:height=" + webView.getHeight() + ",con=" + webView.getContentHeight() + ",sclae=" + webView.getScale());
			}
		});
		 
		 webView.setWebChromeClient( new WebChromeClient() {
			 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				 
		     Message msgMessage = new Message();
		     msgMessage.what = 3;
		     msgMessage.obj = message;
		     handlerMsg.sendMessage(msgMessage);
		    
		    result.confirm();//弹框由handlerMsg显示，不再让WebView自己弹
		    return true;
			 }
		});
		 
		webView.setDownloadListener(new MyWebViewDownLoadListener());//下载链接交给系统处理
		// Clearing cache and history before the first load means the page is fetched fresh and the
		// back key cannot return to earlier sessions.
		webView.clearCache(true);
		webView.clearHistory();
		webView.loadUrl(strUrl);
		
		//发送按钮（退出）的触摸方法
		 btnForward.setOnTouchListener(new View.OnTouchListener() {
			 public boolean onTouch(View v, MotionEvent event) {
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			            // The pressed image depends on the mode: dialog-style launches show image
			            // 0 while held and image 1 after release, full-screen launches the
			            // reverse.
			            if (needWidth > 0 && needHeight > 0){
			            	btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
			            }
			            else{
			            	btnForward.setBackgroundResource(R.drawable.ad_btn_other_1);
			            }
			        } 
			        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
			        	// Only a release inside the gesture acts; cancel and outside events are
			        	// matched but change nothing.
			        	if (event.getAction() == MotionEvent.ACTION_UP) {
			        		if (needWidth > 0 && needHeight > 0){
			        			btnForward.setBackgroundResource(R.drawable.ad_btn_other_1);
			            	}
			            	else{
			            		btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
			            	}
			        		
			        		// Stopping an unfinished load before quitting keeps the page from
			        		// continuing after the request is sent.
			        		if(!bQuitReqIsSend){
			        			//页面没加载完时，先停止加载
				        		if(!bPageIsLoaded){
				        			webView.stopLoading();
				        		}
				        		//发送消息，将此WINDOW消除
				        		if(strTitle.equals("在线提问")){
				        			System.out.println("在线提问");
				        			String dateString = String.valueOf(System.currentTimeMillis());
				        			String strURLString = "http://chat56.live800.com/live800/ChaterServer?cmd=202";
				        			strURLString += "&companyID=YOUR_LIVE800_COMPANY_ID&visitorIDInSession=YOUR_LIVE800_COMPANY_IDchater";
				        			strURLString += "&rpcImageId=" + dateString;
				        			webView.loadUrl(strURLString);
				        		}
				        		else{
				        			bQuitReqIsSend = true;
				        			Message msg = new Message();
				            		msg.what = AndroidApi.QUIT_PORTRAIT_WEB;
				            		AndroidApi.handlerMsg.sendMessage(msg);
				        		}
			        		}
			        	}
			        }
			        // Returning false leaves the event to the button's normal touch handling.
			        return false;
			    }
		 });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写此函数屏蔽掉手机返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves through the page history first and asks to quit only when there is
			// nothing to return to.
			if(webView.canGoBack()){
				webView.goBack();
			}
			else{
				//发送消息，将此WINDOW消除
				if(!bQuitReqIsSend){
					bQuitReqIsSend = true;
					Message msg = new Message();
					msg.what = AndroidApi.QUIT_PORTRAIT_WEB;
					AndroidApi.handlerMsg.sendMessage(msg);
				}
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@JavascriptInterface
	public void startFunction(){
		System.out.println("js调用了java函数startFunction");
		// A script call quits only when no quit is pending and the page has no history to go back
		// to.
		if(bQuitReqIsSend){
			return;
		}
		if(webView.canGoBack()){
			return;
		}
		bQuitReqIsSend = true;
		Message msg = new Message();
		msg.what = AndroidApi.QUIT_PORTRAIT_WEB;
		AndroidApi.handlerMsg.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void CallbackByJS(String strParam, String strIfQuit){
		System.out.println("js调用了java函数CallbackByJS,strParam=" + strParam + ",strIfQuit=" + strIfQuit);
		// The quit message, when sent, goes before the parameter message, so the receiver sees
		// them in that order; an empty strParam sends no parameter message.
		if(strIfQuit.equalsIgnoreCase("true")){
			if(!bQuitReqIsSend){
				bQuitReqIsSend = true;
				Message msg = new Message();
				msg.what = AndroidApi.QUIT_PORTRAIT_WEB;
				AndroidApi.handlerMsg.sendMessage(msg);
			}
		}
		if(strParam.length() > 0){
			Message msg = new Message();
			msg.what = AndroidApi.WEB_VIEW_PARAM;
			msg.obj = strParam;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void CallbackByJSForWXEnjoy(String strShare, String strShareTitle, String strShareUrl, String strShareType){
		System.out.println("js调用了java函数CallbackByJSForWXEnjoy,strParam=" + strShare
				+ ",strContent=" + strShareTitle
				+ ",strUrl=" + strShareUrl
				+ ",strShareType=" + strShareType);
		// Sharing happens only in the package checked here and only for share types 2 and 4; other
		// calls just log.
		if(AndroidApi.GetSelfPackageName().equalsIgnoreCase("com.ixlanor.lobby")){
			if(strShareType.equalsIgnoreCase("2") || strShareType.equalsIgnoreCase("4")){
				AndroidApi.GameShare(strShareType, "", strShare, strShareTitle, strShareUrl, "YOUR_WX_APP_ID", "", "");
			}
		}
	}
    // Reads the whole response as UTF-8 on the calling thread and joins lines with no separators;
    // a bad URL or read error returns whatever was read so far, possibly an empty string.
    public String getHtmlSource(String pageURL) {
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(pageURL);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
            String temp;
            while ((temp = in.readLine()) != null) {
                sb.append(temp);
            }
            in.close();
        } catch (MalformedURLException me) {
        	System.out.println("你输入的URL格式有问题！请仔细输入");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return sb.toString();
    }
    // Joins the text of every title tag; for example "<title>A</title>x<title>B</title>" gives
    // "AB". The match is case-sensitive and does not cross line breaks.
    public String getTitle(String html) {
        String title = "";
        List<String> list = new ArrayList<String>();
        Pattern pa = Pattern.compile("<title>.*?</title>");
        Matcher ma = pa.matcher(html);
        while (ma.find()) { //取出所有title标签存到list中
            list.add(ma.group());
        }
        for (int i = 0; i < list.size(); i++) {
            title += list.get(i);
        }
        return outTag(title);
    }
    /**
     * 去除字符串中的html标签
     */
    public String outTag(String s) {
        // The non-greedy pattern removes each tag separately, so "<b>Hi</b>" becomes "Hi" instead
        // of an empty string.
        return s.replaceAll("<.*?>", "");
    }
	
    public Handler handlerMsg = null;
    
    //与打开的网址同站的链接在WebView里打开，其它站点交给系统浏览器，不让它们调用wst
    static boolean loadSameSite(WebView view, String url, String siteUrl) {
    	// TextUtils.equals treats two null hosts as equal, so two URLs with no host also count as
    	// the same site.
    	if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(siteUrl).getHost())) {
    		view.loadUrl(url);
    	} else {
    		try {
    			AndroidApi.OpenBrowser(url);
    		} catch (ActivityNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
    	return true;
    }
    
	// Downloads are handed to whatever app can view the URL; when none exists the exception is
	// only printed.
	private class MyWebViewDownLoadListener implements DownloadListener {
	     public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	         Uri uri = Uri.parse(url);
	         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	         try {
	        	 mainActivity.startActivity(intent);
	         } catch (ActivityNotFoundException e) {
	        	 e.printStackTrace();
	         }
	     }
	}
	
	// Changes a view, so it has to be called on the UI thread.
	public void ChangeTitle(String str){
		TextView text = (TextView) findViewById(R.id.title);
		text.setText(str);
	}
}
