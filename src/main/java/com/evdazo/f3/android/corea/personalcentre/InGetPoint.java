package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：查询积分 (point!getPoint).
 */
public class InGetPoint extends BaseRequest {
}
