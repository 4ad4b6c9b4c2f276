package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：自动登录 (app_terminal_login!autoLogin): the device that logged in before.
 */
public class InAutoLogin extends BaseRequest {
}
