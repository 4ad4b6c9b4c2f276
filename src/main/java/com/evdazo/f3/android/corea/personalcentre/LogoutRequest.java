package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：注销 (app_terminal_login!logout).
 */
public class LogoutRequest extends BaseRequest {
}
