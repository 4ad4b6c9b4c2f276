/*
 * Robolectric tests for the category catalogue screen. Each test seeds ShopArea or CoreUiArea on
 * the shared backend under its own module type (901, 902 or 903) and opens EcaCategoryUI through
 * the intent the shell builds. It then polls with Host.waitFor until the asynchronous load shows
 * in the views. The first test checks row order, expanding subcategories and the carousel's jump
 * to EcaDetailUI; the second checks the toasts for a category with no children and for an unknown
 * product; the third checks that a reused row does not take an icon loaded for its previous
 * category.
 */
package com.evdazo.f3.android.module.eca;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.CoreUiArea;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShopArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EcaCategoryUITest extends AppTestBase {

    /**
     * Categories, carousel entries and products are seeded under a module type, and each test
     * passes the same number to openCatalogue so the screen asks for that data.
     */
    private final ShopArea shop = backend.area(ShopArea.class);

    /** The catalogue as the shell opens module 9, for the EC's instance moduleType. */
    private static EcaCategoryUI openCatalogue(int moduleType) {
        Application app = RuntimeEnvironment.getApplication();
        // The activity class is taken from entry 9 of the module list rather than named directly,
        // so the test follows whatever screen that entry launches; module_type picks which seeded
        // data the screen requests.
        Intent entry = new Intent().setClassName(app, ModuleController.getModule(app).get(9).getModuleEnter())
                .putExtra("module_type", moduleType).putExtra("title", "商品分类");
        // setup() runs create, start and resume, but the categories are still loading when it
        // returns, so callers poll for them.
        return Robolectric.buildActivity(EcaCategoryUI.class, entry).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCategoriesOpensTheirSubcategoriesAndACarouselProduct() {
        // After the name come the parent id (0 for top level) and an ordering value; 11 and 12 sit
        // under 10, so only the two top-level categories become rows.
        shop.addCategory(901, "10", "服装", 0, 2, "男装女装", "");
        shop.addCategory(901, "20", "数码", 0, 5, "手机电脑", "");
        shop.addCategory(901, "11", "衬衫", 10, 1, "", "");
        shop.addCategory(901, "12", "T恤", 10, 2, "", "");
        shop.addCarousel(901, "http://127.0.0.1:1/tea.png", "P901");
        shop.addCatalogueProduct("P901", "茶具套装", "128.00", "紫砂壶一把、杯四只", "");

        EcaCategoryUI ui = openCatalogue(901);
        ListView list = ui.findViewById(R.id.lv_eca_category);
        Gallery gallery = ui.findViewById(R.id.gallery_eca_carousel);
        // Polls until both the rows and the visible carousel are present, since neither is ready
        // when setup() returns.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2 && gallery.getVisibility() == View.VISIBLE, 20000));
        // The higher ordering value comes first: 数码 (5) is row 0 and 服装 (2) is row 1, so row 1
        // carries 服装's description.
        assertEquals("数码", text(list.getChildAt(0), R.id.category_item_title));
        assertEquals("男装女装", text(list.getChildAt(1), R.id.category_item_descript));

        // Tapping 服装's header expands its child container inside the same row; the second tap
        // below collapses it to GONE.
        list.getChildAt(1).findViewById(R.id.module_eca_category_item_ll).performClick();
        ViewGroup seconds = list.getChildAt(1).findViewById(R.id.module_eca_category_second_ll);
        assertEquals(View.VISIBLE, seconds.getVisibility());
        // Children follow the same ordering: T恤 (2) is placed above 衬衫 (1).
        assertEquals("T恤", ((TextView) seconds.getChildAt(0)).getText().toString());
        assertEquals("衬衫", ((TextView) seconds.getChildAt(1)).getText().toString());
        list.getChildAt(1).findViewById(R.id.module_eca_category_item_ll).performClick();
        assertEquals(View.GONE, seconds.getVisibility());

        // The single carousel entry links to product P901; tapping its image must start
        // EcaDetailUI carrying the same module_type.
        gallery.getSelectedView().findViewById(R.id.imgView).performClick();
        Intent detail = nextStartedActivity();
        assertEquals(EcaDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals(901, detail.getIntExtra("module_type", 0));
        // The detail screen is built from the intent the carousel started, and its name is polled
        // because the product loads after setup().
        EcaDetailUI product = Robolectric.buildActivity(EcaDetailUI.class, detail).setup().get();
        assertTrue(Host.waitFor(() -> text(product.getWindow().getDecorView(), R.id.tv_eca_detail_name).equals("茶具套装"), 20000));
        // The price string 128.00 is shown with a ￥ prefix and otherwise unchanged.
        assertEquals("￥128.00", text(product.getWindow().getDecorView(), R.id.tv_eca_detail_price));
    }

    @Test
    public void aCategoryWithoutSubcategoriesAndAnUnknownProductSaySo() {
        // A single top-level category with no children gives one row, but nothing for its header
        // to expand.
        shop.addCategory(902, "30", "图书", 0, 1, "", "");
        EcaCategoryUI ui = openCatalogue(902);
        ListView list = ui.findViewById(R.id.lv_eca_category);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 20000));
        // With no children, the tap shows a toast instead of expanding the row.
        list.getChildAt(0).findViewById(R.id.module_eca_category_item_ll).performClick();
        assertEquals("该分类下暂无子分类", ShadowToast.getTextOfLatestToast());

        // Opens the detail screen directly with a product id that was never seeded; the screen
        // finishes itself only after its lookup returns, hence the polling.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), EcaDetailUI.class)
                .putExtra("module_type", 902).putExtra("productID", "P-none");
        EcaDetailUI product = Robolectric.buildActivity(EcaDetailUI.class, unknown).setup().get();
        assertTrue(Host.waitFor(product::isFinishing, 20000));
        assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowTheListReusesBeforeItsIconArrivesKeepsItsNewCategorysPicture() throws Exception {
        // A 40×40 PNG is encoded in memory and registered with CoreUiArea, which returns the icon
        // reference placed on the first bean.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        String icon = backend.area(CoreUiArea.class).putIcon("eca-903", png.toByteArray());
        EcaCategoryUI ui = openCatalogue(903);
        ListView list = ui.findViewById(R.id.lv_eca_category);
        // Waiting for the progress bar to hide lets the screen's own loading settle before the
        // test drives a separate adapter.
        assertTrue(Host.waitFor(() -> ui.findViewById(R.id.top_progressbar).getVisibility() == View.GONE, 20000));

        // A separate adapter on the same activity, fed two beans directly; only 家电 has an icon,
        // and 食品's icon is empty.
        EcaCategoryAdapter adapter = new EcaCategoryAdapter(ui, (CallBack) null);
        adapter.setCategoryList(Arrays.asList(new EcaCategoryBean(false, "60", "家电", 0, 2, "", icon),
                new EcaCategoryBean(false, "70", "食品", 0, 1, "", "")));
        // the list hands the row on to the next category before the first one's icon has come
        View row = adapter.getView(0, null, list);
        // Passing the row as convertView for position 1 must reuse that same view, which is the
        // recycling case under test.
        assertSame(row, adapter.getView(1, row, list));
        // then the loader has the picture and has handed it to the looper
        LruCache<String, Bitmap> pictures = ReflectionHelpers.getStaticField(AsyncImageLoader.class, "memoryCache");
        // Both statics are read by reflection: the memory cache holds the decoded bitmap under the
        // icon key with the @128x128 suffix, and the executor's active count shows when the load
        // thread is done.
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(AsyncImageLoader.class, "executor");
        assertTrue(Host.waitFor(() -> pictures.get(icon + "@128x128") != null && loads.getActiveCount() == 0, 20000));
        // Runs the callbacks the loader posted to the main thread, so any late assignment of the
        // bitmap has already happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("食品", text(row, R.id.category_item_title));
        ImageView picture = row.findViewById(R.id.category_item_iv);
        // The row now belongs to 食品, so the bitmap loaded for 家电 must not be the one its ImageView
        // shows.
        assertNotSame(pictures.get(icon + "@128x128"), ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}
