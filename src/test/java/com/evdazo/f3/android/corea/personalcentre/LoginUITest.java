/*
 * Covers LoginUI against the stub user store: logging in from a screen that required a login,
 * logging in as the welcome screen opens it, refused attempts, and the two links to ResigerUI. A
 * successful login is checked in three places: the user stored in preferences, the device binding
 * in the stub backend, and the screen started next.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginUITest extends PcTestBase {

    /**
     * Fills in both fields and presses login; each caller checks the outcome itself.
     */
    private static void logIn(LoginUI login, String phone, String password) {
        type(login, R.id.nameEdt, phone);
        type(login, R.id.psdEdt, password);
        click(login, R.id.loginBtn);
    }

    /** Opened by BaseFragmentActivity.isLogin(ctx, what, className) for a logged-out user: log in, then on to that screen. */
    @Test
    public void loginStoresTheUserAndOpensTheScreenThatAskedForIt() {
        UserCentreArea.User user = users().addUser("13900000101", "secret101");
        CentreUI shell = open(CentreUI.class, new Intent(app, CentreUI.class));
        // For a logged-out user isLogin returns false and starts LoginUI. The 2 and the class name
        // it gets lead, after the login, to CentreUI being started.
        assertFalse(shell.isLogin(shell, 2, CentreUI.class.getName()));
        LoginUI login = open(LoginUI.class, next(LoginUI.class));

        logIn(login, "13900000101", "secret101");
        next(CentreUI.class);
        assertEquals(user.userId, prefs.getUserNewId());
        assertEquals("13900000101", prefs.getUserNewPhone());
        assertEquals("secret101", prefs.getUserNewPassword());
        // The backend now binds this device to the user, which PcTestBase's @After clears again.
        assertEquals(user.userId, users().devices.get(Host.DEVICE_ID));
        assertTrue(login.isFinishing());
    }

    /** As WelcomeUI opens it for a forced login (isCancle, no back): skip and login both go to the home module. */
    @Test
    public void fromTheWelcomeScreenSkipAndLoginGoToTheHomeModule() {
        UserCentreArea.User user = users().addUser("13900000102", "secret102");
        int loginType = Constants.loginType;
        // The static loginType is saved and restored around the test so other tests keep their
        // value.
        Constants.loginType = 2;
        try {
            Intent fromWelcome = new Intent(app, LoginUI.class).putExtra("BName", " 取消").putExtra("flag", false)
                    .putExtra("isCancle", false).putExtra("showbackextra", false);
            LoginUI login = open(LoginUI.class, fromWelcome);
            click(login, R.id.skipBtn);
            next(HomeUI.class);

            // The same welcome intent opens a fresh LoginUI for the login path, because skip was
            // already tried on the first one.
            logIn(open(LoginUI.class, fromWelcome), "13900000102", "secret102");
            next(HomeUI.class);
            assertEquals(user.userId, prefs.getUserNewId());
        } finally {
            Constants.loginType = loginType;
        }
    }

    /** A wrong password or a malformed phone number logs nobody in; the two links open the captcha screen. */
    @Test
    public void wrongPasswordAndBadNumberAreRefused() {
        users().addUser("13900000103", "secret103");
        CentreUI shell = open(CentreUI.class, new Intent(app, CentreUI.class));
        // The one-argument isLogin also starts LoginUI when nobody is logged in.
        assertFalse(shell.isLogin(shell));
        LoginUI login = open(LoginUI.class, next(LoginUI.class));

        logIn(login, "13900000103", "wrong");
        waitForToast("密码错误");
        // An empty stored id shows that the wrong password stored no user.
        assertEquals("", prefs.getUserNewId());
        // "1390000" has seven digits. The refusal appears as a message dialog, and the check below
        // shows that no screen was started.
        logIn(login, "1390000", "secret103");
        assertEquals("手机号不正确", shownMessage());
        assertNull(shadowOf(app).getNextStartedActivity());

        click(login, R.id.getPassword);
        Intent find = next(ResigerUI.class);
        assertEquals("找回密码", find.getStringExtra("title_extrs"));
        // Find password is started with opertype 2; register uses 1, as the next check shows.
        assertEquals(2, find.getIntExtra("opertype_extras", 0));
        click(login, R.id.newUser);
        assertEquals(1, next(ResigerUI.class).getIntExtra("opertype_extras", 0));
    }
}
