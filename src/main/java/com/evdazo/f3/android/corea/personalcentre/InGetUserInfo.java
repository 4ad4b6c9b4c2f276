package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：获取用户信息 (app_terminal_user!getUserInfo).
 */
public class InGetUserInfo extends BaseRequest {
}
