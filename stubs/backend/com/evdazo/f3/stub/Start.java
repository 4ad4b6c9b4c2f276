/*
 * The start: the host that runs the app the way a phone would. It starts the stub backend on a local
 * port (system property f3.port, 8090 by default), points the app's ClientConfig at it, launches the
 * app's launcher activity under Robolectric, on a 360x800 dp phone screen, and follows each activity the app starts. For each
 * screen it prints the visible text and writes a PNG (native graphics) under target/screens/. A
 * screen the app opens for a result and then waits on (a help page, say) is left with Back, as a
 * user would; the run ends when the app has been idle on a screen for a while.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.evdazo.f3.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

    private static final long SETTLE_MILLIS = 6000;

    /** A screen on the back stack, and the screen that waits for its result (null when none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Activity caller) {
            this.controller = controller;
            this.caller = caller;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private int screens;

    @Test
    public void run() throws Exception {
        StubBackend backend = new StubBackend(Integer.getInteger("f3.port", 8090));
        ClientConfig.Global_ServerDomain = backend.url();
        ClientConfig.ModuleServer = backend.url();
        System.out.println("stub backend at " + backend.url());
        Host.prepare();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        open(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name), null);

        int maxScreens = Integer.getInteger("f3.screens", 12);
        while (!stack.isEmpty() && screens < maxScreens) {
            Screen top = stack.get(stack.size() - 1);
            Activity activity = top.controller.get();
            Activity[] caller = new Activity[1];
            Intent[] next = new Intent[1];
            boolean moved = Host.waitFor(() -> (next[0] = nextStarted(caller)) != null || activity.isFinishing(),
                    SETTLE_MILLIS);
            if (next[0] != null) {
                open(next[0], caller[0]);
            } else if (activity.isFinishing()) {
                close();
            } else if (!moved && top.caller != null) {
                System.out.println("-- Back on " + activity.getClass().getSimpleName());
                activity.onBackPressed();
            } else {
                break;
            }
        }
        System.out.println("-- the app settled after " + screens + " screen(s)");
        backend.stop();
    }

    /** The next activity the app started; caller[0] is set when a screen started it for a result. */
    private Intent nextStarted(Activity[] caller) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = stack.size() - 1; next != null && i >= 0; i--) {
            ShadowActivity shadow = shadowOf(stack.get(i).controller.get());
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                shadow.getNextStartedActivityForResult();
                caller[0] = stack.get(i).controller.get();
            }
        }
        return next;
    }

    private void open(Intent intent, Activity caller) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-- open " + type.getSimpleName());
        stack.removeIf(screen -> {
            if (screen.controller.get().isFinishing()) {
                screen.controller.pause().stop().destroy();
                return true;
            }
            return false;
        });
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Screen(controller, caller));
        Host.waitFor(() -> false, 1500);
        show(controller.get());
    }

    /** The top screen finished: its result goes to the screen that waits for it; the one below shows again. */
    private void close() throws Exception {
        Screen done = stack.remove(stack.size() - 1);
        done.controller.pause().stop().destroy();
        if (done.caller != null) {
            ShadowActivity finished = shadowOf(done.controller.get());
            shadowOf(done.caller).receiveResult(done.controller.getIntent(), finished.getResultCode(),
                    finished.getResultIntent());
        }
        if (!stack.isEmpty()) {
            Host.waitFor(() -> false, 1000);
            show(stack.get(stack.size() - 1).controller.get());
        }
    }

    private void show(Activity activity) throws Exception {
        screens++;
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== screen " + screens + ": " + activity.getClass().getName());
        System.out.println(text.length() == 0 ? "   (no text)" : text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.toString().trim().length() > 0) {
                text.append("   ").append(s.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
