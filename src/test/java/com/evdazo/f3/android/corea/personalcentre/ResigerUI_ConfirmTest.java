package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;

import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ResigerUI_ConfirmTest extends PcTestBase {

    /** Jobs 2 and 3, find password (LoginUI's 找回密码): the captcha, then the new password, which logs the user in. */
    @Test
    public void findPasswordSetsTheNewOneAndLogsIn() {
        UserCentreArea.User user = users().addUser("13900000301", "forgotten");
        LoginUI login = open(LoginUI.class, new Intent(app, LoginUI.class));
        click(login, R.id.getPassword);
        ResigerUI captcha = open(ResigerUI.class, nextStartedActivity());
        typeIssuedCaptcha(captcha, "13900000301", R.id.verifyCodeEdt);
        click(captcha, R.id.confirmBtn);

        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, nextStartedActivity());
        assertEquals("找回密码", text(password, R.id.content_tv_title));
        type(password, R.id.psd, "found301");
        type(password, R.id.psd_again, "found301");
        click(password, R.id.registBtn);

        assertEquals(HomeUI.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("found301", user.password);
        assertEquals(user.userId, prefs.getUserNewId());
    }

    /** The password step: an empty field keeps the button off; two different passwords are refused and nobody is registered. */
    @Test
    public void passwordsThatDifferAreRefused() {
        users().captchas.put("13900000302", new UserCentreArea.Captcha("13900000302", "302302",
                UserCentreArea.OPER_REGISTER, System.currentTimeMillis()));
        Intent fromCaptchaStep = new Intent(app, ResigerUI_Confirm.class).putExtra(ResigerUI_Confirm.CODE_EXTRA, "302302")
                .putExtra(ResigerUI_Confirm.PHONE_EXTRA, "13900000302").putExtra(ResigerUI_Confirm.OPERTYPE_EXTRA, 1)
                .putExtra(ResigerUI_Confirm.TITLE_EXTRA, "注册");
        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, fromCaptchaStep);

        type(password, R.id.psd, "abc302");
        assertFalse(password.findViewById(R.id.registBtn).isEnabled());
        type(password, R.id.psd_again, "abc303");
        click(password, R.id.registBtn);
        waitForToast("密码不一致");
        assertNull(users().userByPhone("13900000302"));
    }
}
