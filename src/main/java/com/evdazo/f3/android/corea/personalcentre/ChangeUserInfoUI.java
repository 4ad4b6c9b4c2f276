/*
 * Edits one text field of the user's profile and returns the new value to the caller as an
 * activity result instead of saving it itself. The caller passes the current value in extra_string
 * and selects the field with request_code, which sets the title and decides whether the
 * placeholder text becomes a hint. The save button in the title bar returns the trimmed text under
 * extra_string with RESULT_OK. Helpers also build an InUpdateUserInfo from stored preferences and
 * post it to the server.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.ec602935.android.R;

public class ChangeUserInfoUI extends UI {
    private PreferencesManager manager;
    /**
     * Read by upDateUserInfo to choose which field to fill; it is separate from requestCode, which
     * holds the intent extra.
     */
    private int request_code;

    private EditText updateEdt;
    private String extra_string;
    /**
     * Taken from the request_code extra with a default of 100, which falls into the default branch
     * and leaves the title unchanged.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.framework_usercentre_userinfo_change_userinfo);
        super.onCreate(savedInstanceState);
        this.tbSetButtonRightText(getString(R.string.save));
        // The right title-bar button serves as the save button; its clicks arrive in onClick as
        // btn_top_right.
        this.tbGetButtonRight().setOnClickListener(this);

        this.manager = new PreferencesManager(this);
        extra_string = getIntent().getStringExtra("extra_string");
        requestCode = getIntent().getIntExtra("request_code", 100);
        this.initViews();
    }

    /**
     * 初始化UI
     * 
     */
    private void initViews() {
        this.updateEdt = (EditText) this.findViewById(R.id.updateEdt);
        this.updateEdt.setText(extra_string);

        switch (requestCode) {
            case 1:
                this.tbSetBarTitleText(R.string.usercenre_userinfo_signature);
                // The placeholder "未填写" (not filled in) is moved into the hint, so the user starts
                // with an empty field rather than editing the placeholder.
                if ("未填写".equals(extra_string)) {
                    this.updateEdt.setText("");
                    this.updateEdt.setHint(extra_string);
                }
                break;
            case 2:
                this.tbSetBarTitleText(R.string.usercenre_userinfo_address);
                if ("未填写".equals(extra_string)) {
                    this.updateEdt.setText("");
                    this.updateEdt.setHint(extra_string);
                }

                break;
            // Code 3 keeps the passed text as it is, even when it matches the placeholder.
            case 3:

                this.tbSetBarTitleText(R.string.usercenre_userinfo_nickname);

                break;

            default:
                break;
        }
        // Places the cursor after the existing text so that typing appends to it.
        this.updateEdt.setSelection(this.updateEdt.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.btn_top_right:
            // 如果是修改昵称
            if (requestCode == 3) {
                if (TextUtils.isEmpty(updateEdt.getText().toString().trim())) {
                    showToast(R.string.usercenre_userinfo_nick_empty_tips);
                    break;
                }
            }

            setResult(updateEdt.getText().toString().trim());
            break;

        default:
            break;
        }
    }

    /**
     * 设置结果
     * 
     */
    private void setResult(String changeStr) {
        // The one-argument overload wraps the text under the same extra_string key that the caller
        // sent in, then finishes the screen.
        Intent intent = new Intent();
        intent.putExtra("extra_string", changeStr);
        this.setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * 更新个人信息
     * 
     * @param temStr
     */
    private void upDateUserInfo(String temStr) {
        // Starts from the shared base request and fills the signature only for code 1; any other
        // code sends nothing.
        InUpdateUserInfo updateUserInfo = initUpdateUserInfo();
        switch (request_code)
        {
            case 1:
                updateUserInfo.setSignature(temStr);
                updateUserInfo(updateUserInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the fields every update needs: the fixed ECID, the stored phone and user id, and the
     * platform constant.
     */
    protected InUpdateUserInfo initUpdateUserInfo() {
        InUpdateUserInfo updateUserInfo = new InUpdateUserInfo();
        updateUserInfo.setECID("602935");
        updateUserInfo.setMsisdn(this.manager.getUserNewPhone());
        updateUserInfo.setUserId(this.manager.getUserNewId());
        updateUserInfo.setPlatform(Constants.platform);
        return updateUserInfo;
    }

    /**
     * 更新用户信息
     * 
     * @param updateUserInfo
     */
    protected void updateUserInfo(InUpdateUserInfo updateUserInfo) {
        // The server's notice is toasted when the reply parses; a network failure shows the
        // server-failure toast.
        APIClient.post("app/app_terminal_user!updateUserInfo.action", updateUserInfo, new AsyncHttpResponseHandler() {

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

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast(R.string.loading_server_failure);
            }
        });
    }

}
