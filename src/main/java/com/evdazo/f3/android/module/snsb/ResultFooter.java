/*
 * Inflates a list footer once and switches it between a loading row and a get-more row. getView
 * returns the root to attach to a list, while hide, show and the two state methods change only the
 * visibility of the inner content, so the root stays attached even while the footer looks empty.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdazo.f3.ec602935.android.R;

public class ResultFooter {
	private View mFooterView;
	private View mContent;
	private LinearLayout llLoading, llGetMore;
	
	public ResultFooter(Context context) {
		mFooterView = LayoutInflater.from(context).inflate(R.layout.module_snsb_list_result_footer, null, false);
		mContent = mFooterView.findViewById(R.id.footer_content);
		llLoading = (LinearLayout) mContent.findViewById(R.id.ll_footer_loading);
		llGetMore = (LinearLayout) mContent.findViewById(R.id.ll_footer_getmore);
	}

	public View getView() {
		return mFooterView;
	}
	
	public View getContent() {
		return mContent;
	}
	
	/**
	 * 隐藏list底部
	 */
	public void hide() {
		mContent.setVisibility(View.GONE);
	}
	
	/**
	 * 显示list底部
	 */
	public void show() {
		mContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Calls show first, so this also works after hide, and it leaves exactly one of the two rows
	 * visible; showGetMore does the same the other way round.
	 */
	public void showLoading() {
		show();
		llLoading.setVisibility(View.VISIBLE);
		llGetMore.setVisibility(View.GONE);
	}
	
	public void showGetMore() {
		show();
		llLoading.setVisibility(View.GONE);
		llGetMore.setVisibility(View.VISIBLE);
	}
	
}
