package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：用户是否设置了密码 (app_terminal_login!hasPwd).
 */
public class InCheckPassword extends BaseRequest {
}
