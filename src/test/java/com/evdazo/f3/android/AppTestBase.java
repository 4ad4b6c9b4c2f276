package com.evdazo.f3.android;

import android.content.Intent;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.StubBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one in-process stub backend for the whole run, which ClientConfig points
 * at before anything loads Constants, and the host set up as a phone before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StubBackend.shared();
        ClientConfig.Global_ServerDomain = backend.url();
        ClientConfig.ModuleServer = backend.url();
        ClientConfig.MusicServer = backend.url();
    }

    @Before
    public void prepareHost() throws Exception {
        Host.prepare();
        if (Boolean.getBoolean("f3.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** The next activity the app starts, waiting while the looper and the backend work; null if none. */
    protected static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return next[0];
    }
}
