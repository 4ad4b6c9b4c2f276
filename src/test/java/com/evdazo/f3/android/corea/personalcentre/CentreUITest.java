/*
 * Exercises the personal centre screen against the stub backend: the logged-out and logged-in
 * layouts, the daily sign-in points, where each row leads, a stored user the server does not know,
 * and logout. Every test reaches CentreUI the way the app does, through goCentreUI called from
 * another activity, and then opens the intent that call started. Results from child screens are
 * fed back with receiveResult, so the test can check that CentreUI reloads what it shows.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.SettingAboutUI;
import com.evdazo.f3.android.corea.ui.SettingAdviceUI;
import com.evdazo.f3.android.corea.ui.WebViewUIForOnLineModule;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShellArea;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CentreUITest extends PcTestBase {

    /**
     * A bare host activity calls goCentreUI, so the test covers the intent that method builds
     * instead of creating CentreUI directly.
     */
    private CentreUI goCentre() {
        CentreUI.goCentreUI(Robolectric.buildActivity(Activity.class).setup().get());
        return open(CentreUI.class, next(CentreUI.class));
    }

    /** Logged out: login and register are offered, an account row asks for login, and a login comes back logged in. */
    @Test
    public void loggedOutTheCentreSendsToLoginAndShowsTheUserAfter() {
        users().addUser("13900000401", "pw401").name = "小四";
        CentreUI centre = goCentre();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.regis_login_layout).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.loginedLayout).getVisibility());
        click(centre, R.id.userInfoLayout);
        // Without a login, the account row starts LoginUI instead of the user info screen. Reading
        // that intent here clears it, so the next check sees only the login button's own start.
        next(LoginUI.class);

        click(centre, R.id.loginBtn);
        Intent toLogin = next(LoginUI.class);
        LoginUI login = open(LoginUI.class, toLogin);
        type(login, R.id.nameEdt, "13900000401");
        type(login, R.id.psdEdt, "pw401");
        click(login, R.id.loginBtn);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Handing back the login's OK is what switches the centre to its logged-in layout.
        shadowOf(centre).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.loginedLayout).getVisibility());
        // The name arrives from the backend after the reload, so the test waits for it instead of
        // asserting at once.
        waitUntil(() -> text(centre, R.id.userName).equals("小四"));
        assertEquals("帐号：13900000401", text(centre, R.id.userAcount));
    }

    /** The points show, sign-in earns the day's points and the centre shows the new total. */
    @Test
    public void signInEarnsTheDaysPoints() {
        UserCentreArea.User user = loggedIn("13900000402");
        // The centre shows the points read from this stub user when it loads.
        user.points = 7;
        CentreUI centre = goCentre();
        waitUntil(() -> text(centre, R.id.point).equals("7") && text(centre, R.id.signInBtn).equals("签到"));

        click(centre, R.id.signInBtn);
        // Sign-in adds the day's award to the stored 7, and the message below names 5, so the
        // total reads 12.
        waitUntil(() -> text(centre, R.id.point).equals("12"));
        assertEquals("已签到", text(centre, R.id.signInBtn));
        assertTrue(user.signInDays.contains(LocalDate.now().toString()));
        assertEquals("恭喜你获得5积分，明天继续哦！", shownMessage());
    }

    /** Each row opens its screen with what that screen reads; a share that comes back OK reloads the points. */
    @Test
    public void eachRowOpensItsScreen() {
        UserCentreArea.User user = loggedIn("13900000403");
        user.phonePublic = 1;
        CentreUI centre = goCentre();
        // Waiting for both the points and the account text makes sure the user data has loaded
        // before any row is clicked.
        waitUntil(() -> text(centre, R.id.point).equals("0") && text(centre, R.id.userAcount).endsWith("13900000403"));

        click(centre, R.id.jidenLayout);
        // The web row's URL carries the logged-in user's id.
        assertTrue(next(WebViewUIForOnLineModule.class).getStringExtra("url").contains("userId=" + user.userId));
        click(centre, R.id.accountManager);
        next(AccountManagerUI.class);
        click(centre, R.id.userInfoLayout);
        next(UserInfoUI.class);
        click(centre, R.id.notificationLayout);
        // The phonePublic value of 1 set on the stub user reaches NotifySettingUI as an int extra.
        assertEquals(1, next(NotifySettingUI.class).getIntExtra("phonePublic", 0));
        click(centre, R.id.feedbackLayout);
        next(SettingAdviceUI.class);
        click(centre, R.id.aboutUsLayout);
        next(SettingAboutUI.class);
        // Only the count of version checks matters: the click must add exactly one new call.
        int checks = backend.area(ShellArea.class).versionChecks.size();
        click(centre, R.id.checkUpdateLayout);
        waitUntil(() -> backend.area(ShellArea.class).versionChecks.size() == checks + 1);

        click(centre, R.id.shareLayout);
        Intent share = next(ShareUI.class);
        // The share screen receives the points a share earns as a string extra, here 10.
        assertEquals("10", share.getStringExtra("sharetogetpoint"));
        // The stub's points are raised before OK comes back, so the new 10 shows that the result
        // triggered a reload.
        user.points = 10;
        shadowOf(centre).receiveResult(share, Activity.RESULT_OK, null);
        waitUntil(() -> text(centre, R.id.point).equals("10"));
    }

    /** A stored user the server does not know: its notice shows, 通知设置 still opens (phone not public), and so does the share screen without points. */
    @Test
    public void aUserTheServerDoesNotKnowStillReachesTheNotifySettings() {
        // Only an id and a phone are stored, with no matching backend user, so the centre's load
        // fails and shows the server's notice.
        prefs.setUserNewId("99990405");
        prefs.setUserNewPhone("13900000405");
        CentreUI centre = goCentre();
        waitForToast("用户不存在");
        click(centre, R.id.notificationLayout);
        // A default of -1 tells a missing extra apart from the 0 sent when the phone is not
        // public.
        assertEquals(0, next(NotifySettingUI.class).getIntExtra("phonePublic", -1));
        click(centre, R.id.shareLayout);
        next(ShareUI.class);
    }

    /** Logout tells the server, forgets the user and goes back to login, from where a login opens the home module. */
    @Test
    public void logoutForgetsTheUserAndReturnsToLogin() {
        UserCentreArea.User user = loggedIn("13900000404");
        // Binding this device to the user lets the test see that logout removes the binding on the
        // server.
        users().devices.put(Host.DEVICE_ID, user.userId);
        // loginType is a static field shared by all tests, so its value is saved here and restored
        // in the finally block.
        int loginType = Constants.loginType;
        Constants.loginType = 1;
        try {
            CentreUI centre = goCentre();
            click(centre, R.id.logoutBtn);
            Intent toLogin = next(LoginUI.class);
            // The login screen after logout is started without a back button.
            assertFalse(toLogin.getBooleanExtra(LoginUI.SHOWBACKEXTRA, true));
            assertEquals("", prefs.getUserNewId());
            assertEquals("", prefs.getUserNewPassword());
            assertTrue(centre.isFinishing());
            waitUntil(() -> !users().devices.containsKey(Host.DEVICE_ID));

            LoginUI login = open(LoginUI.class, toLogin);
            // Only the password is typed; the phone number is left as the login screen already
            // holds it.
            type(login, R.id.psdEdt, user.password);
            click(login, R.id.loginBtn);
            // After this login the app opens the home module, not the centre.
            next(HomeUI.class);
        } finally {
            Constants.loginType = loginType;
        }
    }
}
