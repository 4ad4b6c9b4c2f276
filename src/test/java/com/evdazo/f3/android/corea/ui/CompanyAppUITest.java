/*
 * Tests CompanyAppUI, the screen the home grid opens for module 10, against the stub CoreUiArea.
 * Each test empties the stub's app list and adds web or native apps. It then builds the screen
 * from the intent HomeGrid.tap(10) captures and waits up to 20 s for the grid to fill, because the
 * app sync runs in the background. The checks cover the sync request, the names and icons shown,
 * and where a tapped row leads: a module's activity, the web view, or nowhere.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.module.videob.HomePage;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.CoreUiArea;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyAppUITest extends AppTestBase {

    /**
     * The stub area the screen syncs its apps from; tests clear and refill its list first.
     */
    private final CoreUiArea area = backend.area(CoreUiArea.class);

    /** Module 10 from the home grid: the EC's apps synced into the grid with their icons; the menu's settings. */
    @Test
    public void showsTheSyncedApps() throws Exception {
        area.apps.clear();
        // The first app's icon is a 44×44 PNG served by the stub, so a loaded icon can be
        // recognised by its width; the second has an empty icon address.
        area.addWebApp(501, "企业官网", area.putIcon("app-501", Pictures.png(44, 44)), backend.url() + "/about.html");
        area.addWebApp(502, "企业微博", "", backend.url() + "/about.html?page=2");
        // The number of sync requests seen so far is saved, so the request this screen sends is
        // the one at index syncs.
        int syncs = area.appSyncs.size();

        Intent sent = HomeGrid.tap(10);
        assertEquals(CompanyAppUI.class.getName(), sent.getComponent().getClassName());
        assertEquals(10, sent.getIntExtra("module_type", 0));
        CompanyAppUI ui = Robolectric.buildActivity(CompanyAppUI.class, sent).setup().get();
        GridView grid = (GridView) ui.findViewById(R.id.gv_companyapp_icons);

        // Two child views mean both synced apps were bound to rows.
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 2, 20000));
        assertEquals("602935", area.appSyncs.get(syncs).get("ECID"));
        assertEquals("企业官网", name(grid, 0));
        assertEquals("企业微博", name(grid, 1));
        ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.comapp_icon_img);
        // The width check separates the downloaded icon from any placeholder drawable shown while
        // it loads.
        assertTrue(Host.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 44, 20000));

        // Menu item 10 is the settings entry, which opens SettingListUI.
        shadowOf(ui).clickMenuItem(10);
        assertEquals(SettingListUI.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** An app of a module this client has opens that module; an app with only a web address opens it in the web view. */
    @Test
    public void aNativeAppOpensItsModuleAWebAppItsAddress() {
        area.apps.clear();
        // A native app for module 7 with a list address: the expected extras show its type is 12,
        // the type_id in that address.
        area.addNativeApp(511, "视频专区", "", 7, backend.url() + "/VideoB/list?type_id=12", "7");
        String page = backend.url() + "/about.html";
        area.addWebApp(512, "企业网站", "", page);

        CompanyAppUI ui = Robolectric.buildActivity(CompanyAppUI.class, HomeGrid.tap(10)).setup().get();
        GridView grid = (GridView) ui.findViewById(R.id.gv_companyapp_icons);
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 2, 20000));

        grid.getChildAt(0).findViewById(R.id.com_item).performClick();
        Intent module = nextStartedActivity();
        assertEquals(HomePage.class.getName(), module.getComponent().getClassName());
        assertEquals("12", module.getStringExtra("type"));
        assertEquals(backend.url() + "/VideoB/list?type_id=12", module.getStringExtra("interface"));
        assertEquals("视频专区", module.getStringExtra("title"));
        assertEquals(7, module.getIntExtra("module_type", 0));

        grid.getChildAt(1).findViewById(R.id.com_item).performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebViewUIForOnLineModule.class.getName(), web.getComponent().getClassName());
        // A web app's address is not opened as given; it goes through Engine.getUrlWithClientPar
        // with the screen's size, so the test builds the expected URL the same way.
        String url = Engine.getUrlWithClientPar(page, ui.screenWidth, ui.screenHeight);
        assertEquals(url, web.getStringExtra("url"));
        assertEquals("企业网站", web.getStringExtra("title"));
        WebViewUIForOnLineModule browser = Robolectric.buildActivity(WebViewUIForOnLineModule.class, web).setup().get();
        // The web view must load exactly the URL from the intent.
        assertEquals(url, shadowOf((android.webkit.WebView) browser.findViewById(R.id.tt_view_webview)).getLastLoadedUrl());
    }

    /** A web app at a secure address opens it; a row reused for an app with a negative id keeps nothing of the app before. */
    @Test
    public void aSecureAppOpensAndAReusedRowForgetsItsApp() {
        area.apps.clear();
        String page = "https://www.example.com/shop";
        area.addWebApp(521, "安全网站", "", page);
        // The id -1 marks a placeholder app, whose row must show nothing and open nothing.
        area.addWebApp(-1, "占位", "", page);

        CompanyAppUI ui = Robolectric.buildActivity(CompanyAppUI.class, HomeGrid.tap(10)).setup().get();
        GridView grid = (GridView) ui.findViewById(R.id.gv_companyapp_icons);
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 2, 20000));
        grid.getChildAt(0).findViewById(R.id.com_item).performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebViewUIForOnLineModule.class.getName(), web.getComponent().getClassName());
        assertEquals(Engine.getUrlWithClientPar(page, ui.screenWidth, ui.screenHeight), web.getStringExtra("url"));

        // Binding position 1 into row 0's view plays list recycling: the reused view must drop the
        // first app's name, icon and click target.
        grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("", name(grid, 0));
        assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.comapp_icon_img)).getDrawable());
        grid.getChildAt(0).findViewById(R.id.com_item).performClick();
        // A null next activity shows that the placeholder's click started nothing.
        assertNull(shadowOf(ui.getApplication()).getNextStartedActivity());
    }

    private static String name(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.comapp_icon_name)).getText().toString();
    }
}
