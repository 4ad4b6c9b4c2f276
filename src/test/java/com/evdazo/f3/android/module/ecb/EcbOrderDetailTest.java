/*
 * Robolectric tests for the order screen reached from the cart. orderFromCart logs a user in,
 * fills the ShopArea cart, submits it through ShoppingCardUI and opens EcbOrderDetail from the
 * intent the cart starts. Each test then picks an address, a payment way or points and submits
 * again. Results from the screens the order starts are handed back with receiveResult, because
 * Robolectric only records started activities and does not run them. The tests check both the
 * views and the order record in ShopArea, and their amounts show how freight and points combine
 * into the sum due.
 */
package com.evdazo.f3.android.module.ecb;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.ui.WebViewUIForOnLineModule;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShopArea;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.login;
import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.open;
import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EcbOrderDetailTest extends AppTestBase {

    private final ShopArea shop = backend.area(ShopArea.class);

    /** The order screen as the cart opens it once the user's cart (these products) is submitted. */
    private EcbOrderDetail orderFromCart(String msisdn, int... productIds) {
        login(msisdn, "u" + msisdn);
        for (int id : productIds) {
            // The last argument is the property id; 0 is used because these products have no
            // properties added.
            shop.addToCart(msisdn, id, 0);
        }
        ShoppingCardUI cart = open(ShoppingCardUI.class, new Intent(RuntimeEnvironment.getApplication(), ShoppingCardUI.class));
        // The submit bar is polled before clicking so that the click acts on the loaded cart.
        assertTrue(Host.waitFor(() -> cart.findViewById(R.id.rl_sub).getVisibility() == View.VISIBLE, 20000));
        cart.findViewById(R.id.btn_sub_shop).performClick();
        IntentForResult[] toOrder = new IntentForResult[1];
        // getNextStartedActivityForResult removes the intent it returns, so the lambda keeps it in
        // a one-element array instead of calling again after the wait.
        assertTrue(Host.waitFor(() -> (toOrder[0] = shadowOf(cart).getNextStartedActivityForResult()) != null, 20000));
        EcbOrderDetail order = open(EcbOrderDetail.class, toOrder[0].intent);
        ListView goods = order.findViewById(R.id.goodsDetailListView);
        // The screen is ready when there is one goods row per product id and a non-empty total;
        // both fill in after setup().
        assertTrue(Host.waitFor(() -> goods.getAdapter().getCount() == productIds.length
                && text(order, R.id.tv_sub_money).length() > 0, 20000));
        return order;
    }

    private static String orderId(EcbOrderDetail order) {
        // The order id the cart placed in the intent is the key for reading the order back from
        // ShopArea.
        return order.getIntent().getStringExtra("orderid_key");
    }

    private static IntentForResult submit(EcbOrderDetail order) {
        // Clicks submit and returns the next activity started for a result, polling and keeping
        // the intent for the same reason as orderFromCart.
        order.findViewById(R.id.btn_sub_shop).performClick();
        IntentForResult[] next = new IntentForResult[1];
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(order).getNextStartedActivityForResult()) != null, 20000));
        return next[0];
    }

    @Test
    public void takesTheAddressTheUserGivesAndPaysOnDelivery() throws Exception {
        // Price 88 with no freight set gives a total of ￥88.00, and the description shows (包邮).
        shop.addProduct(80401, "茶叶", 88);
        EcbOrderDetail order = orderFromCart("13900080401", 80401);
        assertEquals("￥88.00", text(order, R.id.tv_sub_money));
        assertEquals("(包邮)", text(order, R.id.tv_sub_money_des));
        // A user with no stored address sees the noAddress row, which opens EcbAddAddress under
        // REQUEST_UPDATE_ADDRESS.
        assertTrue(Host.waitFor(() -> order.findViewById(R.id.noAddress).getVisibility() == View.VISIBLE, 20000));

        order.findViewById(R.id.noAddress).performClick();
        IntentForResult toAddress = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(EcbOrderDetail.REQUEST_UPDATE_ADDRESS, toAddress.requestCode);
        EcbAddAddress form = open(EcbAddAddress.class, toAddress.intent);
        ((EditText) form.findViewById(R.id.et_address_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_address_mobile)).setText("13900080401");
        ((EditText) form.findViewById(R.id.et_address_address)).setText("北京市海淀区1号");
        form.findViewById(R.id.btn_address_save).performClick();
        assertTrue(Host.waitFor(form::isFinishing, 20000));
        // Saving writes the address to ShopArea before the form finishes.
        assertEquals("北京市海淀区1号", shop.addresses("13900080401").get(0).address);
        // The form's result is handed back to the order screen, which then shows the saved
        // address.
        shadowOf(order).receiveResult(toAddress.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("北京市海淀区1号", text(order, R.id.receiveAddress));

        // ll_check_hdfk selects the payment that leaves the order in COD status. Submitting goes
        // straight to PayResultUI with payresult 0; the default of 1 tells an absent extra apart.
        order.findViewById(R.id.ll_check_hdfk).performClick();
        IntentForResult toResult = submit(order);
        assertEquals(PayResultUI.class.getName(), toResult.intent.getComponent().getClassName());
        assertEquals(0, toResult.intent.getIntExtra("payresult", 1));
        ShopArea.Order o = shop.order(orderId(order));
        assertEquals(ShopArea.COD, o.status);
        assertEquals("张三", o.address.name);

        PayResultUI result = open(PayResultUI.class, toResult.intent);
        assertEquals("订单提交成功", text(result, R.id.tv_pay_result));
        result.findViewById(R.id.btn_pay_result_ok).performClick();
        // Confirming on the result screen and returning its result makes the order screen finish
        // with RESULT_OK.
        shadowOf(order).receiveResult(toResult.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    @Test
    public void paysOnTheWebPageAndClosesWhenThePageReportsPayment() throws Exception {
        // A price of 45 plus freight 6 gives ￥51.00, and the description names the 6.
        shop.addProduct(80402, "咖啡", 45).freight = 6;
        // An address stored beforehand is filled in without going through the form.
        shop.addAddress("13900080402", "李四", "13900080402", "上海市1号");
        EcbOrderDetail order = orderFromCart("13900080402", 80402);
        assertEquals("￥51.00", text(order, R.id.tv_sub_money));
        assertEquals("(含6元邮费)", text(order, R.id.tv_sub_money_des));
        assertTrue(Host.waitFor(() -> text(order, R.id.receiveAddress).equals("上海市1号"), 20000));

        // The first submission picks ll_check_ylzf, and only its intent's title and url are
        // checked; the same order is then submitted again with ll_check_zfb.
        order.findViewById(R.id.ll_check_ylzf).performClick();
        IntentForResult bank = submit(order);
        assertEquals("银联支付", bank.intent.getStringExtra("title"));
        assertTrue(bank.intent.getStringExtra("url").contains("Order.html?paysource=app&orderid=" + orderId(order)));

        order.findViewById(R.id.ll_check_zfb).performClick();
        IntentForResult alipay = submit(order);
        assertEquals(WebViewUIForOnLineModule.class.getName(), alipay.intent.getComponent().getClassName());
        assertEquals("支付宝", alipay.intent.getStringExtra("title"));
        String url = alipay.intent.getStringExtra("url");
        WebViewUIForOnLineModule page = open(WebViewUIForOnLineModule.class, alipay.intent);
        // The web view must load exactly the url passed in the intent.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.tt_view_webview)).getLastLoadedUrl());

        // the user follows the page's pay link, and the page reports the payment to the order screen
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(url));
        // The first href in the page is resolved against backend.url(), and fetching it is what
        // moves the order to PAID in ShopArea.
        assertTrue(link.find());
        assertTrue(fetch(backend.url() + link.group(1)).contains("付款成功"));
        assertEquals(ShopArea.PAID, shop.order(orderId(order)).status);
        // Back finishes the page, and passing its result to the order screen closes that screen
        // with RESULT_OK.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        shadowOf(order).receiveResult(alipay.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8; try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void enoughPointsPayTheWholeOrder() {
        shop.addProduct(80403, "积分兑换杯", 50).jifen = true;
        shop.addAddress("13900080403", "王五", "13900080403", "广州市1号");
        shop.setPoints("13900080403", 8000);
        EcbOrderDetail order = orderFromCart("13900080403", 80403);
        // 8000 points offer ￥50.0, the whole price. The later wait for 3000 left shows that 5000
        // were spent, which is 100 points per yuan.
        assertTrue(Host.waitFor(() -> text(order, R.id.jifenPay_txt).equals("可用8000积分，可抵￥50.0")
                && text(order, R.id.receiveAddress).equals("广州市1号"), 20000));

        // With the switch on, the sum due drops to ￥0.0, and submitting with nothing due still
        // leads to PayResultUI with payresult 0.
        order.findViewById(R.id.jifenpay_switchBtn).performClick();
        assertEquals("￥0.0", text(order, R.id.tv_sub_money));
        IntentForResult toResult = submit(order);
        assertEquals(PayResultUI.class.getName(), toResult.intent.getComponent().getClassName());
        assertEquals(0, toResult.intent.getIntExtra("payresult", 1));
        // The balance is polled because the deduction may land after the result screen has
        // started.
        assertTrue(Host.waitFor(() -> shop.points("13900080403") == 3000, 20000));
        assertEquals(ShopArea.PAID, shop.order(orderId(order)).status);
    }

    @Test
    public void tooFewPointsPayOnlyPartAndNoPointsCannotBeUsed() {
        shop.addProduct(80404, "积分兑换壶", 50).jifen = true;
        shop.addAddress("13900080404", "赵六", "13900080404", "深圳市1号");
        shop.setPoints("13900080404", 2000);
        EcbOrderDetail order = orderFromCart("13900080404", 80404);
        // 2000 points cover ￥20.0 of the 50, leaving ￥30.0 due.
        assertTrue(Host.waitFor(() -> text(order, R.id.jifenPay_txt).equals("可用2000积分，可抵￥20.0")
                && text(order, R.id.receiveAddress).equals("深圳市1号"), 20000));

        order.findViewById(R.id.jifenpay_switchBtn).performClick();
        assertEquals("￥30.0", text(order, R.id.tv_sub_money));
        // The rest is paid on delivery: the order stays COD with due() of 30.00, while all 2000
        // points are spent.
        order.findViewById(R.id.ll_check_hdfk).performClick();
        IntentForResult toResult = submit(order);
        assertEquals(0, toResult.intent.getIntExtra("payresult", 1));
        ShopArea.Order o = shop.order(orderId(order));
        assertTrue(Host.waitFor(() -> shop.points("13900080404") == 0, 20000));
        assertEquals(ShopArea.COD, o.status);
        assertEquals(new BigDecimal("30.00"), o.due());

        shop.addProduct(80405, "积分兑换盘", 50).jifen = true;
        // This user's points were never set, so the screen shows the
        // module_ecb_shoppingcard_jifen_unvalible text, hides the points layout and disables the
        // switch.
        EcbOrderDetail none = orderFromCart("13900080405", 80405);
        assertTrue(Host.waitFor(() -> text(none, R.id.jifenPay_txt).equals(none.getString(R.string.module_ecb_shoppingcard_jifen_unvalible))
                && none.findViewById(R.id.pay_jifenhuangouLayout).getVisibility() == View.GONE, 20000));
        assertFalse(none.findViewById(R.id.jifenpay_switchBtn).isEnabled());
    }
}
