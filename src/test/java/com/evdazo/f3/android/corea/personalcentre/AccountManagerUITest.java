/*
 * Drives the account manager screens against the stub user centre: changing the phone number
 * through ChangePhoneUI, and changing the password through the ResigerUI captcha step and then
 * ResigerUI_Confirm. Each step is opened from the intent the previous screen started. Each
 * activity is built on its own, so the test hands every RESULT_OK back to the calling screen with
 * receiveResult and then checks how that screen reacts.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.Activity;
import android.content.Intent;

import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountManagerUITest extends PcTestBase {

    /** ChangePhoneUI: a wrong code changes nothing; the code sent to the new number moves the account there. */
    @Test
    public void changePhoneWithTheCaptchaOfTheNewNumber() {
        UserCentreArea.User user = loggedIn("13900000501");
        AccountManagerUI account = open(AccountManagerUI.class, new Intent(app, AccountManagerUI.class));
        // The screen shows the logged-in number before any change.
        assertEquals("13900000501", text(account, R.id.phone));
        click(account, R.id.changePhoneLayout);
        Intent toChange = next(ChangePhoneUI.class);
        ChangePhoneUI change = open(ChangePhoneUI.class, toChange);

        // The code is requested for the new number, so the stub issues it under 13900000502 and
        // not under the current one.
        typeIssuedCaptcha(change, "13900000502", R.id.verifyEdt);
        String issued = users().captchaOf("13900000502");
        // wrongCode changes only the first digit, for example "123456" becomes "223456", so the
        // typed code never matches the issued one.
        type(change, R.id.verifyEdt, wrongCode(issued));
        click(change, R.id.submit);
        waitForToast("验证码有误，请重新输入");
        // The stub's user object still holds the old number, which proves the refused code changed
        // nothing on the backend.
        assertEquals("13900000501", user.msisdn);

        type(change, R.id.verifyEdt, issued);
        click(change, R.id.submit);
        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("13900000502", user.msisdn);
        // The new number is also written to the app's stored user, not only to the backend.
        assertEquals("13900000502", prefs.getUserNewPhone());
        // Passing the OK result back is what makes the manager screen show the new number.
        shadowOf(account).receiveResult(toChange, Activity.RESULT_OK, null);
        assertEquals("13900000502", text(account, R.id.phone));
    }

    /** Change password: the account's phone is fixed, its captcha, the new password; both steps close. */
    @Test
    public void changePasswordForTheAccountsPhone() {
        UserCentreArea.User user = loggedIn("13900000503");
        // The password row starts ResigerUI already set to the logged-in account.
        click(open(AccountManagerUI.class, new Intent(app, AccountManagerUI.class)), R.id.changePSdLayout);
        ResigerUI captcha = open(ResigerUI.class, next(ResigerUI.class));
        assertEquals("修改密码", text(captcha, R.id.content_tv_title));
        // Because the phone field is disabled, typeIssuedCaptcha skips typing into it and fetches
        // the code issued for the account's own number.
        assertFalse(captcha.findViewById(R.id.phoneEdt).isEnabled());
        typeIssuedCaptcha(captcha, "13900000503", R.id.verifyCodeEdt);
        click(captcha, R.id.confirmBtn);

        Intent toPassword = next(ResigerUI_Confirm.class);
        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, toPassword);
        type(password, R.id.psd, "changed503");
        type(password, R.id.psd_again, "changed503");
        click(password, R.id.registBtn);
        waitUntil(password::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        // The new password is saved on the stub user, so the backend did receive it.
        assertEquals("changed503", user.password);
        // The captcha screen finishes only once the password step's OK result is handed back to
        // it.
        shadowOf(captcha).receiveResult(toPassword, Activity.RESULT_OK, null);
        assertTrue(captcha.isFinishing());
    }
}
