/*
 * Starts WelcomeUI against the stub backend's FrameworkArea and UserCentreArea and checks which
 * screen the launch opens next and what it writes to PreferencesManager. The register type set on
 * FrameworkArea picks the path: with 3 the launch goes to HomeUI, with 1 it goes to LoginUI unless
 * UserCentreArea maps Host.DEVICE_ID to a user, in which case that user is stored and HomeUI
 * opens. The last two tests make the server unreachable or its parameters reply unusable and
 * expect the network-failure alert. The global domain and the reply override are put back in
 * finally blocks.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.FrameworkArea;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeUITest extends AppTestBase {

    /**
     * Reads the same application preferences WelcomeUI writes, so the stored login type and ids
     * can be checked after launch.
     */
    private final PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());

    @Test
    public void registersTheClientAndOpensTheHomeShell() {
        FrameworkArea framework = backend.area(FrameworkArea.class);
        framework.registType = 3;
        // Counting visits before the launch singles out the one visit this launch adds.
        int visits = framework.visits.size();

        Robolectric.buildActivity(WelcomeUI.class).setup();
        Intent next = nextStartedActivity();

        assertEquals(HomeUI.class.getName(), next.getComponent().getClassName());
        assertEquals(visits + 1, framework.visits.size());
        // The registration visit reports the device id in its imei field.
        assertEquals(Host.DEVICE_ID, framework.visits.get(visits).get("imei"));
        assertEquals(3, prefs.getUserLoginType());
        // The stored user id is the one the backend assigned to this device.
        assertEquals(framework.devices.get(Host.DEVICE_ID), prefs.getUserId(""));
        assertEquals("38", prefs.getModuleId(""));
    }

    @Test
    public void forcedLoginWithoutAUserOpensLogin() {
        // Register type 1 with no user tied to the device.
        backend.area(FrameworkArea.class).registType = 1;

        Robolectric.buildActivity(WelcomeUI.class).setup();
        Intent next = nextStartedActivity();

        assertEquals(LoginUI.class.getName(), next.getComponent().getClassName());
        // Both extras default to true here, so false proves the activity set them: login cannot be
        // cancelled and shows no back.
        assertFalse(next.getBooleanExtra("isCancle", true));
        assertFalse(next.getBooleanExtra("showbackextra", true));
    }

    @Test
    public void autoLoginKnowsTheDeviceThatLoggedInBefore() {
        backend.area(FrameworkArea.class).registType = 1;
        UserCentreArea users = backend.area(UserCentreArea.class);
        UserCentreArea.User user = users.addUser("13800000001", "secret");
        // Tying the device to the user lets auto-login find it; the mapping is removed after the
        // checks so later launches see no logged-in device.
        users.devices.put(Host.DEVICE_ID, user.userId);

        Robolectric.buildActivity(WelcomeUI.class).setup();
        Intent next = nextStartedActivity();

        // Auto-login stores the found user's id and phone before opening the home shell.
        assertEquals(user.userId, prefs.getUserNewId());
        assertEquals("13800000001", prefs.getUserNewPhone());
        assertEquals(HomeUI.class.getName(), next.getComponent().getClassName());
        users.devices.remove(Host.DEVICE_ID);
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        String server = ClientConfig.Global_ServerDomain;
        // Points the static global domain at a loopback port so the request fails to connect; the
        // old value is restored in finally.
        ClientConfig.Global_ServerDomain = "http://127.0.0.1:1";
        try {
            WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
            // The failure alert may come well after setup returns, hence the 20-second poll.
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
            assertEquals(welcome.getString(R.string.global_failed_network),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            ClientConfig.Global_ServerDomain = server;
        }
    }

    /** A parameters reply without its info, or not JSON at all, shows the network error too. */
    @Test
    public void anUnusableParametersReplyShowsTheNetworkError() {
        FrameworkArea framework = backend.area(FrameworkArea.class);
        try {
            // Two unusable replies in turn: JSON with a false Result and no info, then text that
            // is not JSON.
            for (String reply : new String[] {"{\"Result\":false,\"Notice\":\"unknown EC\"}", "服务器忙"}) {
                framework.ecParamsReply = reply;
                // Keeping the previous dialog lets the second pass wait for a new alert rather
                // than match the first pass's.
                Object before = ShadowAlertDialog.getLatestAlertDialog();
                WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
                assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 20000));
                assertEquals(welcome.getString(R.string.global_failed_network),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        } finally {
            // Clearing the override gives later tests the backend's normal parameters reply.
            framework.ecParamsReply = null;
        }
    }
}
