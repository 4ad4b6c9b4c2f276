/*
 * Binds CsaTask to the NotifyTrans action; callers pass the CallBack, request JSON and module
 * type.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;

// 消息确认的Task (Csa/NotifyTrans)
class NotifyTransTask extends CsaTask {

	NotifyTransTask() {
		super(Constants.CSA_NOTIFY_TRANS);
	}
}
