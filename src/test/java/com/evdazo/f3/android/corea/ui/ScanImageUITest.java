/*
 * Tests ScanImageUI as goScanImage starts it. A plain Activity makes the call and the started
 * intent builds the viewer. With two pictures the pager reports Integer.MAX_VALUE pages so it can
 * loop, and the indicator shows; with one picture it has a single page and no indicator.
 * shownWidths tells which served picture each page holds by its bitmap width, 37 or 53.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.CoreUiArea;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScanImageUITest extends AppTestBase {

    /** The shop's banner opens the viewer with its pictures: pages loop, each loads its picture. */
    @Test
    public void pagesThroughTheImages() throws Exception {
        CoreUiArea area = backend.area(CoreUiArea.class);
        // Distinct widths, 37 and 53, let a page's bitmap be traced to the picture it came from.
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(
                area.putIcon("scan-a", Pictures.png(37, 23)), area.putIcon("scan-b", Pictures.png(53, 29))));

        ScanImageUI ui = open(urls);
        ViewPager pager = (ViewPager) ui.findViewById(R.id.viewPager);
        // Integer.MAX_VALUE pages for two pictures is what lets the pager loop.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.indicator).getVisibility());
        // Pages load their pictures in the background; both widths must appear among the pages the
        // pager keeps.
        assertTrue(Host.waitFor(() -> shownWidths(pager).equals(new HashSet<Integer>(Arrays.asList(37, 53))), 20000));

        // Jumping to position 3 without animation goes past both pictures, so it only works if
        // positions wrap over the list.
        pager.setCurrentItem(3, false);
        assertEquals(3, pager.getCurrentItem());
        // The pager keeps the current page and one on each side, which gives three children; among
        // them both pictures must load.
        assertTrue(Host.waitFor(() -> pager.getChildCount() == 3 && shownWidths(pager).size() == 2, 20000));

        ScanImageUI single = open(new ArrayList<String>(urls.subList(0, 1)));
        assertEquals(1, ((ViewPager) single.findViewById(R.id.viewPager)).getAdapter().getCount());
        // One picture needs no page indicator.
        assertEquals(View.GONE, single.findViewById(R.id.indicator).getVisibility());
    }

    private static ScanImageUI open(ArrayList<String> urls) {
        // The sublist is copied into a new ArrayList, since goScanImage takes an ArrayList.
        ScanImageUI.goScanImage(Robolectric.buildActivity(Activity.class).setup().get(), urls);
        return Robolectric.buildActivity(ScanImageUI.class, nextStartedActivity()).setup().get();
    }

    /** The widths of the pictures the pages show (loaded ones only). */
    private static Set<Integer> shownWidths(ViewPager pager) {
        Set<Integer> widths = new HashSet<Integer>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable d = ((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.bg_imageView)).getDrawable();
            if (d instanceof BitmapDrawable) {
                int w = ((BitmapDrawable) d).getBitmap().getWidth();
                // Only the served widths count, so placeholder bitmaps shown while loading are
                // ignored.
                if (w == 37 || w == 53) {
                    widths.add(w);
                }
            }
        }
        return widths;
    }
}
