package com.evdazo.f3.android.corea.ui;

/**
 * 标记嵌入页面：由它发起 startForwardActivity 的请求。
 */
public interface IActivityForwarder {
}
