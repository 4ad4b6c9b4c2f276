/*
 * Lets a signed-in user move their account to a new phone number using two server calls:
 * getCaptcha sends a verification code to the typed number, and updateMsisdn submits that number
 * together with the code. Each call goes through APIClient.post with a handler that shows a
 * loading indicator from start to finish and toasts the BaseResponse notice whenever the reply
 * parses. Only the code button sets phoneTxt, so submit sends the number last used to request a
 * code, not whatever the field holds now. A TextWatcher enables submit only while both fields have
 * text, and a TimeCount locks the code button for 80 seconds after a code is sent.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Util;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.ec602935.android.R;

/**
 * 更改手机号
 * 
 */
public class ChangePhoneUI extends UI implements TextWatcher {

    private Button getCodeBtn;
    private Button submit;
    private EditText phoneEdt;
    private EditText verifyEdt;
    private CheckBox protocolCheck;
    /**
     * Stays null until the first successful code request, and each later success replaces it with
     * a new timer.
     */
    private TimeCount timeCount;
    /**
     * Supplies the stored user id for the update request and receives the new number once the
     * server accepts it.
     */
    private PreferencesManager manager;
    /**
     * Set only when the code button is clicked; changePhone reuses this value instead of rereading
     * phoneEdt.
     */
    private String phoneTxt;
    private String verifyCodeTxt;

    /**
     * Appended to the toast shown when submit is pressed without the agreement box checked.
     */
    private String tips;

    /**
     * 启动本Activity
     * 
     */
    public static void goChangePhoneUI(Context context) {
        context.startActivity(new Intent(context, ChangePhoneUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置主界面
        this.setContentView(R.layout.framework_usercentre_changphone);
        // 初始化UI。
        super.onCreate(savedInstanceState);

        this.tbSetBarTitleText(R.string.usercenre_accountmanager_changephone);

        this.manager = new PreferencesManager(this);
        tips = "《用户协议》";
        // 初始化界面
        this.initViews();
    }

    /**
     * 初始化界面。
     */
    private void initViews() {
        this.getCodeBtn = (Button) this.findViewById(R.id.getCodeBtn);
        this.submit = (Button) this.findViewById(R.id.submit);
        this.phoneEdt = (EditText) this.findViewById(R.id.phoneEdt);
        this.verifyEdt = (EditText) this.findViewById(R.id.verifyEdt);
        this.protocolCheck = (CheckBox) this.findViewById(R.id.nextCheck);
        // Runs once before the watchers are attached, so submit starts in the state that matches
        // the fields' initial text.
        this.checkFieldsForEmptyValues();

        // The activity watches both fields, so an edit in either one re-evaluates whether submit
        // is enabled.
        this.phoneEdt.addTextChangedListener(this);
        this.verifyEdt.addTextChangedListener(this);

        this.getCodeBtn.setOnClickListener(this);
        this.submit.setOnClickListener(this);

        this.phoneEdt.setHint(R.string.usercenre_accountmanager_changephone_hint);
    }
    
    /**
     * Opens the agreement screen; the View parameter gives it the click-handler signature.
     */
    public void goProtocol(View v)
    {
        ProtocolUI.goProtocolUI(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, and then the switch handles this screen's
        // buttons.
        super.onClick(v);
        // 点击事件
        switch (v.getId()) {
            case R.id.getCodeBtn:
                // The trimmed number is kept in phoneTxt so that changePhone can later send the
                // same number that received the code.
                phoneTxt = this.phoneEdt.getText().toString().trim();

                // A number that fails Util.isPhoneNumber gets a message and sends no request.
                if (Util.isPhoneNumber(phoneTxt)) {
                    this.getVerifyCode();
                }
                else {
                    this.showMsg("手机号不正确");
                }

                break;
            case R.id.submit:
                // Return, rather than break, ensures changePhone is never reached while the
                // agreement box is unchecked.
                if (!this.protocolCheck.isChecked()) {
                    this.showToast("请先阅读并同意" + this.tips);
                    return;
                }

                this.changePhone();

                break;

            default:
                break;
        }
    }

    /**
     * 更新手机号
     * 
     * 入参： inUpdateMsisdn
     * 
     */
    private void changePhone() {
        // The code is read and trimmed at submit time; the number comes from phoneTxt, which the
        // code button set earlier.
        verifyCodeTxt = this.verifyEdt.getText().toString().trim();

        InUpdateMsisdn submitData = new InUpdateMsisdn();
        submitData.setECID("602935");
        submitData.setIMEI(Engine.getIMEI(this));
        // Operation type 3 matches the value sent with getCaptcha, so this update pairs with that
        // code request.
        submitData.setOperType(3);
        submitData.setMsisdn(phoneTxt);
        submitData.setUserId(manager.getUserNewId());
        submitData.setVerificationCode(verifyCodeTxt);
        APIClient.post("app/app_terminal_login!updateMsisdn.action", submitData, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    // A reply that fails to parse or read throws inside the try and ends in the
                    // data-format toast instead of crashing.
                    BaseResponse bResp = JSON.parseObject(content, BaseResponse.class);
                    showToast(bResp.getNotice());
                    if (bResp.isSuccess()) {
                        // 通知修改个人中心的
                        manager.setUserNewPhone(phoneTxt);
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    showToast(R.string.data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast(R.string.loading_server_failure);
            }
        });
    }

    /**
     * 获取验证码
     * 
     * 入参： inGetCaptcha
     * 
     */
    private void getVerifyCode() {
        // The request carries only the fixed ECID, the number and operation type 3.
        InGetCaptcha submitData = new InGetCaptcha();
        submitData.setECID("602935");
        submitData.setMsisdn(phoneTxt);
        submitData.setOperType(3);
        APIClient.post("app/app_terminal_login!getCaptcha.action", submitData, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                try {
                    BaseResponse bResp = JSON.parseObject(content, BaseResponse.class);
                    showToast(bResp.getNotice());
                    if (bResp.isSuccess()) {
                        // 80000 ms in 1000 ms ticks, so the button counts down from about 80 to 1
                        // seconds and stays unclickable the whole time.
                        timeCount = new TimeCount(80000, 1000);

                        timeCount.start();
                    }
                } catch (Exception e) {
                    showToast(R.string.data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast(R.string.loading_server_failure);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep updating this finished screen's button.
        if (timeCount != null)
            timeCount.cancel();
        super.onDestroy();
    }

    /**
     * 获取验证码倒计时
     * 
     */
    class TimeCount extends CountDownTimer {

        /**
         * An inner class, so its callbacks update the outer activity's getCodeBtn directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When time runs out, the button becomes clickable again and shows the retry text.
            getCodeBtn.setText("重新获取 ");
            getCodeBtn.setBackgroundResource(R.drawable.framework_usercentre_login_custom_btn_bg);
            getCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is cleared on every tick, so the code button can't start a second
            // request while the count runs.
            getCodeBtn.setClickable(false);
            getCodeBtn.setText("  " + millisUntilFinished / 1000 + "秒后重新获取");
            getCodeBtn.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
        }
    }

    /**
     * Only onTextChanged does anything; this method and beforeTextChanged are empty.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.checkFieldsForEmptyValues();

    }

    /**
     * Raw text is checked without trimming, so a field containing only spaces still counts as
     * filled in.
     */
    private void checkFieldsForEmptyValues() {
        // 两项都填写后设置为按钮可用
        String phone = this.phoneEdt.getText().toString();
        String code = this.verifyEdt.getText().toString();

        // 按钮无法使用
        if (phone.equals("") || code.equals("")) {
            this.submit.setEnabled(false);
            this.submit.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
        }
        else {
            this.submit.setEnabled(true);
            this.submit.setBackgroundResource(R.drawable.framework_usercentre_login_custom_btn_bg);
        }
    }

}
