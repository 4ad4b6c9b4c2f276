/*
 * Drives the shop's search screen under Robolectric against the ShopArea stub backend by typing
 * words into the search field and watching the result list fill in. Each test opens the screen
 * through openShop, using the same intent the shell builds for module 8. Results arrive off the
 * main thread, so every check waits on Host.waitFor. The tests cover paging with a load-more
 * footer, opening a product, empty and blank searches, and two searches that overlap while the
 * stub holds them on a semaphore.
 */
package com.evdazo.f3.android.module.ecb;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShopArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShoppingSearchUITest extends AppTestBase {

    /** The shop as the shell opens module 8: its entry class, with the grid item's module_type and title. */
    static ShoppingSearchUI openShop() {
        Application app = RuntimeEnvironment.getApplication();
        // The entry class name is looked up in the module list, so the screen starts as the entry
        // registered for module 8.
        Intent entry = new Intent().setClassName(app, ModuleController.getModule(app).get(8).getModuleEnter())
                .putExtra("module_type", 8).putExtra("title", "商城");
        // setup() runs the activity through create, start and resume, so its views exist when the
        // caller looks them up.
        return Robolectric.buildActivity(ShoppingSearchUI.class, entry).setup().get();
    }

    @Test
    public void searchesByWordPageByPageAndOpensAProduct() {
        ShopArea shop = backend.area(ShopArea.class);
        // Eight products, with ids 80101 to 80108 and names numbered 1 to 8, are enough to need a
        // second page.
        for (int i = 1; i <= 8; i++) {
            shop.addProduct(80100 + i, "保温杯" + i + "号", 20 + i);
        }
        ShoppingSearchUI ui = openShop();
        ListView list = ui.findViewById(R.id.lv_shop_search);
        View more = ui.findViewById(R.id.list_footer_content);

        ((TextView) ui.findViewById(R.id.searchtext)).setText("保温杯");
        // The first page holds six of the eight matches, and the adapter reports one entry more
        // than the products it lists, hence 6 + 1.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 6 + 1, 20000));
        assertEquals(View.VISIBLE, more.getVisibility());

        // The footer loads the remaining two, giving 8 + 1, and then hides because nothing is
        // left.
        more.performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 8 + 1, 20000));
        assertEquals(View.GONE, more.getVisibility());
        // Position 7 is the eighth product, so its name ends in 8 and its id, 80108, is what the
        // detail screen must receive.
        View row = list.getAdapter().getView(7, null, list);
        assertEquals("保温杯8号", ((TextView) row.findViewById(R.id.tv_search_name)).getText().toString());

        row.performClick();
        Intent show = nextStartedActivity();
        assertEquals(ShoppingSHowUI.class.getName(), show.getComponent().getClassName());
        assertEquals(80108, show.getIntExtra("productid", 0));
    }

    @Test
    public void aWordNothingMatchesShowsNoContentAndBlankTextSendsNothing() {
        ShoppingSearchUI ui = openShop();
        View noContent = ui.findViewById(R.id.tv_no_content);
        TextView word = ui.findViewById(R.id.searchtext);

        // A word that matches no product makes the no-content view visible once the empty answer
        // arrives.
        word.setText("没有这种商品");
        assertTrue(Host.waitFor(() -> noContent.getVisibility() == View.VISIBLE, 20000));

        // Text made only of spaces is refused with a toast.
        word.setText("   ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWordTypedOnBeforeTheFirstResultsArriveShowsOnlyItsOwnResults() {
        ShopArea shop = backend.area(ShopArea.class);
        shop.addProduct(80111, "暖手宝1号", 30);
        shop.addProduct(80112, "暖手宝2号", 30);
        // A fair semaphore with no permits holds each search the stub makes and hands out permits
        // in arrival order, so the first word typed is answered first.
        Semaphore gate = shop.searchGate = new Semaphore(0, true);
        try {
            ShoppingSearchUI ui = openShop();
            ListView list = ui.findViewById(R.id.lv_shop_search);
            TextView word = ui.findViewById(R.id.searchtext);
            word.setText("暖手宝");
            // The queue length counts the searches being held: one after the first word, and two
            // once the longer word is typed.
            assertTrue(Host.waitFor(() -> gate.getQueueLength() == 1, 20000));
            word.setText("暖手宝2");
            assertTrue(Host.waitFor(() -> gate.getQueueLength() == 2, 20000));
            // One permit answers the first word, which matches both products, giving 2 + 1.
            gate.release();
            assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2 + 1, 20000));
            // The second permit answers the longer word, which matches one product, giving 1 + 1,
            // so the later word's results replace the earlier ones.
            gate.release();
            assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 + 1, 20000));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("暖手宝2号", ((TextView) row.findViewById(R.id.tv_search_name)).getText().toString());
        } finally {
            // Clearing the gate and releasing two permits frees any search still held, so a failed
            // assertion does not leave stub threads blocked for later tests.
            shop.searchGate = null;
            gate.release(2);
        }
    }
}
