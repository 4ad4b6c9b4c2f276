/*
 * Tests SettingAboutUI, opened from the personal centre's about row or with an aboutUrl extra. The
 * about text is split at its first comma: the part before it fills the wap address row, and the
 * rest fills the support row. With no comma, the support row is hidden. The test also checks the
 * version line and that the terms link's ClickableSpan starts ProtocolUI.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.personalcentre.CentreUI;
import com.evdazo.f3.ec602935.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SettingAboutUITest extends AppTestBase {

    /** The personal centre's "about" row sends its "wap address,support" text; the terms link opens the terms. */
    @Test
    public void showsTheAboutTextTheCentreSends() {
        CentreUI centre = Robolectric.buildActivity(CentreUI.class).setup().get();
        centre.findViewById(R.id.aboutUsLayout).performClick();
        Intent sent = nextStartedActivity();
        assertEquals(SettingAboutUI.class.getName(), sent.getComponent().getClassName());

        SettingAboutUI about = Robolectric.buildActivity(SettingAboutUI.class, sent).setup().get();

        // A limit of 2 splits at the first comma only, so "a,b,c" gives "a" and "b,c", and the
        // support text keeps any later commas.
        String[] parts = about.getString(R.string.setting_about).split(",", 2);
        assertEquals(parts[0], text(about, R.id.tv_wapurl));
        assertEquals(parts[1], text(about, R.id.setting_about_support));
        assertEquals(View.VISIBLE, about.findViewById(R.id.title_setting_about_support).getVisibility());
        // The version line is "版本：" followed by the name Engine.getVersionName reports.
        assertEquals("版本：" + Engine.getVersionName(about), text(about, R.id.setting_about_version_name));

        TextView terms = (TextView) about.findViewById(R.id.protocol);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The terms link is a ClickableSpan inside the text, not a view of its own, so the test
        // calls the first span's onClick directly.
        assertEquals(ProtocolUI.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** An about text without a comma is the wap address alone, with no support row. */
    @Test
    public void anAboutTextWithoutACommaIsTheWapAddress() {
        // The aboutUrl extra supplies the about text directly, without going through the centre.
        SettingAboutUI about = Robolectric.buildActivity(SettingAboutUI.class,
                new Intent().putExtra("aboutUrl", "www.example.com")).setup().get();
        assertEquals("www.example.com", text(about, R.id.tv_wapurl));
        assertEquals(View.GONE, about.findViewById(R.id.setting_about_support).getVisibility());
    }

    private static String text(SettingAboutUI about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
