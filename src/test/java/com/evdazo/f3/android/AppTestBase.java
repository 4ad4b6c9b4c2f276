package com.evdazo.f3.android;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.StubBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    @Before
    public void prepareHost() throws Exception {
        Host.prepare();
    }
}
