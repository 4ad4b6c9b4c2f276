/*
 * Shows whether a payment succeeded along with its order number, and sets the activity result once
 * in onCreate so the caller gets RESULT_OK only for success; the button simply closes the screen.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.ec602935.android.R;

/**
 * 支付结果：extra "payresult"（0 成功，1 失败）与 "orderId"。成功时以 RESULT_OK 返回，让订单、
 * 购物车与商品页一并关闭；失败时返回订单页，可以换一种方式再付。
 */
public class PayResultUI extends UI {

	private boolean success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_ecb_pay_result);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("支付结果");
		// A missing extra defaults to 1 and so reads as failure; only exactly 0 counts as success.
		success = getIntent().getIntExtra("payresult", 1) == 0;
		String orderId = getIntent().getStringExtra("orderId");
		TextView tvResult = (TextView) findViewById(R.id.tv_pay_result);
		TextView tvOrderId = (TextView) findViewById(R.id.tv_pay_orderid);
		Button btnOk = (Button) findViewById(R.id.btn_pay_result_ok);
		tvResult.setText(success ? "订单提交成功" : "订单支付失败");
		tvOrderId.setText("订单号：" + (orderId == null ? "" : orderId));
		btnOk.setText(success ? "完成" : "返回订单");
		btnOk.setOnClickListener(this);
		// Set here rather than on click so the caller gets the same result however the screen is
		// closed, including with the back key.
		setResult(success ? RESULT_OK : RESULT_CANCELED, new Intent());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_pay_result_ok) {
			finish();
		}
	}
}
