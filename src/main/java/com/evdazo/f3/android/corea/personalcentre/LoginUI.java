/*
 * Signs a user in with a phone number and password, then routes them to the next screen. The
 * fields are prefilled from PreferencesManager, the number must pass Util.isPhoneNumber, and a
 * successful reply stores the user id, number and password back in preferences. Where the user
 * goes next depends on extras read in initExtra: an isCancle extra leads to the default module's
 * entry activity, a NOTLOGINFLAG extra returns to the caller or opens a named activity, and
 * otherwise goModuleEntre is called with 14. The static go* helpers launch the screen with these
 * extras or with intent flags.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Util;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

/**
 * 用户登录
 * 
 */
public class LoginUI extends UI {
    // 是否直接取消
    private boolean isCancle = false;
    private Button loginBtn;
    private Button skipBtn;
    private TextView getPasswordTv;
    private TextView registeTv;
    private ImageView headPhoto;
    private EditText nameEdt;
    private EditText psdEdt;
    private PreferencesManager manager;
    private String nameTxt;
    private String psdTxt;

    public final static String LOGIN = "login";
    public final static String NOTLOGINFLAG = "notloginfalg";
    public final static String SHOWBACKEXTRA = "showbackextra";
    public final static String TERMINALCLASS_EXTRA = "terminalclass_extra";

    /**
     * True whenever the intent carries an isCancle extra of any value; after login it sends the
     * user through exit.
     */
    private boolean fromFlag = false;

    /**
     * Any non-empty value makes a successful login return to the caller or to terminalClassName
     * instead of the default module.
     */
    private String notLogin;
    private RelativeLayout title_bar_layout;
    private String terminalClassName;

    /**
     * Static, so it is shared across instances; onCreate resets it to true before initExtra reads
     * the extra.
     */
    private static boolean isShowBack = true;

    private static boolean canBack = true;

    /**
     * 启动本Activity
     * 
     */
    public static void goLogin(Context context) {
        Intent intent = new Intent(context, LoginUI.class);
        context.startActivity(intent);
    }

    /**
     * 启动本Activity
     * 
     */
    public static void goLoginWihtFlag(Context context, int flag) {
        Intent intent = new Intent(context, LoginUI.class);
        // setFlags replaces all existing intent flags with the caller's value.
        intent.setFlags(flag);
        context.startActivity(intent);
    }

    public static void goLoginWihtFlag(Context context, boolean showback) {
        Intent intent = new Intent(context, LoginUI.class);
        // Passing false hides the back image and allows the skip button to appear.
        intent.putExtra(LoginUI.SHOWBACKEXTRA, showback);
        context.startActivity(intent);
    }

    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginUI.class);
        // Setting NOTLOGINFLAG makes a successful login finish with RESULT_OK instead of opening
        // the default module.
        intent.putExtra(LoginUI.NOTLOGINFLAG, LoginUI.LOGIN);
        context.startActivity(intent);
    }

    /**
     * 启动就跳转到其他module
     * 
     */
    public static void goToLoginWithClassName(Context context, String className) {
        // Besides NOTLOGINFLAG, names the activity class that opens after a successful login.
        Intent intent = new Intent(context, LoginUI.class);
        intent.putExtra(LoginUI.NOTLOGINFLAG, LoginUI.LOGIN);
        intent.putExtra(TERMINALCLASS_EXTRA, className);
        context.startActivity(intent);
    }

    public void hideSoft(View v) {
        this.hideSoftKeyBoard(nameEdt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置主界面
        this.setContentView(R.layout.framework_usercentre_login);
        // 初始化UI。
        super.onCreate(savedInstanceState);
        manager = new PreferencesManager(this);
        screenManager.pushActivity(this);
        // The reset keeps a false value left by an earlier instance from carrying over; if
        // initExtra fails before reading the extra, the value stays true.
        isShowBack = true;
        // 初始化界面
        this.initViews();
        // initExtra must run before initbackbtn and the skip-button checks below, because they
        // read isShowBack.
        initExtra();

        initbackbtn();
        initHeadPhoto();

        // For this phone-number type the keyboard opens at once and the register link is hidden.
        if (Constants.msisdnType == Constants.InnerPhone) {
            this.showSoftKeyBoard();
            registeTv.setVisibility(View.GONE);
        }

        if (Constants.loginType == Constants.AdviceLoginType) {
            skipBtn.setVisibility(View.VISIBLE);
        }
        else {
            skipBtn.setVisibility(View.GONE);
        }
        // Skip is visible only in advice-login mode with back hidden: for example, AdviceLoginType
        // with showback false shows it, while the default showback true hides it.
        if (isShowBack) {
            this.skipBtn.setVisibility(View.GONE);
        }

    }

    public void goBack(View v) {
        finish();
    }

    private void initbackbtn() {
        if (!isShowBack) {
            findViewById(R.id.backImg).setVisibility(View.GONE);
        }
    }

    private void initExtra() {
        try {

            Intent tempIntent = getIntent();

            // Only the key's presence counts; its value is never read.
            if (tempIntent.hasExtra("isCancle")) {
                fromFlag = true;
            }
            else {
                fromFlag = false;
                // The default login title is set only when there is no isCancle extra.
                tbSetBarTitleText(R.string.login);
            }

            notLogin = tempIntent.getStringExtra(NOTLOGINFLAG);

            isShowBack = tempIntent.getBooleanExtra(SHOWBACKEXTRA, true);

            terminalClassName = tempIntent.getStringExtra(TERMINALCLASS_EXTRA);

        } catch (Exception e) {
        }

    }

    /**
     * 用户已经登录 直接显示头像
     */
    private void initHeadPhoto() {
        // A stored photo URL means an earlier login, so that photo is shown in place of the
        // default.
        if (!TextUtils.isEmpty(manager.getUserHeadPhotourl())) {
            imageLoader.displayImage(manager.getUserHeadPhotourl(), headPhoto);
        }
    }

    /**
     * 初始化界面。
     */
    private void initViews() {
        this.title_bar_layout = (RelativeLayout) this.findViewById(R.id.title_bar);
        this.getPasswordTv = (TextView) this.findViewById(R.id.getPassword);
        this.registeTv = (TextView) this.findViewById(R.id.newUser);
        this.loginBtn = (Button) this.findViewById(R.id.loginBtn);
        this.skipBtn = (Button) this.findViewById(R.id.skipBtn);
        this.nameEdt = (EditText) this.findViewById(R.id.nameEdt);
        this.psdEdt = (EditText) this.findViewById(R.id.psdEdt);
        this.headPhoto = (ImageView) this.findViewById(R.id.headPhoto);

        this.getPasswordTv.setOnClickListener(this);
        this.registeTv.setOnClickListener(this);
        this.loginBtn.setOnClickListener(this);
        // The last successful number and password are restored, so a returning user can log in
        // again without typing.
        this.nameEdt.setText(manager.getUserNewPhone());
        this.psdEdt.setText(manager.getUserNewPassword());

        this.skipBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 点击事件
        switch (v.getId()) {
        // 跳过登录
            case R.id.skipBtn:
                exit();
                break;
            case R.id.loginBtn:
                nameTxt = nameEdt.getText().toString().trim();
                psdTxt = psdEdt.getText().toString().trim();
                // Only the name is validated; the password is sent as typed after trimming.
                if (Util.isPhoneNumber(nameTxt)) {
                    login();
                }
                else {
                    this.showMsg("手机号不正确");
                }

                break;
            case R.id.getPassword:
                // Both links open the same registration screen, with mode 2 to recover a password
                // and mode 1 to register.
                ResigerUI.goRegist(this, "找回密码", 2);
                break;
            case R.id.newUser:
                ResigerUI.goRegist(this, "注册", 1);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the entry activity of the module named in the shell config and closes this screen.
     */
    private void exit() {
        Intent intent = new Intent();
        String defaultModuleId = ShellController.getShellIDByShellConfig(this);
        String enterCode = "";
        // 首先判断是否有默认模块，如果有，取模块的enterCode 存在enterCode中
        if (ModuleController.getModule(this.getApplicationContext()).containsKey(
                Integer.valueOf(StringUtil.convertToInt(defaultModuleId, 14)))) {
            // enterCode stays empty when the module map has no key for that id, and that empty
            // string becomes the class name.
            enterCode = ModuleController.getModule(this.getApplicationContext())
                    .get(Integer.valueOf(StringUtil.convertToInt(defaultModuleId, 14))).getModuleEnter();
        }
        intent.setClassName(this.getApplicationContext(), enterCode);
        startActivity(intent);
        this.finish();
    }

    /**
     * 用户登录
     * 
     * InLogin
     * 
     */
    private void login() {
        // Builds the request from the device identity, the client type "a", the platform constant
        // and the app version, plus the typed credentials.
        InLogin submitData = new InLogin();
        submitData.setClientType("a");
        submitData.setECID("602935");
        submitData.setIMEI(Engine.getIMEI(this));
        submitData.setMsisdn(nameTxt);
        submitData.setPassword(psdTxt);
        submitData.setPlatform(Constants.platform);
        submitData.setUA(Engine.getUa());
        submitData.setVersion(Engine.getVersionCode(this));
        APIClient.post("app/app_terminal_login!login.action", submitData, new AsyncHttpResponseHandler() {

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
                    OutRegister bResp = JSON.parseObject(content, OutRegister.class);
                    showToast(bResp.getNotice());
                    // A success flag without a bean stores nothing and leaves the screen open,
                    // with the notice already toasted.
                    if (bResp.isSuccess() && null != bResp.getBean()) {
                        manager.setUserNewId(bResp.getBean().getUserId());
                        manager.setUserNewPhone(nameTxt);
                        manager.setUserNewPassword(psdTxt);
                        // Routing order: an isCancle extra goes to exit; otherwise a NOTLOGINFLAG
                        // extra opens terminalClassName if it is set, or returns RESULT_OK; with
                        // neither extra, goModuleEntre runs with 14.
                        if (fromFlag) {
                            exit();
                        }
                        else if (!TextUtils.isEmpty(notLogin)) {
                            if (!TextUtils.isEmpty(terminalClassName)) {
                                goTerminalClass(terminalClassName);
                            }
                            else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                        else {
                            goModuleEntre(LoginUI.this, 14);
                        }
                        // Removes this screen from screenManager only after the next screen has
                        // been chosen, matching the push in onCreate.
                        screenManager.popActivity(LoginUI.this);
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

    /**
     * Opens the named class in this package context and finishes, so back doesn't return to the
     * login form.
     */
    protected void goTerminalClass(String className) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
