package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.view.View;

import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OldUserTipsToSetPasswordTest extends PcTestBase {

    private UserCentreArea.User oldUser(String phone) {
        UserCentreArea.User user = users().addUser(phone, null);
        prefs.setUserNewId(user.userId);
        prefs.setUserNewPhone(phone);
        return user;
    }

    /** Job 9 from the home page's head photo: a user without a password is told once; "later" opens the centre with the note. */
    @Test
    public void anOldUserIsToldOnceAndCanSetThePasswordLater() {
        oldUser("13900000901");
        HomePage home = open(HomePage.class, new Intent(app, HomePage.class));
        click(home, R.id.headPhoto_entre);
        Intent toTips = nextStartedActivity();
        assertEquals(OldUserTipsToSetPassword.class.getName(), toTips.getComponent().getClassName());

        OldUserTipsToSetPassword tips = open(OldUserTipsToSetPassword.class, toTips);
        assertEquals("13900000901", text(tips, R.id.phoneTv));
        click(tips, R.id.setLaterBtn);
        assertTrue(tips.isFinishing());
        CentreUI centre = open(CentreUI.class, nextStartedActivity());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.not_set_psd_tv).getVisibility());
        assertEquals("密码未设置", text(centre, R.id.not_set_psd_tv));

        click(home, R.id.headPhoto_entre);
        assertEquals(CentreUI.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Job 9: "now" opens 修改密码 for the user's phone. */
    @Test
    public void setNowOpensChangePasswordForThePhone() {
        oldUser("13900000902");
        OldUserTipsToSetPassword tips = open(OldUserTipsToSetPassword.class, new Intent(app, OldUserTipsToSetPassword.class));
        click(tips, R.id.setNowBtn);
        Intent next = nextStartedActivity();
        assertEquals(ResigerUI.class.getName(), next.getComponent().getClassName());
        assertEquals("修改密码", next.getStringExtra("title_extrs"));
        assertEquals(2, next.getIntExtra("opertype_extras", 0));
        assertEquals("13900000902", next.getStringExtra("phone_extras"));
        assertTrue(prefs.getOldUserTips());
    }
}
