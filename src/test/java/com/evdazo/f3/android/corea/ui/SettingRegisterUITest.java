/*
 * Tests the two-step SettingRegisterUI against the stub FrameworkArea. The codes map holds the
 * code sent for each number, and the devices map ties the device id to the registered number.
 * requestCode fills in the number, ticks the terms and waits for the code step. enterCode enters a
 * code, ticks the bind box and submits. The tests cover a full registration from the settings
 * list, refusals that must leave the code and the user id untouched, and the screen reopened with
 * the extras WelcomeUI sends. They also cover Back with the home shell's module entry removed from
 * ModuleController.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.TTModule;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.FrameworkArea;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingRegisterUITest extends AppTestBase {

    /**
     * The preferences where a successful registration stores the user id.
     */
    private final PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
    /**
     * The stub's registration state.
     */
    private final FrameworkArea framework = backend.area(FrameworkArea.class);

    /** Settings list → register: the code the server sends by SMS registers the number, then home opens. */
    @Test
    public void registersTheNumberWithTheSmsCode() {
        String number = "13900000501";
        SettingListUI list = Robolectric.buildActivity(SettingListUI.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.setting_list);
        // Row 1 of the settings list is the register entry.
        rows.performItemClick(null, 1, 1);
        Intent sent = nextStartedActivity();
        assertEquals(SettingRegisterUI.class.getName(), sent.getComponent().getClassName());
        SettingRegisterUI ui = Robolectric.buildActivity(SettingRegisterUI.class, sent).setup().get();

        requestCode(ui, number);
        // The code is read from the stub, as the user would read it from the SMS.
        enterCode(ui, framework.codes.get(number));
        Intent home = nextStartedActivity();

        assertEquals(HomeUI.class.getName(), home.getComponent().getClassName());
        assertEquals(number, prefs.getUserId(""));
        // remove both checks that the device was bound to the number and drops the binding, so
        // later tests start without it.
        assertEquals(number, framework.devices.remove(Host.DEVICE_ID));
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(ui.isFinishing());
    }

    /**
     * Unticked terms, an empty code, a wrong code: nothing registers. Reopened with the extras WelcomeUI
     * sends, the screen resumes the code step and its cancel button opens home.
     */
    @Test
    public void aWrongOrEmptyCodeDoesNotRegister() {
        String number = "13900000502";
        SettingRegisterUI ui = Robolectric.buildActivity(SettingRegisterUI.class).setup().get();
        // The terms box is not ticked yet, so Next only shows a toast.
        ui.findViewById(R.id.btn_next).performClick();
        assertEquals("请先阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());
        requestCode(ui, number);

        ((EditText) ui.findViewById(R.id.setting_regist_et_code)).setText("");
        ((CheckBox) ui.findViewById(R.id.bindCheck)).setChecked(true);
        ui.findViewById(R.id.btn_regist).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());

        String code = framework.codes.get(number);
        // Picks a code sure to differ from the real one: "000001" if the real code is "000000",
        // otherwise "000000".
        enterCode(ui, code.equals("000000") ? "000001" : "000000");
        assertTrue(Host.waitFor(() -> "注册码有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("", prefs.getUserId(""));
        // A wrong code must not use up or replace the sent code.
        assertEquals(code, framework.codes.get(number));
        assertFalse(ui.isFinishing());

        // The extras WelcomeUI sends: BName labels the cancel button, with its leading space, and
        // flag with isCancle make the screen resume at the code step.
        Intent welcome = new Intent(ui, SettingRegisterUI.class).putExtra("BName", " 取消").putExtra("flag", true)
                .putExtra("isCancle", true);
        SettingRegisterUI again = Robolectric.buildActivity(SettingRegisterUI.class, welcome).setup().get();
        // The new activity shows the number entered in the earlier one, so the number is kept
        // outside the activity.
        assertEquals(number, ((EditText) again.findViewById(R.id.setting_regist_et_uid)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_regist).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_next).getVisibility());
        Button cancel = (Button) again.findViewById(R.id.btn_exit);
        assertEquals(" 取消", cancel.getText().toString());
        cancel.performClick();
        // Cancel does not just close the screen; it opens home and finishes.
        assertEquals(HomeUI.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Back with the flag set opens the home shell even when the shell's id names no module. */
    @Test
    public void backOpensHomeWhenTheShellHasNoModule() {
        // Module 38 is removed so the shell's id names no module; the finally block puts it back
        // so other tests see the module list unchanged.
        TTModule shell = ModuleController.getModule(RuntimeEnvironment.getApplication()).remove(38);
        try {
            SettingRegisterUI ui = Robolectric.buildActivity(SettingRegisterUI.class, new Intent().putExtra("flag", true))
                    .setup().get();
            // With flag set, Back opens home instead of only closing the screen.
            ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(HomeUI.class.getName(), nextStartedActivity().getComponent().getClassName());
            assertTrue(ui.isFinishing());
        } finally {
            ModuleController.getModule(RuntimeEnvironment.getApplication()).put(38, shell);
        }
    }

    private void requestCode(SettingRegisterUI ui, String number) {
        ((EditText) ui.findViewById(R.id.setting_regist_et_uid)).setText(number);
        ((CheckBox) ui.findViewById(R.id.nextCheck)).setChecked(true);
        ui.findViewById(R.id.btn_next).performClick();
        // The code step is shown once the server has accepted the number; the wait allows for the
        // request to run in the background.
        assertTrue(Host.waitFor(() -> ui.findViewById(R.id.btn_regist).getVisibility() == View.VISIBLE, 20000));
        // The stub must have made a code for this number, which enterCode or a test reads back.
        assertTrue(framework.codes.containsKey(number));
    }

    private static void enterCode(SettingRegisterUI ui, String code) {
        ((EditText) ui.findViewById(R.id.setting_regist_et_code)).setText(code);
        ((CheckBox) ui.findViewById(R.id.bindCheck)).setChecked(true);
        // Both boxes are ticked here, so only the code decides the outcome.
        ui.findViewById(R.id.btn_regist).performClick();
    }
}
