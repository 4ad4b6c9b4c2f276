/*
 * Binds CsaTask to the leave-message action; callers pass the CallBack, request JSON and module
 * type.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;

// 获取离线消息的Task (Csa/getmessage)
class GetLeaveMessageTask extends CsaTask {

	GetLeaveMessageTask() {
		super(Constants.CSA_GET_LEAVE_MESSAGE);
	}
}
