package com.evdazo.f3.android;

import android.content.Intent;
import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one in-process stub backend for the whole run, which ClientConfig points
 * at before anything loads Constants, and the host set up as a phone before each test. No test ends
 * while the app's AsyncTasks still run: one left behind would write into the next test's reset state
 * and hold AsyncTask's serial executor, and every later task with it, for the rest of the run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() {
        // One backend serves the whole run. All three servers point at it, so every request the
        // app makes lands there.
        backend = StubBackend.shared();
        ClientConfig.Global_ServerDomain = backend.url();
        ClientConfig.ModuleServer = backend.url();
        ClientConfig.MusicServer = backend.url();
    }

    @Before
    public void prepareHost() throws Exception {
        Host.prepare();
        // Running with -Df3.log=true sends the Robolectric log to stdout.
        if (Boolean.getBoolean("f3.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /**
     * Waits, the main looper running, until the AsyncTasks queued so far have run and the pool is
     * idle. Each test's App installs its CrashHandler as the JVM's default handler; it is cleared,
     * so that the next app (perhaps in another Robolectric sandbox) does not chain to this one.
     */
    @After
    public void awaitBackgroundWork() {
        AtomicBoolean serialDone = new AtomicBoolean();
        // The serial executor runs tasks in order, so this marker runs only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> serialDone.set(true));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The wait is bounded at 60 s, and a failure names the leftover work.
        assertTrue("the app's AsyncTasks still run", Host.waitFor(
                () -> serialDone.get() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 60000));
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The next activity the app starts, waiting while the looper and the backend work; null if none. */
    protected static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent. getNextStartedActivity consumes each intent,
        // so successive calls return successive starts; the result is null after 20 s with none.
        Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return next[0];
    }
}
