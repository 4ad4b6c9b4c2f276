/*
 * Checks NotifySettingUI's switches: sound, vibrate and message-clear are kept in PushbPreferences
 * on the phone, while "phone public" goes to the backend and springs back when there is no user or
 * the server refuses. The screen is opened as the centre opens it, with phonePublic 0.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.widget.CompoundButton;

import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class NotifySettingUITest extends PcTestBase {

    private NotifySettingUI openFromCentre() {
        return open(NotifySettingUI.class, new Intent(app, NotifySettingUI.class).putExtra("phonePublic", 0));
    }

    /**
     * The cast to CompoundButton lets the same check read either switch or checkbox widgets.
     */
    private static boolean checked(NotifySettingUI ui, int id) {
        return ((CompoundButton) ui.findViewById(id)).isChecked();
    }

    /** Sound, vibrate and message-clear are stored on the phone; "phone public" is saved to the backend. */
    @Test
    public void switchesAreStoredAndPhonePublicIsSaved() {
        UserCentreArea.User user = loggedIn("13900000701");
        PushbPreferences settings = new PushbPreferences(app);
        // The starting values are read first, so the toggles can be asserted against them whatever
        // the defaults are.
        boolean sound = settings.getSettingSoundAlert(), vibrate = settings.getSettingVibrateAlert();
        NotifySettingUI ui = openFromCentre();
        assertEquals(sound, checked(ui, R.id.voiceSwitchBtn));

        click(ui, R.id.voiceSwitchBtn);
        click(ui, R.id.vibrateSwitchBtn);
        click(ui, R.id.msgClearSwitch);
        assertEquals(!sound, settings.getSettingSoundAlert());
        assertEquals(!vibrate, settings.getSettingVibrateAlert());
        // Message-clear is stored as an int, with 1 meaning the switch is on.
        assertEquals(settings.getSettingMessageClear() == 1, checked(ui, R.id.msgClearSwitch));

        click(ui, R.id.phoneSwitchBtn);
        // The switch stays on only once the stub user has been saved as public.
        waitUntil(() -> user.phonePublic == 1);
        assertTrue(checked(ui, R.id.phoneSwitchBtn));
    }

    /** "Phone public" without a logged-in user, or refused by the server, sets the switch back once and sends nothing more. */
    @Test
    public void phonePublicRefusedSetsTheSwitchBack() {
        NotifySettingUI ui = openFromCentre();
        click(ui, R.id.phoneSwitchBtn);
        waitForToast("请先登录");
        assertFalse(checked(ui, R.id.phoneSwitchBtn));

        // The stub knows no user with this id, so the server refuses the change.
        prefs.setUserNewId("99990702");
        int toasts = ShadowToast.shownToastCount();
        click(ui, R.id.phoneSwitchBtn);
        waitForToast("用户不存在");
        // The condition is never true, so this just waits 1.5 seconds for any late toast; the
        // count that follows then proves only one toast was shown.
        Host.waitFor(() -> false, 1500);
        assertFalse(checked(ui, R.id.phoneSwitchBtn));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
