/*
 * Walks the reminder shown to a user who has no password, starting from HomePage's head photo. The
 * first tap opens OldUserTipsToSetPassword; "later" leads to the centre with its note, and a
 * second tap goes straight to the centre. The same tips intent is opened again to check where
 * "now" leads. HomePage is held through its ActivityController so it can be destroyed at the end.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.view.View;

import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

public class OldUserTipsToSetPasswordTest extends PcTestBase {

    /** From the home page's head photo: a user without a password is told once; "later" opens the centre with the note, "now" 修改密码. */
    @Test
    public void anOldUserIsToldOnceToSetThePassword() {
        // A null password makes this a user with no password set.
        UserCentreArea.User user = users().addUser("13900000901", null);
        prefs.setUserNewId(user.userId);
        prefs.setUserNewPhone("13900000901");
        ActivityController<HomePage> page = Robolectric.buildActivity(HomePage.class, new Intent(app, HomePage.class)).setup();
        HomePage home = page.get();
        click(home, R.id.headPhoto_entre);
        Intent toTips = next(OldUserTipsToSetPassword.class);
        OldUserTipsToSetPassword tips = open(OldUserTipsToSetPassword.class, toTips);
        assertEquals("13900000901", text(tips, R.id.phoneTv));
        click(tips, R.id.setLaterBtn);
        assertTrue(tips.isFinishing());
        // The "later" button starts the centre, which then shows the not-set note.
        CentreUI centre = open(CentreUI.class, next(CentreUI.class));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.not_set_psd_tv).getVisibility());
        assertEquals("密码未设置", text(centre, R.id.not_set_psd_tv));
        // The second tap goes straight to CentreUI, so the tips are shown only once.
        click(home, R.id.headPhoto_entre);
        next(CentreUI.class);

        // The saved tips intent opens a fresh tips screen, so the "now" path can be tried as well.
        click(open(OldUserTipsToSetPassword.class, toTips), R.id.setNowBtn);
        Intent toCaptcha = next(ResigerUI.class);
        assertEquals("修改密码", toCaptcha.getStringExtra("title_extrs"));
        assertEquals(2, toCaptcha.getIntExtra("opertype_extras", 0));
        // The user's number is passed on, so the captcha step opens for this phone.
        assertEquals("13900000901", toCaptcha.getStringExtra("phone_extras"));
        page.pause().stop().destroy(); // ends the home page's carousel thread
    }
}
