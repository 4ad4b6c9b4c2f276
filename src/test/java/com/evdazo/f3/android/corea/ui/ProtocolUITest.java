/*
 * Tests ProtocolUI, the terms page, from its two entry points. Opened from the register screen, it
 * shows only the terms page from PROTOCOL_ADDRESS, with the accept box hidden. Opened with the
 * circle's extras, it shows the box. Ticking the box stores acceptance in PreferencesManager and
 * finishes with RESULT_OK. With tabbarFlag set, Back needs two presses, the first of which only
 * shows a toast.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProtocolUITest extends AppTestBase {

    /** The terms link of the register screen opens the terms page. */
    @Test
    public void showsTheTermsPage() {
        // goProtocol is called directly with a null view, as a click on the terms link would call
        // it; the started intent then builds ProtocolUI.
        Robolectric.buildActivity(SettingRegisterUI.class).setup().get().goProtocol(null);
        ProtocolUI ui = Robolectric.buildActivity(ProtocolUI.class, nextStartedActivity()).setup().get();

        assertEquals(Constants.PROTOCOL_ADDRESS,
                shadowOf((WebView) ui.findViewById(R.id.protocol_webview)).getLastLoadedUrl());
        // PROTOCOL_ADDRESS points into the stub backend, so the page is served locally.
        assertTrue(Constants.PROTOCOL_ADDRESS.startsWith(backend.url()));
        assertEquals("服务条款", ((android.widget.TextView) ui.findViewById(R.id.content_tv_title)).getText().toString());
        // Without the circle's extras there is nothing to accept, so the box is gone.
        assertEquals(View.GONE, ui.findViewById(R.id.protocolChoice).getVisibility());
    }

    /** From the circle (as YYCircleListUI opens it): ticking the box is stored and answers OK. */
    @Test
    public void fromTheCircleTheAcceptBoxIsStored() {
        // Reads the same preferences ProtocolUI writes, so the stored flag can be checked before
        // and after.
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        ProtocolUI ui = Robolectric.buildActivity(ProtocolUI.class, circleIntent(false)).setup().get();
        CheckBox box = (CheckBox) ui.findViewById(R.id.protocolChoice);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Fresh state: the terms are not yet accepted.
        assertFalse(prefs.isShowProtocol());

        box.performClick();

        assertTrue(prefs.isShowProtocol());
        // Ticking the box alone finishes the screen; there is no separate confirm step.
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());

        // As a tab's first screen, Back asks for a second press before it leaves.
        ProtocolUI tab = Robolectric.buildActivity(ProtocolUI.class, circleIntent(true)).setup().get();
        // The first Back press only shows quit_tips and leaves the screen open.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(tab.isFinishing());
        assertEquals(tab.getString(R.string.quit_tips), ShadowToast.getTextOfLatestToast());
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press finishes it, and it still answers RESULT_OK.
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
    }

    /**
     * Builds the intent with the two extras the circle sends: fromsnsb shows the accept box, and
     * tabbarFlag selects the two-press Back.
     */
    private static Intent circleIntent(boolean tabbar) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolUI.class);
        intent.putExtra("fromsnsb", "fromsnsb");
        intent.putExtra("tabbarFlag", tabbar);
        return intent;
    }
}
