package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.widget.CheckBox;

import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResigerUITest extends PcTestBase {

    /** Jobs 2 and 3, register (LoginUI's 新用户注册): the issued captcha and its countdown, the password twice, then the home module. */
    @Test
    public void registerWithTheIssuedCaptchaAndAPassword() {
        LoginUI login = open(LoginUI.class, new Intent(app, LoginUI.class));
        click(login, R.id.newUser);
        ResigerUI captcha = open(ResigerUI.class, nextStartedActivity());
        assertEquals("注册", text(captcha, R.id.content_tv_title));

        typeIssuedCaptcha(captcha, "13900000201", R.id.verifyCodeEdt);
        waitUntil(() -> text(captcha, R.id.getCodeBtn).contains("秒后重新获取"));
        assertFalse(captcha.findViewById(R.id.getCodeBtn).isClickable());
        click(captcha, R.id.confirmBtn);
        Intent next = nextStartedActivity();
        assertEquals(ResigerUI_Confirm.class.getName(), next.getComponent().getClassName());

        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, next);
        assertEquals("注册", text(password, R.id.registBtn));
        type(password, R.id.psd, "newpw201");
        type(password, R.id.psd_again, "newpw201");
        click(password, R.id.registBtn);

        assertEquals(HomeUI.class.getName(), nextStartedActivity().getComponent().getClassName());
        UserCentreArea.User user = users().userByPhone("13900000201");
        assertEquals("newpw201", user.password);
        assertEquals(user.userId, prefs.getUserNewId());
        assertEquals("13900000201", prefs.getUserNewPhone());
        assertTrue(captcha.isFinishing() && password.isFinishing());
    }

    /** The captcha step: an empty code keeps confirm off; no protocol consent, or a code other than the issued one, goes no further. */
    @Test
    public void captchaStepRefusesWithoutConsentOrWithAWrongCode() {
        LoginUI login = open(LoginUI.class, new Intent(app, LoginUI.class));
        click(login, R.id.newUser);
        ResigerUI captcha = open(ResigerUI.class, nextStartedActivity());
        typeIssuedCaptcha(captcha, "13900000202", R.id.verifyCodeEdt);
        String issued = users().captchaOf("13900000202");

        type(captcha, R.id.verifyCodeEdt, "");
        assertFalse(captcha.findViewById(R.id.confirmBtn).isEnabled());
        type(captcha, R.id.verifyCodeEdt, issued);
        ((CheckBox) captcha.findViewById(R.id.nextCheck)).setChecked(false);
        click(captcha, R.id.confirmBtn);
        waitForToast("请先阅读并同意《用户协议》");

        ((CheckBox) captcha.findViewById(R.id.nextCheck)).setChecked(true);
        type(captcha, R.id.verifyCodeEdt, issued.startsWith("1") ? "2" + issued.substring(1) : "1" + issued.substring(1));
        click(captcha, R.id.confirmBtn);
        waitForToast("验证码有误，请重新输入");
        assertNull(shadowOf(app).getNextStartedActivity());

        click(captcha, R.id.app_name);
        assertEquals(ProtocolUI.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
