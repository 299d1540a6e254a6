/*
 * Exercises the bridge's web pages: the MyWebView dialog opened through AndroidApi, the SdkLogic
 * command that first turns the screen to landscape, and the WebViewPortrait activity. Each test
 * inspects the page's views and Robolectric's WebView shadow, then checks the messages that
 * reached the game through game().
 */
package com.ixlanor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlanor.sdk.SdkLogic;
import com.juncheng.unityandroidbase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class WebViewTest extends GameTest {

    @Test
    @Config(qualifiers = "land")
    public void webViewDialogShowsThePageAndItsCallbacksReachTheGame() {
        AndroidApi.SetCallBack("G", "F");
        AndroidApi.OpenWebView("https://example.com/charge", "充值", "1");
        // Idling first lets work posted to the main thread show the dialog before it is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyWebView && dialog.isShowing());
        assertEquals("充值", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        WebView page = dialog.findViewById(R.id.webView);
        assertEquals("https://example.com/charge", shadowOf(page).getLastLoadedUrl());
        // A link to another host is expected to start an activity that views that URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x");
        assertEquals("https://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());

        ((MyWebView) shadowOf(page).getJavascriptInterface("wst")).CallbackByJS("data", "true");
        assertEquals(Arrays.asList("webparam|data", "webclose|null"), game());
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "port")
    public void rotatingWebViewOpensOnceTheScreenHasTurned() throws Exception {
        // With the "1" argument the command first asks for landscape, and while the screen is
        // still portrait no dialog may show, even after 700 ms.
        SdkLogic.sdkCommand("open_charge_web", "https://example.com/charge", "充值", "1", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Thread.sleep(700);
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());

        // Robolectric does not rotate on request, so the test switches the configuration itself,
        // then polls up to 300 times at 10 ms for the dialog.
        RuntimeEnvironment.setQualifiers("+land");
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof MyWebView); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void portraitPageLoadsItsUrlAndClosesByButtonOrByItsScript() {
        // The page shows this url and title even though OpenPortraitWeb gets empty strings.
        WebViewPortrait.InitInfo("https://example.com/notice", "公告", "1");
        AndroidApi.OpenPortraitWeb("", "");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        WebViewPortrait page = Robolectric.buildActivity(WebViewPortrait.class, started).setup().get();
        assertEquals("公告", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView view = page.findViewById(R.id.webView);
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        // A same-host link is loaded inside the view and returns true. A link to another host
        // leaves the view on its last page and starts an activity for it instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/more"));
        assertEquals("https://example.com/more", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x");
        assertEquals("https://example.com/more", shadowOf(view).getLastLoadedUrl());
        assertEquals("https://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "", "hi", new JsResult(result -> { })));
        long now = SystemClock.uptimeMillis();
        // The forward button is pressed with a raw down and up touch pair, after which the page is
        // finishing.
        page.findViewById(R.id.btnForward).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        page.findViewById(R.id.btnForward).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(page.isFinishing());

        AndroidApi.SetCallBack("G", "F");
        page = Robolectric.buildActivity(WebViewPortrait.class, started).setup().get();
        // Unlike the dialog, the portrait page sends only the data message before it finishes.
        page.CallbackByJS("data", "true");
        assertEquals(Arrays.asList("webparam|data"), game());
        assertTrue(page.isFinishing());
    }
}
