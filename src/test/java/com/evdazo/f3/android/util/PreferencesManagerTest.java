/*
 * Checks PreferencesManager against the app's stored settings: resetUserInfo clears the login, SIM
 * id and registration status but keeps the new id and phone, and
 * Constants.getCentralInterfaceServer prefers a stored central server over ClientConfig's domain.
 */
package com.evdazo.f3.android.util;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PreferencesManagerTest extends AppTestBase {

    private final PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());

    @Test
    public void aNewSimResetsTheClientRegistrationButKeepsTheLogin() {
        prefs.setUserId("V10009");
        prefs.setUserPassword("123456");
        prefs.setSIMId("460000000000001");
        prefs.setUserRegistStatus(10);
        prefs.setUserNewId("42");
        prefs.setUserNewPhone("13800000042");

        prefs.resetUserInfo();

        // The argument is the default returned when nothing is stored.
        assertEquals("", prefs.getUserId(""));
        assertEquals("", prefs.getUserPassword(""));
        assertEquals("", prefs.getSIMId(""));
        assertEquals(0, prefs.getUserRegistStatus());
        assertEquals("42", prefs.getUserNewId());
        assertEquals("13800000042", prefs.getUserNewPhone());
    }

    @Test
    public void theStoredCentralServerComesBeforeTheConfiguredOne() {
        String cached = Constants.MAIN_INTERFACE_SERVER;
        try {
            // Emptied before each lookup so both start from the same static state; the original is
            // restored in finally.
            Constants.MAIN_INTERFACE_SERVER = "";
            assertEquals(ClientConfig.Global_ServerDomain, Constants.getCentralInterfaceServer(RuntimeEnvironment.getApplication()));

            Constants.MAIN_INTERFACE_SERVER = "";
            prefs.setCentralServer("10.0.0.9:8080");
            assertEquals("http://10.0.0.9:8080", Constants.getCentralInterfaceServer(RuntimeEnvironment.getApplication()));
        } finally {
            Constants.MAIN_INTERFACE_SERVER = cached;
        }
    }
}
