/*
 * Tests SettingAdviceUI, the feedback screen, against the stub user backend. The advice count is
 * saved before the test, so the one sent advice is found at that index. The test checks that it
 * carries the text, the phone stored in preferences and Host.DEVICE_ID.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;

import com.evdazo.f3.android.corea.personalcentre.PcTestBase;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.*;

public class SettingAdviceUITest extends PcTestBase {

    /** Feedback (CentreUI's 意见反馈): an empty text is not sent; a text reaches the server with the phone and device. */
    @Test
    public void feedbackReachesTheServer() {
        prefs.setUserNewPhone("13900000410");
        int before = users().advices.size();
        SettingAdviceUI advice = open(SettingAdviceUI.class, new Intent(app, SettingAdviceUI.class));

        // Submitting an empty text only shows a toast; the stub's count is checked later to
        // confirm nothing was sent.
        click(advice, R.id.setting_advice_b_submit);
        waitForToast("请输入您的意见或建议");
        type(advice, R.id.setting_advice_et_content, "希望增加夜间模式");
        click(advice, R.id.setting_advice_b_submit);
        waitForToast("提交成功，谢谢您的反馈！");
        assertTrue(advice.isFinishing());

        // Exactly one advice reaches the server, counting the empty submit as sending nothing.
        assertEquals(before + 1, users().advices.size());
        UserCentreArea.Advice sent = users().advices.get(before);
        assertEquals("希望增加夜间模式", sent.content);
        assertEquals("13900000410", sent.msisdn);
        // The device id sent as imei is the one the test host reports.
        assertEquals(Host.DEVICE_ID, sent.imei);
    }
}
