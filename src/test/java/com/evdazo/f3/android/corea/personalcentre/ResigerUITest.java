/*
 * Drives ResigerUI as LoginUI's two links open it: registering a new number, finding a lost
 * password, and the captcha step's refusals. Each test opens LoginUI, clicks one link, opens the
 * ResigerUI that was started, and then goes on to ResigerUI_Confirm where needed. Success is read
 * from the stub user store and the stored user id.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.widget.CheckBox;

import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ResigerUITest extends PcTestBase {

    /**
     * Clicking a real LoginUI link gives ResigerUI the same extras the app sends, instead of
     * hand-built ones.
     */
    private ResigerUI openFromLogin(int link) {
        click(open(LoginUI.class, new Intent(app, LoginUI.class)), link);
        return open(ResigerUI.class, next(ResigerUI.class));
    }

    /** Register (LoginUI's 新用户注册): the issued captcha and its countdown, the password twice, then the home module. */
    @Test
    public void registerWithTheIssuedCaptchaAndAPassword() {
        ResigerUI captcha = openFromLogin(R.id.newUser);
        assertEquals("注册", text(captcha, R.id.content_tv_title));
        typeIssuedCaptcha(captcha, "13900000201", R.id.verifyCodeEdt);
        // While the countdown runs, the get-code button cannot be pressed again.
        assertFalse(captcha.findViewById(R.id.getCodeBtn).isClickable());
        click(captcha, R.id.confirmBtn);

        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, next(ResigerUI_Confirm.class));
        type(password, R.id.psd, "newpw201");
        type(password, R.id.psd_again, "newpw201");
        click(password, R.id.registBtn);
        next(HomeUI.class);
        // Registration created this user in the stub with the password typed below.
        UserCentreArea.User user = users().userByPhone("13900000201");
        assertEquals("newpw201", user.password);
        // The new user is also stored as logged in.
        assertEquals(user.userId, prefs.getUserNewId());
        // The captcha screen and the password screen both close once the home module opens.
        assertTrue(captcha.isFinishing() && password.isFinishing());
    }

    /** Find password (LoginUI's 找回密码): the captcha, then the new password, which logs the user in. */
    @Test
    public void findPasswordSetsTheNewOneAndLogsIn() {
        UserCentreArea.User user = users().addUser("13900000202", "forgotten");
        ResigerUI captcha = openFromLogin(R.id.getPassword);
        typeIssuedCaptcha(captcha, "13900000202", R.id.verifyCodeEdt);
        click(captcha, R.id.confirmBtn);

        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, next(ResigerUI_Confirm.class));
        type(password, R.id.psd, "found202");
        type(password, R.id.psd_again, "found202");
        click(password, R.id.registBtn);
        next(HomeUI.class);
        // The existing stub user's password is replaced, and no new user is created.
        assertEquals("found202", user.password);
        assertEquals(user.userId, prefs.getUserNewId());
    }

    /** The captcha step: an empty code keeps confirm off; no protocol consent, or a code other than the issued one, goes no further. */
    @Test
    public void captchaStepRefusesWithoutConsentOrWithAWrongCode() {
        ResigerUI captcha = openFromLogin(R.id.newUser);
        typeIssuedCaptcha(captcha, "13900000203", R.id.verifyCodeEdt);
        String issued = users().captchaOf("13900000203");
        // Clearing the code disables confirm before any click.
        type(captcha, R.id.verifyCodeEdt, "");
        assertFalse(captcha.findViewById(R.id.confirmBtn).isEnabled());

        type(captcha, R.id.verifyCodeEdt, issued);
        ((CheckBox) captcha.findViewById(R.id.nextCheck)).setChecked(false);
        click(captcha, R.id.confirmBtn);
        waitForToast("请先阅读并同意《用户协议》");
        ((CheckBox) captcha.findViewById(R.id.nextCheck)).setChecked(true);
        type(captcha, R.id.verifyCodeEdt, wrongCode(issued));
        click(captcha, R.id.confirmBtn);
        waitForToast("验证码有误，请重新输入");
        // Neither refusal started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The app_name view opens the protocol screen.
        click(captcha, R.id.app_name);
        next(ProtocolUI.class);
    }
}
