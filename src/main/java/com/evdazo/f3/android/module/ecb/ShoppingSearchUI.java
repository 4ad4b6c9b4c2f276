/*
 * Searches products by the typed text, one page of results at a time. Every text change resets
 * paging to page 1, empties the shared searchList and requests the first page for the trimmed
 * text. Each successful reply appends its ShopBean items to searchList, which SearchAdapter
 * displays, and moves pageIndex on. The reply's "hasmore" flag decides whether the footer offers
 * another page, and tapping the footer requests it. The cancel icon clears the text, which runs
 * the watcher again.
 */
package com.evdazo.f3.android.module.ecb;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingSearchUI extends UI {
	private AutoCompleteTextView autoTvSearch;
	private ImageView ivSearchCancel;
	private View footerLayout;
	private TextView tvNoContent;
	private View loadProgressBar;
	private String searchTxt;
	private ListView lvShopSearch;
	private SearchAdapter saAdapter;
	/**
	 * SearchAdapter holds this same list, so every change is made in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<ShopBean> searchList = new ArrayList<ShopBean>();
	private static int pageSize = 6;
	/**
	 * The next page to request; it starts at 1, is reset to 1 on every text change, and moves
	 * forward only in onSuccess.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//添加布局文件
		setContentView(R.layout.module_ecb_shopping_search);
		super.onCreate(savedInstanceState);
		
		initLayout();
	}

	private void initLayout() {
		//设置标题
		tbSetBarTitleText("商品搜索");
		//控件类定义
		autoTvSearch = (AutoCompleteTextView) findViewById(R.id.searchtext);
		autoTvSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon is visible only while the field has text.
				if (StringUtil.isNullOrEmpty(s.toString())) {
					ivSearchCancel.setVisibility(View.GONE);
				}else {
					ivSearchCancel.setVisibility(View.VISIBLE);
				}
				// Paging restarts with every edit, so each edit, even a single keystroke, sends a
				// fresh page-1 query.
				pageIndex = 1;
				searchList.clear();
				saAdapter.notifyDataSetChanged();
				loadData();
			}
		});
		
		ivSearchCancel = (ImageView) findViewById(R.id.iv_search_cancel);
		ivSearchCancel.setOnClickListener(this);
		
		tvNoContent = (TextView) findViewById(R.id.tv_no_content);
		lvShopSearch = (ListView) findViewById(R.id.lv_shop_search);
		//设置footerlistview
		View listFooter = LayoutInflater.from(this).inflate(R.layout.module_ecb_list_footer, null);
		// Passing false makes the footer non-selectable as a list item; taps reach it through its
		// own click listener.
		lvShopSearch.addFooterView(listFooter, null, false);
		footerLayout = listFooter.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		
		loadProgressBar = listFooter.findViewById(R.id.list_loading);
		
		saAdapter = new SearchAdapter(this, screenWidth);
		lvShopSearch.setAdapter(saAdapter);
		saAdapter.setSearchList(searchList);
	}

	private void loadData() {
		searchTxt = autoTvSearch.getText().toString().trim();
		// Empty or blank input only shows the prompt toast and sends no request.
		if(StringUtil.isNullOrEmpty(searchTxt)) {
			showToast("请输入搜索内容");
		} else {
			// The page this request asks for: its reply is placed by it, whatever pageIndex is by then.
			final int page = pageIndex;
			JsonRequestParams params = new JsonRequestParams();
			params.put("moduletype",HomePage.ECB_MODULETYPE);
			params.put("ecid", "602935");
			params.put("pagesize", pageSize+"");
			params.put("pageindex", pageIndex+"");
			params.put("s", searchTxt);
			ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_SEARCH_SHOPDLIST, params,new JsonHttpResponseHandler(){

				@Override
				public void onStart() {
					try {
						// Without a connection, this shows a toast and skips showLoading and
						// super.onStart.
						if (!Engine.hasInternet(ShoppingSearchUI.this)) {
							showToast(getString(R.string.loading_server_failure));
							return;
						}
						showLoading();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					super.onStart();
				}
				
				@Override
				public void onFinish() {
					hideLoading();
					super.onFinish();
				}

				@Override
				public void onSuccess(org.json.JSONObject response) {
					super.onSuccess(response);
					LogManager.d("onSuccess:" + response);
					if(response != null) {
						try {
							if (response.getBoolean("result")) {
								tvNoContent.setVisibility(View.GONE);
								// The list is cleared again on page 1, so results from an earlier
								// query that arrive late are not mixed in. pageIndex moves forward
								// only after a successful page, to the one after this reply's page.
								if(page == 1) {
									searchList.clear();
								}
								// For example, a reply for page 2 sets pageIndex to 3, even if a
								// later edit has already reset it.
								pageIndex = page + 1;
								JSONArray ja = response.getJSONArray("info");
								for (int i = 0; i < ja.length(); i++) {
									ShopBean sb = new ShopBean(ja.getJSONObject(i));
									searchList.add(sb);
								}
								if(searchList.size() == 0) {
									tvNoContent.setVisibility(View.VISIBLE);
								}
								// A missing "hasmore" key throws into the catch, which shows the
								// empty text only if the list is empty.
								boolean moreFlag = response.getBoolean("hasmore");
								showHasMore(moreFlag);
								saAdapter.notifyDataSetChanged();
							}else {
								// A false result shows the empty text but keeps any results
								// already in the list.
								tvNoContent.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(searchList.size() == 0) {
								tvNoContent.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error, org.json.JSONObject errorResponse) {
					super.onFailure(error, errorResponse);
					tvNoContent.setVisibility(View.VISIBLE);
				}
				
				
			});
		}
	}
	
	public Handler handler = new Handler();
	
	/**
	 * 是否显示"查看更多"
	 * @param flag true:显示
	 */
	private void showHasMore(boolean flag) {
		// The footer is re-enabled here after a load-more tap disabled it, and the spinner is
		// hidden in either case.
		if(flag){
			footerLayout.setVisibility(View.VISIBLE);
			footerLayout.setEnabled(true);
		}else{
			footerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_footer_content:
			//点击加载更多
			loadProgressBar.setVisibility(View.VISIBLE);
			// Disabling the footer blocks repeated taps until showHasMore re-enables it; a failed
			// request leaves it disabled.
			footerLayout.setEnabled(false);
			loadData();
			break;
		case R.id.iv_search_cancel:
			// Clearing the text also fires afterTextChanged, which resets paging and, finding the
			// text empty, shows the prompt toast.
			autoTvSearch.setText("");
			tvNoContent.setVisibility(View.GONE);
			searchList.clear();
			saAdapter.notifyDataSetChanged();
			break;
		}
	}
}
