/*
 * Robolectric tests for the product page and the screens it starts: the selection screen and cart
 * message, buy-now ordering, the detail web page, consulting, the phone call and the login
 * redirect. The static helpers login, text, openProduct and open are also imported by the cart and
 * order tests, so changing them affects those tests too. Each test seeds a product in ShopArea,
 * opens ShoppingSHowUI with its id and waits for the name to appear. It then follows one path,
 * handing results back with receiveResult.
 */
package com.evdazo.f3.android.module.ecb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShopArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingSHowUITest extends AppTestBase {

    private final ShopArea shop = backend.area(ShopArea.class);

    /** A logged-in user as the app keeps one: the msisdn the shop knows and the personal centre's id. */
    static void login(String msisdn, String userId) {
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        // Both ids go into the app's preferences; orders record the second one as userId, as
        // buyNow checks with 80202.
        prefs.setUserId(msisdn);
        prefs.setUserNewId(userId);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The product page as the search list and the cart open it. */
    static ShoppingSHowUI openProduct(int productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingSHowUI.class).putExtra("productid", productId);
        // setup() returns once the page is resumed; product data arrives later, so tests poll for
        // the name.
        return Robolectric.buildActivity(ShoppingSHowUI.class, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void showsTheProductAndPutsTheChosenPropertyInTheCart() {
        ShopArea.Product p = shop.addProduct(80201, "纯棉T恤", 59.9).addProperty(1, "红色").addProperty(2, "蓝色")
                .addBanner("http://127.0.0.1:1/a.png").addBanner("http://127.0.0.1:1/b.png");
        p.primePrice = new BigDecimal("79.00");
        p.salesLabel = "限时促销";
        p.discount = 8;
        p.jifen = true;
        p.freight = 10;
        login("13900080201", "80201");

        ShoppingSHowUI show = openProduct(80201);
        // Two banners are added, and the indicator's visibility is polled together with the name
        // before anything is checked.
        assertTrue(Host.waitFor(() -> text(show, R.id.tv_shop_show_des).equals("纯棉T恤")
                && show.findViewById(R.id.indicator).getVisibility() == View.VISIBLE, 20000));
        assertEquals("￥59.9", text(show, R.id.tv_shop_show_price));
        // primePrice 79.00 is shown with one decimal, and the sales label is padded with three
        // spaces on each side around the discount 8.
        assertEquals("原价：￥79.0", text(show, R.id.tv_shop_show_originalprice));
        assertEquals("   限时促销(8折)   ", text(show, R.id.btn_xscx));
        assertEquals(View.VISIBLE, show.findViewById(R.id.btn_jfhg).getVisibility());
        assertEquals("运费：￥10", text(show, R.id.tv_shop_show_yf));

        show.findViewById(R.id.ll_shopshow_gotocard).performClick();
        IntentForResult toSelect = shadowOf(show).getNextStartedActivityForResult();
        // ll_shopshow_gotocard starts the selection with code 0; the buy-now path is checked by
        // its request code 1002 instead.
        assertEquals(0, toSelect.intent.getIntExtra("code", -1));
        ShoppingSelectUI select = open(ShoppingSelectUI.class, toSelect.intent);
        assertTrue(Host.waitFor(() -> select.findViewById(R.id.btn_select_ok).isEnabled(), 20000));
        ((RadioGroup) select.findViewById(R.id.rg_select_property)).getChildAt(1).performClick();
        // Child 1 of the radio group is the second property, so the cart item gets property id 2.
        select.findViewById(R.id.btn_select_ok).performClick();
        assertTrue(Host.waitFor(select::isFinishing, 20000));

        assertEquals(1, shop.cart("13900080201").size());
        assertEquals(2, shop.cart("13900080201").get(0).propertyId);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Handing back the OK result makes the product page show its message dialog.
        shadowOf(show).receiveResult(toSelect.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Dialog msg = ShadowDialog.getLatestDialog();
        assertEquals("已成功加入购物车", ((TextView) msg.findViewById(R.id.framework_message_tv)).getText().toString());
    }

    @Test
    public void buyNowOrdersTheChosenCountAndOpensTheOrder() {
        shop.addProduct(80202, "台灯", 35);
        login("13900080202", "80202");
        ShoppingSHowUI show = openProduct(80202);
        assertTrue(Host.waitFor(() -> text(show, R.id.tv_shop_show_des).equals("台灯"), 20000));

        show.findViewById(R.id.ll_shopshow_buynow).performClick();
        IntentForResult toSelect = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(1002, toSelect.requestCode);
        ShoppingSelectUI select = open(ShoppingSelectUI.class, toSelect.intent);
        assertTrue(Host.waitFor(() -> select.findViewById(R.id.btn_select_ok).isEnabled(), 20000));
        // The count starts at 1, so two taps order 3, and 3 × 35 = 105.00.
        select.findViewById(R.id.btn_select_add).performClick();
        select.findViewById(R.id.btn_select_add).performClick();
        select.findViewById(R.id.btn_select_ok).performClick();

        IntentForResult[] toOrder = new IntentForResult[1];
        assertTrue(Host.waitFor(() -> (toOrder[0] = shadowOf(select).getNextStartedActivityForResult()) != null, 20000));
        assertEquals(EcbOrderDetail.class.getName(), toOrder[0].intent.getComponent().getClassName());
        ShopArea.Order order = shop.order(toOrder[0].intent.getStringExtra("orderid_key"));
        assertEquals(3, order.items.get(0).count);
        assertEquals("80202", order.userId);
        assertEquals(new BigDecimal("105.00"), order.amount());

        // a paid order closes the choice and the product page with it
        shadowOf(select).receiveResult(toOrder[0].intent, Activity.RESULT_OK, new Intent());
        assertTrue(select.isFinishing());
        // The selection's OK result finishes the product page too.
        shadowOf(show).receiveResult(toSelect.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(show.isFinishing());
    }

    @Test
    public void detailsConsultingAndTheShopsPhoneOpenForTheProduct() {
        shop.addProduct(80203, "电饭煲", 199).phone = "4000080203";
        shop.addConsultation(80203, "139****0001", "有几种颜色？", "白色一种");
        login("13900080203", "80203");
        ShoppingSHowUI show = openProduct(80203);
        assertTrue(Host.waitFor(() -> text(show, R.id.tv_shop_show_des).equals("电饭煲"), 20000));

        show.findViewById(R.id.rl_shopshow_detail).performClick();
        ShoppingDetailUI detail = open(ShoppingDetailUI.class, shadowOf(show).getNextStartedActivity());
        String page = shadowOf((WebView) detail.findViewById(R.id.wv_shop_detail)).getLastLoadedUrl();
        // The detail page loads from backend.url() with the product id; the message argument
        // prints the actual url if the check fails.
        assertTrue(page, page.startsWith(backend.url() + "/EComB/ashx/GetProductinfoByID.ashx?productid=80203"));

        show.findViewById(R.id.rl_shopshow_online).performClick();
        ShoppingCounslingUI consulting = open(ShoppingCounslingUI.class, shadowOf(show).getNextStartedActivity());
        ListView list = consulting.findViewById(R.id.lv_counsling);
        // The list starts with the one seeded consultation; sending adds the user's question as
        // the second entry in ShopArea.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 20000));
        ((EditText) consulting.findViewById(R.id.et_counsling)).setText("保修多久？");
        consulting.findViewById(R.id.btn_counsling_send).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2, 20000));
        assertEquals("保修多久？", shop.consultations.get(80203).get(1).content);

        show.findViewById(R.id.rl_shopshow_tel).performClick();
        // Confirming the dialog starts a tel: intent for the product's phone and also finishes the
        // product page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStartedActivity();
        assertEquals("tel:4000080203", call.getDataString());
        assertTrue(show.isFinishing());
    }

    @Test
    public void anUnknownProductSaysSoAndAGuestIsSentToLogIn() {
        // Without a productid extra the page shows its toast and finishes during setup, so no
        // polling is needed; an unknown id on the selection screen is rejected only after its
        // lookup.
        ShoppingSHowUI none = open(ShoppingSHowUI.class, new Intent(RuntimeEnvironment.getApplication(), ShoppingSHowUI.class));
        assertEquals("未找到改商品", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ShoppingSelectUI.class).putExtra("productid", 80299);
        ShoppingSelectUI select = open(ShoppingSelectUI.class, unknown);
        assertTrue(Host.waitFor(select::isFinishing, 20000));
        assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());

        shop.addProduct(80204, "雨伞", 25);
        ShoppingSHowUI show = openProduct(80204);
        assertTrue(Host.waitFor(() -> text(show, R.id.tv_shop_show_des).equals("雨伞"), 20000));
        // This test never calls login, so adding to the cart sends the user to LoginUI.
        show.findViewById(R.id.ll_shopshow_gotocard).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePhoneRowWaitsForTheProductAndLeavingTheScreenStopsTheBanner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingSHowUI.class).putExtra("productid", 80298);
        ActivityController<ShoppingSHowUI> screen = Robolectric.buildActivity(ShoppingSHowUI.class, intent).setup();
        ShoppingSHowUI show = screen.get();
        // Product 80298 was never seeded; tapping the phone row before any product data arrives
        // shows no dialog.
        show.findViewById(R.id.rl_shopshow_tel).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Destroying the screen must end the banner thread; join waits at most 5000 ms before the
        // check.
        screen.pause().stop().destroy();
        show.threadAutoRun.join(5000);
        assertFalse(show.threadAutoRun.isAlive());
    }
}
