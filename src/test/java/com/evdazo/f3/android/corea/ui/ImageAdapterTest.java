/*
 * Tests the help pages reached from the settings list: row 5 starts SettingHelpUI, whose gallery
 * has four positions. Selecting pages drives the broadcasts SettingHelpUI sends. lastHelpEnd reads
 * the is_end flag of the newest such broadcast, and the test checks that the last page sets it and
 * that one page more finishes the activity.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageAdapterTest extends AppTestBase {

    /** Settings → help: the help pictures page on, the last one says so, paging past it closes the help. */
    @Test
    public void helpPagesCloseAfterTheLast() {
        SettingListUI list = Robolectric.buildActivity(SettingListUI.class).setup().get();
        ((ListView) list.findViewById(R.id.setting_list)).performItemClick(null, 5, 5);
        Intent sent = nextStartedActivity();
        assertEquals(SettingHelpUI.class.getName(), sent.getComponent().getClassName());
        SettingHelpUI help = Robolectric.buildActivity(SettingHelpUI.class, sent).setup().get();
        Gallery gallery = (Gallery) help.findViewById(R.id.framework_help_gallery);
        // The adapter holds four positions: the three help pictures and one past the last.
        assertEquals(4, gallery.getAdapter().getCount());

        gallery.setSelection(2);
        // Position 2 is the last help picture; its broadcast carries is_end 1 but the screen stays
        // open.
        assertTrue(Host.waitFor(() -> lastHelpEnd() == 1, 5000));
        assertFalse(help.isFinishing());
        gallery.setSelection(3);
        // Selecting position 3, one past the last picture, finishes SettingHelpUI.
        assertTrue(Host.waitFor(help::isFinishing, 5000));
    }

    /** is_end of the last help broadcast; -1 when none was sent. */
    private static int lastHelpEnd() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scanning from the end finds the newest help broadcast, so earlier pages' broadcasts with
        // is_end 0 do not hide it.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("broadcast_602935_HelpClose".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("is_end", -1);
            }
        }
        return -1;
    }
}
