/*
 * Checks WebViewUIForOnLineModule, the in-app browser opened by home grid module 12, using
 * Robolectric's ShadowWebView to read loaded URLs, the registered JavaScript interface, client
 * callbacks and back/forward counters. The first test follows the module's page through loading,
 * hiding the toolbar on a tap, back and forward from the toolbar and the back key, and refresh
 * clearing history. The second test ties the F3JSBridge interface and geolocation permission to
 * pages under ClientConfig.ModuleServer, both on opening and on following links. Effects that may
 * land after the triggering call are awaited with Host.waitFor for up to 5 seconds.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewUIForOnLineModuleTest extends AppTestBase {

    /** Module 12 from the home grid: its page with the app's bridge and the bar; a tap hides the bar; back, forward, refresh. */
    @Test
    public void browsesTheOnlineModule() {
        // HomeGrid.tap gives the intent that tapping module 12 on the home grid started.
        Intent sent = HomeGrid.tap(12);
        assertEquals(WebViewUIForOnLineModule.class.getName(), sent.getComponent().getClassName());
        // The module's page is the about page on the module server, passed in the url extra.
        String page = ClientConfig.ModuleServer + "/about.html";
        assertEquals(page, sent.getStringExtra("url"));
        WebViewUIForOnLineModule ui = Robolectric.buildActivity(WebViewUIForOnLineModule.class, sent).setup().get();
        WebView web = (WebView) ui.findViewById(R.id.tt_view_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        // The bridge is registered under the name F3JSBridge and is a WebViewJSInvokeService.
        assertTrue(shadow.getJavascriptInterface("F3JSBridge") instanceof WebViewJSInvokeService);

        View bar = ui.findViewById(R.id.tt_view_toolbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A down and an up at the same point, 50 ms apart with a shared down time, make a single
        // tap on the page.
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The toolbar hides after the tap, possibly after a delay, so its GONE state is polled.
        assertTrue(Host.waitFor(() -> bar.getVisibility() == View.GONE, 5000));

        // A link loads in the same view; the engine keeps both pages in its history.
        String next = page + "?page=2";
        // Returning true means the activity handles the link itself, here by loading it into the
        // same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        // Both entries are pushed so canGoBack and canGoForward see a history of the page followed
        // by the link.
        shadow.pushEntryToHistory(page);
        shadow.pushEntryToHistory(next);
        ui.findViewById(R.id.udview_toolbar_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // After one step back there is a page ahead, so the forward button is enabled.
        assertTrue(ui.findViewById(R.id.udview_toolbar_forward).isEnabled());
        ui.findViewById(R.id.udview_toolbar_forward).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        // The hardware back key goes to the same goBack, raising the count from 1 to 2.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadow.getGoBackInvocations());

        // Refresh loads the current address afresh: once it has loaded, the history starts over.
        shadow.performSuccessfulPageLoadClientCallbacks();
        ui.findViewById(R.id.udview_toolbar_refresh).performClick();
        // Refresh clears the history, awaited because it may follow the reload.
        assertTrue(Host.waitFor(shadow::wasClearHistoryCalled, 5000));
        assertEquals(next, shadow.getLastLoadedUrl());
        // With the history cleared there is nothing to go back to, while the loaded URL is still
        // the link.
        assertEquals(false, web.canGoBack());
    }

    /** Only the module server's pages get the bridge and the location; a link to another site takes the bridge away. */
    @Test
    public void otherSitesGetNoBridgeNorLocation() {
        // An address outside the module server.
        String other = "http://www.example.com/";
        WebViewUIForOnLineModule away = Robolectric.buildActivity(WebViewUIForOnLineModule.class,
                new Intent().putExtra("url", other).putExtra("title", "")).setup().get();
        ShadowWebView shadow = shadowOf((WebView) away.findViewById(R.id.tt_view_webview));
        // A foreign page opened directly gets no bridge at all.
        assertNull(shadow.getJavascriptInterface("F3JSBridge"));
        // The callbacks are lambdas, so each records its allow flag in an array slot: slot 0 for
        // the foreign site, slot 1 for the module server.
        boolean[] granted = new boolean[2];
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(other, (o, allow, keep) -> granted[0] = allow);
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(ClientConfig.ModuleServer + "/",
                (o, allow, keep) -> granted[1] = allow);
        assertFalse(granted[0]);
        assertTrue(granted[1]);

        // Starts from the module's own page, which has the bridge, to check how following links
        // changes it.
        WebViewUIForOnLineModule ui = Robolectric.buildActivity(WebViewUIForOnLineModule.class, HomeGrid.tap(12)).setup().get();
        WebView web = (WebView) ui.findViewById(R.id.tt_view_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ClientConfig.ModuleServer + "/about.html?page=2");
        // A link that stays on the module server keeps the bridge.
        assertTrue(shadowOf(web).getJavascriptInterface("F3JSBridge") instanceof WebViewJSInvokeService);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        // A link to another site removes the bridge from the same WebView.
        assertNull(shadowOf(web).getJavascriptInterface("F3JSBridge"));
    }
}
