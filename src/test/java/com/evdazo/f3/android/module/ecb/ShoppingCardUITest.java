/*
 * Robolectric tests for the cart screen. The cart is opened the way the product page opens it, and
 * rows are driven through the row and tap helpers. The shown total, the freight text and the order
 * created on submit are checked against ShopArea. In the worked numbers, the total is price times
 * count over the selected rows, plus the largest freight among them.
 */
package com.evdazo.f3.android.module.ecb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShopArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.math.BigDecimal;

import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.login;
import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.open;
import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.openProduct;
import static com.evdazo.f3.android.module.ecb.ShoppingSHowUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingCardUITest extends AppTestBase {

    private final ShopArea shop = backend.area(ShopArea.class);

    /** The cart as the product page's cart icon opens it. */
    static ShoppingCardUI openCart(int productId) {
        // Needs a product the backend knows. The cart icon must start ShoppingCardUI for request
        // 1002, and that intent builds the cart.
        ShoppingSHowUI show = openProduct(productId);
        show.findViewById(R.id.iv_shopshow_card).performClick();
        IntentForResult toCart = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(1002, toCart.requestCode);
        return open(ShoppingCardUI.class, toCart.intent);
    }

    /** A row of the cart list as the list shows it; its buttons act on the cart's current state. */
    static View row(ShoppingCardUI cart, int position, int id) {
        ListView list = cart.findViewById(R.id.category_lv);
        // getView with a null convertView inflates a fresh row bound to the adapter's current
        // data, so it reflects earlier taps rather than the laid-out children.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** A tap on a row's control, and the cart's handler working out the change. */
    static void tap(ShoppingCardUI cart, int position, int id) {
        row(cart, position, id).performClick();
        // Idling the main looper runs the work the click posted, so totals are updated before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void totalsTheCartAsItChangesAndOrdersTheSelectedItems() {
        // Freights 5 and 8 on two items: with both selected only 8 is charged, so 30.5 + 12 + 8 =
        // 50.5.
        shop.addProduct(80301, "毛巾", 30.5).freight = 5;
        shop.addProduct(80302, "牙刷", 12).addProperty(7, "软毛").freight = 8;
        login("13900080301", "80301");
        shop.addToCart("13900080301", 80301, 0);
        shop.addToCart("13900080301", 80302, 7);

        ShoppingCardUI cart = openCart(80301);
        assertTrue(Host.waitFor(() -> text(cart, R.id.tv_sub_money).equals("￥50.5"), 20000));
        assertEquals("（含运费8元）", text(cart, R.id.tv_sub_money_des));

        // Row 0 is 毛巾; one more makes 2 × 30.5 + 12 + 8 = 81.0.
        tap(cart, 0, R.id.btn_shopcard_add);
        assertEquals("￥81.0", text(cart, R.id.tv_sub_money));
        // Deselecting 牙刷 removes its price and its freight: 61 + 5 = 66.0, and the freight text
        // drops to 5.
        tap(cart, 1, R.id.cb_shopcard_select);
        assertEquals("￥66.0", text(cart, R.id.tv_sub_money));
        assertEquals("（含运费5元）", text(cart, R.id.tv_sub_money_des));

        cart.findViewById(R.id.btn_sub_shop).performClick();
        IntentForResult[] toOrder = new IntentForResult[1];
        assertTrue(Host.waitFor(() -> (toOrder[0] = shadowOf(cart).getNextStartedActivityForResult()) != null, 20000));
        assertEquals(EcbOrderDetail.class.getName(), toOrder[0].intent.getComponent().getClassName());
        // The order holds only the selected item, with count 2 and amount 66.00, while the
        // unselected 牙刷 stays in the cart.
        ShopArea.Order order = shop.order(toOrder[0].intent.getStringExtra("orderid_key"));
        assertEquals(1, order.items.size());
        assertEquals(2, order.items.get(0).count);
        assertEquals(new BigDecimal("66.00"), order.amount());
        assertEquals(80302, shop.cart("13900080301").get(0).productId);

        // An OK result from the order screen closes the cart with RESULT_OK as well.
        shadowOf(cart).receiveResult(toOrder[0].intent, Activity.RESULT_OK, new Intent());
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
    }

    @Test
    public void quantitiesStayWithinBoundsAndAnEmptySelectionOffersNoOrder() {
        shop.addProduct(80303, "铅笔", 1.5);
        login("13900080303", "80303");
        shop.addToCart("13900080303", 80303, 0);
        ShoppingCardUI cart = openCart(80303);
        assertTrue(Host.waitFor(() -> text(cart, R.id.tv_sub_money).equals("￥1.5"), 20000));

        // Subtracting at count 1 keeps the count at 1 and the total at 1.5.
        tap(cart, 0, R.id.btn_shopcard_sub);
        assertEquals("1", ((TextView) row(cart, 0, R.id.tv_shopcard_count)).getText().toString());
        assertEquals("￥1.5", text(cart, R.id.tv_sub_money));
        // The 100 taps stop at 99, so 99 × 1.5 = 148.5, and the add button is disabled at the cap.
        for (int i = 0; i < 100; i++) {
            tap(cart, 0, R.id.btn_shopcard_add);
        }
        assertEquals("99", ((TextView) row(cart, 0, R.id.tv_shopcard_count)).getText().toString());
        assertEquals("￥148.5", text(cart, R.id.tv_sub_money));
        assertEquals(false, row(cart, 0, R.id.btn_shopcard_add).isEnabled());

        // With the only row deselected there is nothing to order, so the submit button is hidden.
        tap(cart, 0, R.id.cb_shopcard_select);
        assertEquals(View.GONE, cart.findViewById(R.id.btn_sub_shop).getVisibility());
    }

    @Test
    public void anEmptyCartSaysSo() {
        shop.addProduct(80304, "橡皮", 2);
        login("13900080304", "80304");
        // Nothing was added to this user's cart, so the empty text shows in place of the submit
        // bar.
        ShoppingCardUI cart = openCart(80304);
        assertTrue(Host.waitFor(() -> cart.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, cart.findViewById(R.id.rl_sub).getVisibility());
    }
}
