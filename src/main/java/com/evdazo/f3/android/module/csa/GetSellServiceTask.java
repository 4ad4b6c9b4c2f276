/*
 * Binds CsaTask to the customer-service list action; callers pass the CallBack, request JSON and
 * module type.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;

// 获取客服列表的Task (Csa/getcustomerservice)
class GetSellServiceTask extends CsaTask {

	GetSellServiceTask() {
		super(Constants.CSA_GET_CUSTOM_SERVICE);
	}
}
