/*
 * Checks ResigerUI_Confirm's password step on its own: a captcha is placed straight into the stub
 * and the screen is opened with the extras the captcha step would pass.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;

import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.*;

public class ResigerUI_ConfirmTest extends PcTestBase {

    /** The password step: an empty field keeps the button off; two different passwords are refused and nobody is registered. */
    @Test
    public void passwordsThatDifferAreRefused() {
        // A captcha with the current time lets the password step start without going through the
        // captcha screen; OPER_REGISTER pairs with opertype 1 below.
        users().captchas.put("13900000302", new UserCentreArea.Captcha("13900000302", "302302",
                UserCentreArea.OPER_REGISTER, System.currentTimeMillis()));
        ResigerUI_Confirm password = open(ResigerUI_Confirm.class, new Intent(app, ResigerUI_Confirm.class)
                .putExtra(ResigerUI_Confirm.CODE_EXTRA, "302302").putExtra(ResigerUI_Confirm.PHONE_EXTRA, "13900000302")
                .putExtra(ResigerUI_Confirm.OPERTYPE_EXTRA, 1).putExtra(ResigerUI_Confirm.TITLE_EXTRA, "注册"));

        type(password, R.id.psd, "abc302");
        // With only one field filled, the register button stays off.
        assertFalse(password.findViewById(R.id.registBtn).isEnabled());
        type(password, R.id.psd_again, "abc303");
        click(password, R.id.registBtn);
        waitForToast("密码不一致");
        // No user exists for the number, so the mismatch registered nobody.
        assertNull(users().userByPhone("13900000302"));
    }
}
