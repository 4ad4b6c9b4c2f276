/*
 * Binds CsaTask to the sendmessage action; callers pass the CallBack, request JSON and module
 * type.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;

// 发送消息的Task (Csa/sendmessage)
class SendMessageTask extends CsaTask {

	SendMessageTask() {
		super(Constants.CSA_SEND_MESSAGE);
	}
}
