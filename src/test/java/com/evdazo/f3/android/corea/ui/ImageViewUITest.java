/*
 * Tests ImageViewUI as Engine.viewImage starts it. A plain Activity is built only to make that
 * call, and the intent it starts then builds the viewer. The stub serves a 41×31 PNG. The test
 * checks that the shown bitmap is that picture and that the cache file holds the exact served
 * bytes. It also checks one zoom-in step, the share chooser wrapping an ACTION_SEND of the file,
 * and the save toast naming the path.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.CoreUiArea;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageViewUITest extends AppTestBase {

    /** Engine.viewImage (as the circle's comments call it): download, show, zoom, share, save. */
    @Test
    public void downloadsZoomsAndSharesTheImage() throws Exception {
        byte[] png = Pictures.png(41, 31);
        String url = backend.area(CoreUiArea.class).putIcon("view-a", png);
        // The path handed to viewImage is where the viewer writes the downloaded picture; share
        // and save both use this file.
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "view-a.png");

        ImageViewUI ui = open(url, path);
        ImageView img = (ImageView) ui.findViewById(R.id.imageview_img);
        assertTrue(Host.waitFor(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 41, 20000));
        // A byte-for-byte match shows the download is stored unchanged.
        assertArrayEquals(png, Files.readAllBytes(path.toPath()));

        float before = scaleOf(img);
        ((ZoomControls) ui.findViewById(R.id.img_zoom)).getChildAt(1).performClick();
        // Child 1 of ZoomControls is its zoom-in button; one press multiplies the matrix scale by
        // 1.125, so a scale of 1.0 becomes 1.125.
        assertEquals(before * 1.125f, scaleOf(img), 0.0001f);

        ui.findViewById(R.id.imageview_btnshare).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the saved cache file itself.
        assertEquals(Uri.fromFile(path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ui.findViewById(R.id.imageview_btnsave).performClick();
        // Saving does not copy anywhere new; the toast names the same cache path.
        assertEquals("图片已保存至:" + path.getPath(), ShadowToast.getTextOfLatestToast());
    }

    private static ImageViewUI open(String url, File path) {
        Engine.viewImage(Robolectric.buildActivity(Activity.class).setup().get(), url, path.getPath());
        return Robolectric.buildActivity(ImageViewUI.class, nextStartedActivity()).setup().get();
    }

    /**
     * Reads the X scale from the image's 3×3 matrix, which the zoom controls change.
     */
    private static float scaleOf(ImageView img) {
        float[] values = new float[9];
        img.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
