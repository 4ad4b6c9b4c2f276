/*
 * Checks shellh.HomePage, the screen embedded as shellh.HomeUI's default tab, opening and closing
 * shells through the static helpers of HomeUITest in the same package. Banners come from the
 * backend's ShellArea under id 38. The tests cover the carousel thread ending with the shell,
 * fresh banners replacing cached ones, the pager's shown page opening its link, a recycled grid
 * row, and grid taps that open modules or the login screen.
 */
package com.evdazo.f3.android.module.shellh;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.ui.WebViewUIForOnLineModule;
import com.evdazo.f3.android.module.snsb.YYCircleListUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShellArea;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomePageTest extends AppTestBase {

    private static HomePage openHomePage() {
        // openShell marks help as seen, and embedded waits for the default tab's activity, which
        // is the HomePage.
        HomeUI home = HomeUITest.openShell(HomeUI.class, new Intent());
        return (HomePage) HomeUITest.embedded(home);
    }

    @After
    public void closeShells() {
        // opened is static and shared with HomeUITest, so closeAll both destroys these shells and
        // empties the list.
        HomeUITest.closeAll();
    }

    /** The banner page the pager shows. */
    private static View shownPage(ViewPager pager) {
        // The shown page is the child whose left edge equals the pager's scroll offset. For
        // example, with pages 480 pixels wide and page 2 current, scrollX is 960 and the child
        // laid out at 960 is chosen. Null comes back if no child lines up.
        Host.waitFor(() -> pager.getChildCount() > 0, 5000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void closingTheShellEndsTheCarouselThread() throws InterruptedException {
        HomePage page = openHomePage();
        // The carousel thread is alive while the page is shown; destroying the shell lets it end
        // within the 5 s join.
        assertTrue(page.threadAutoRun.isAlive());
        HomeUITest.closeAll();
        page.threadAutoRun.join(5000);
        assertFalse(page.threadAutoRun.isAlive());
    }

    @Test
    public void newBannersReplaceTheCachedOnesOnTheShownPage() {
        ShellArea shell = backend.area(ShellArea.class);
        // Removing id 38 first drops banners an earlier test added, so exactly the two below, with
        // empty image bytes, are served.
        shell.banners.remove("38");
        shell.addBanner("38", shell.putImage("shellh-a.png", new byte[0]), backend.url() + "/ad/a");
        shell.addBanner("38", shell.putImage("shellh-b.png", new byte[0]), backend.url() + "/ad/b");
        HomePage first = openHomePage();
        assertTrue(Host.waitFor(() -> first.jsonList.size() == 2, 10000));
        HomeUITest.closeAll();

        shell.banners.remove("38");
        shell.addBanner("38", shell.putImage("shellh-c.png", new byte[0]), backend.url() + "/ad/c");
        shell.addBanner("38", shell.putImage("shellh-d.png", new byte[0]), backend.url() + "/ad/d");
        HomePage page = openHomePage();
        // The wait ends when entry 0 has become /ad/c from the server. The 100 ms pause then lets
        // the pager lay out the new page before it is clicked.
        assertTrue(Host.waitFor(() -> page.jsonList.get(0).optString("ad_linkurl").endsWith("/ad/c"), 10000));
        Host.waitFor(() -> false, 100);
        shownPage(page.findViewById(R.id.viewPager)).performClick();
        assertEquals(backend.url() + "/ad/c", nextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aRecycledRowShowsEveryIconGroupAgain() {
        HomePage page = openHomePage();
        ListView list = page.findViewById(R.id.lv_home);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(1, null, list); // items 8 and 9 of 9
        HomeItemView icons = row.findViewById(R.id.item);
        assertEquals(View.GONE, icons.getMiddle().getVisibility());
        // The row view for the last two items has its middle group hidden. Passing it back as
        // convertView for row 0 returns the same view, which must then show head, middle and
        // bottom again instead of keeping the hidden state.
        assertEquals(row, rows.getView(0, row, list));
        assertEquals(View.VISIBLE, icons.getHead().getVisibility());
        assertEquals(View.VISIBLE, icons.getMiddle().getVisibility());
        assertEquals(View.VISIBLE, icons.getBtm().getVisibility());
    }

    @Test
    public void bannersComeFromTheServerAndATapOpensTheLink() {
        ShellArea shell = backend.area(ShellArea.class);
        shell.banners.remove("38");
        shell.addBanner("38", shell.putImage("shellh-a.png", new byte[0]), backend.url() + "/ad/a");
        shell.addBanner("38", shell.putImage("shellh-b.png", new byte[0]), backend.url() + "/ad/b");
        int asked = shell.bannerRequests.size();

        HomePage page = openHomePage();
        View indicator = page.findViewById(R.id.indicator);
        assertTrue(Host.waitFor(() -> indicator.getVisibility() == View.VISIBLE, 10000));
        assertEquals("38", shell.bannerRequests.get(asked));
        ViewPager pager = page.findViewById(R.id.viewPager);
        // The count is Integer.MAX_VALUE, not the banner count. With two banners, an even current
        // item shows the first one, which is why the tap below expects /ad/a.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem() % 2);

        View current = null;
        Host.waitFor(() -> pager.getChildCount() > 0, 5000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                current = pager.getChildAt(i);
            }
        }
        current.performClick();
        Intent link = nextStartedActivity();
        assertEquals(WebViewUIForOnLineModule.class.getName(), link.getComponent().getClassName());
        assertEquals(backend.url() + "/ad/a", link.getStringExtra("url"));
    }

    @Test
    public void gridTapOpensTheItemsModuleBehindTheLoginGate() {
        HomePage page = openHomePage();
        ListView list = page.findViewById(R.id.lv_home);
        // The nine grid items take two adapter rows, not counting the headers.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        Host.waitFor(() -> list.getChildCount() > 1, 5000);
        HomeItemView row = list.getChildAt(1).findViewById(R.id.item);

        row.getImage_four().performClick(); // 视频, plug 7
        Intent video = nextStartedActivity();
        // Plug 7 opens its module class directly, with title and module_type but no url.
        assertEquals("com.evdazo.f3.android.module.videob.HomePage", video.getComponent().getClassName());
        assertEquals("视频", video.getStringExtra("title"));
        assertEquals(7, video.getIntExtra("module_type", -1));
        assertFalse(video.hasExtra("url"));

        row.getImage_six().performClick(); // 网站, plug 12
        Intent web = nextStartedActivity();
        assertEquals(WebViewUIForOnLineModule.class.getName(), web.getComponent().getClassName());
        // Plug 12 opens the web screen on about.html under ClientConfig.ModuleServer.
        assertEquals(ClientConfig.ModuleServer + "/about.html", web.getStringExtra("url"));

        row.getImage_two().performClick(); // 圈子, plug 4, without a user
        Intent login = nextStartedActivity();
        assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());
        // The circle list class goes to LoginUI as TERMINALCLASS_EXTRA.
        assertEquals(YYCircleListUI.class.getName(), login.getStringExtra(LoginUI.TERMINALCLASS_EXTRA));
    }
}
