package com.evdazo.f3.android.corea.personalcentre;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the personal centre's tests share: the user store, the app's stored user, opening and driving screens. */
public abstract class PcTestBase extends AppTestBase {

    /**
     * Instance fields, so each test gets a fresh PreferencesManager over the same application.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final PreferencesManager prefs = new PreferencesManager(app);

    protected static UserCentreArea users() {
        return backend.area(UserCentreArea.class);
    }

    /** A user the backend knows (password "pw" + phone), logged in on this phone the way LoginUI stores it. */
    protected UserCentreArea.User loggedIn(String phone) {
        // Password "pw" + phone, for example "pw13900000501".
        UserCentreArea.User user = users().addUser(phone, "pw" + phone);
        prefs.setUserNewId(user.userId);
        prefs.setUserNewPhone(phone);
        prefs.setUserNewPassword(user.password);
        return user;
    }

    /** Logins in one test must not let the next test's device log in by itself. */
    @After
    public void forgetThisPhone() {
        // The backend keeps device bindings across tests, so a binding left here would log in the
        // next test's device.
        users().devices.remove(Host.DEVICE_ID);
    }

    /** The next screen the app starts, which must be of this class. */
    protected static Intent next(Class<?> screen) {
        Intent intent = nextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // drive.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the last message dialog (BaseFragmentActivity.showMsg). */
    protected static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.framework_message_tv)).getText().toString();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 20 s; a timeout fails the test rather than returning.
        assertTrue(Host.waitFor(condition, 20000));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so a matching toast followed by another is missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A code other than the one issued. */
    protected static String wrongCode(String issued) {
        // For example "302302" becomes "102302" and "123456" becomes "223456". The length stays
        // the same. An empty code throws.
        return (issued.startsWith("1") ? "2" : "1") + issued.substring(1);
    }

    /** The captcha step of ResigerUI or ChangePhoneUI: get the code (its countdown starts), type the one issued, accept the protocol. */
    protected void typeIssuedCaptcha(Activity screen, String phone, int codeField) {
        // The phone field is disabled when the screen is opened for the account's own phone, and
        // typing is skipped then.
        if (screen.findViewById(R.id.phoneEdt).isEnabled()) {
            type(screen, R.id.phoneEdt, phone);
        }
        click(screen, R.id.getCodeBtn);
        // The countdown label shows the code has been issued before it is read from the backend.
        waitUntil(() -> text(screen, R.id.getCodeBtn).contains("秒后重新获取"));
        type(screen, codeField, users().captchaOf(phone));
        ((CheckBox) screen.findViewById(R.id.nextCheck)).setChecked(true);
    }
}
