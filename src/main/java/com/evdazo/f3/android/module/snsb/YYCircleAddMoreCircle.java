/*
 * Shows a pull-to-refresh list of circles the user can join, first from the local database and
 * then from the server. initUIData creates the table, shows the stored circles and schedules a
 * refresh that runs getCircleListFormServer. The server result comes back through the shared
 * handler, which swaps in a new adapter and toggles the empty-state view. Messages with the join
 * codes also go through that handler: a plain join posts directly, a failed join opens a dialog,
 * and the user-card path joins on that activity's OK result. The yyCircle field carries the circle
 * between these steps.
 */
package com.evdazo.f3.android.module.snsb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class YYCircleAddMoreCircle extends UI implements View.OnClickListener {
	
	private PullToRefreshListView mPullToRefresh;
	private SNS_AddMoreCircleListAdapter adapter;
	/**
	 * Holds the database list until a server result replaces it; its ids and order set the CInfo
	 * string sent to the server.
	 */
	private LinkedList<YYCircle> itemList = new LinkedList<YYCircle>();
	private Button headBtn = null;
	private ListView list;
	private View llCircle;
	private View llNocircle;
	/**
	 * Set true when a refresh starts and cleared through StringUtil.finishedRefresh after each
	 * message the handler processes.
	 */
	protected boolean isRefreshing;
	PreferencesManager preferences = null;
	/**
	 * Falls back to 4 when the intent has no module_type extra; it selects the database table, the
	 * update-state record and the server request.
	 */
	private int moduleType = 0;
	SNSPreferencesManager snsManager;
	
	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_addcircle_list);
		moduleType = getIntent().getIntExtra("module_type", 4);
	}
	
	@Override
	public void initUIResource() {
		super.initUIResource();
		// Both setTopBarAndAction and initUIResource read the same extra with the same default, so
		// the value matches whichever runs first.
		moduleType = getIntent().getIntExtra("module_type", 4);
		llCircle = findViewById(R.id.ll_circle);
		llNocircle = findViewById(R.id.ll_nocircle);
		preferences = new PreferencesManager(getApplicationContext());
		snsManager = new SNSPreferencesManager(getApplicationContext());
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.pullable_scroll);//这种方式获得对象
		list = mPullToRefresh.getRefreshableView();
		
		// requestUpdate calls this listener directly, so a programmatic refresh and a user pull
		// take the same path to the server.
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				getCircleListFormServer();
			}
		});
	}
	
	@Override
	public void initUIData() {
		super.initUIData();
		// The table must exist before initCircleList reads stored circles from it.
		new DataBaseHelper(this).createSNSTable(moduleType);
		new SNSPreferencesManager(getApplicationContext());
		
		initCircleList();
		// Both branches call requestUpdate, so a server refresh always runs when the screen opens;
		// only the else branch records the update state first.
		if (Constants.hasUpdate(this, moduleType)) {
			requestUpdate();
		}
		else {
			Constants.setUpdateStats(this, moduleType);
			requestUpdate();
		}
	}
	
	public void requestUpdate() {
		// Posted with a 200 ms delay on the handler, so it runs on the main thread; setRefreshing
		// shows the indicator and the listener is then invoked by hand.
		handler.postDelayed(new Runnable() {
			public void run() {
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);
	}
	
	/** 初始化圈子列表 */
	private void initCircleList() {
		adapter = new SNS_AddMoreCircleListAdapter(YYCircleAddMoreCircle.this);
		itemList = getCircleListFromDB();
		adapter.setItemListDefault(itemList);
		list.setAdapter(adapter);
		adapter.setNotLookMsgVisble(false);
		list.setTextFilterEnabled(true);
	}
	
	private LinkedList<YYCircle> getCircleListFromDB() {
		return YYCircleListManager.getCircleListFromDB(this, moduleType);
	}
	
	/** 获得圈子列表 */
	public void getCircleListFormServer() {
		// CInfo is a comma-separated list of id:maxMsgId pairs with no trailing comma; circles 5
		// and 9 with max message ids 120 and 0 give "5:120,9:0", and an empty list sends an empty
		// string.
		JSONObject cJSON = new JSONObject();
		try {
			cJSON.put("ECID", "602935");
			cJSON.put("Msisdn", preferences.getUserNewPhone());
			String cInfo = "";
			if (itemList.size() != 0) {
				for (int i = 0; i < itemList.size(); i++) {
					// Every element except the last gets a trailing comma, which keeps the
					// separator count one less than the pair count.
					if (i < itemList.size() - 1) {
						int id = itemList.get(i).getId();
						int circleMaxId = YYCircleListManager
								.getCircleMaxMsgId(YYCircleAddMoreCircle.this,
										id, moduleType);
						Log.i("CircleListUI", "取到的最大消息ID为：" + circleMaxId);
						cInfo = cInfo + id + ":" + circleMaxId + ",";
					}
					else {
						int id = itemList.get(i).getId();
						int circleMaxId = YYCircleListManager
								.getCircleMaxMsgId(YYCircleAddMoreCircle.this,
										id, moduleType);
						Log.i("CircleListUI", "取到的最大消息ID为：" + circleMaxId);
						cInfo = cInfo + id + ":" + circleMaxId;
					}
				}
			}
			cJSON.put("CInfo", cInfo);
			
			Log.d("YYCircleAddMoreCircle", "cInfo === " + cInfo);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null result becomes a success message carrying the list and null becomes a failure
		// message; both reach the UI only through the handler.
		new YYGetCircleListFromServerTask().execute(new CallBack() {
			@Override
			public void doCallBack(Object obj) {
				Message msg = Message.obtain();
				mPullToRefresh.setPullToRefreshEnabled(true);
				if (obj != null) {
					msg.what = GET_CIRCLE_SUCCESS;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
				else {
					handler.sendEmptyMessage(GET_CIRCLE_FAIL);
				}
			}
		}, this, cJSON, moduleType);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Replacing the handler redirects later refresh posts and server callbacks to the new one.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CIRCLE_SUCCESS:
				// On success the new list replaces itemList and gets a fresh adapter built with
				// moduleType; a null list shows the no-data toast instead.
				itemList = (LinkedList) msg.obj;
				if (itemList != null) {
					isRefreshing = StringUtil.finishedRefresh(isRefreshing,
						mPullToRefresh);
					adapter = new SNS_AddMoreCircleListAdapter(
						YYCircleAddMoreCircle.this, itemList, moduleType);
					adapter.setItemListDefault(itemList);
					list.setAdapter(adapter);
					list.setTextFilterEnabled(true);
				}
				else {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.global_request_nodata),
						Toast.LENGTH_SHORT).show();
				}
				break;
			// itemList is left unchanged here, so the empty-state check below still reflects the
			// previously shown circles.
			case GET_CIRCLE_FAIL:

				Toast.makeText(getApplicationContext(), "网络连接失败了~",
					Toast.LENGTH_SHORT).show();
				break;
			case MODULE_SNSB_JOINCIRCLE_FAILED:
				// Kept in the field because the dialog's confirm button sends yyCircle, not the
				// method parameter.
				yyCircle = (YYCircle) msg.obj;
				Dialog dialog = buildDialog(YYCircleAddMoreCircle.this,
					R.style.MyDialog, yyCircle);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case MODULE_SNSB_JOINCIRCLE_RETURN_FROM_USERCARD:
				// Kept so onActivityResult can join this circle; the request code reuses this
				// message constant.
				yyCircle = (YYCircle) msg.obj;
				Intent intent = new Intent(YYCircleAddMoreCircle.this,
					YYUserCardUI.class);
				intent.putExtra("isFromCircle", true);
				startActivityForResult(intent,
					MODULE_SNSB_JOINCIRCLE_RETURN_FROM_USERCARD);				
				break;
			case MODULE_SNSB_JOINCIRCLE:
				requestJoinCircle((YYCircle) msg.obj, 0);				
				break;
			}
			// Runs after every message type, including the join messages.
			if (itemList != null && itemList.size() > 0) {
				llNocircle.setVisibility(View.GONE);
			} else {
				llNocircle.setVisibility(View.VISIBLE);
			}
			isRefreshing = StringUtil.finishedRefresh(isRefreshing,
				mPullToRefresh);
		}
	};
	/**
	 * Message codes read by the handler; the public ones are visible to code outside this class.
	 */
	private static final int GET_CIRCLE_FAIL = 2;
	public static final int GET_CIRCLE_SUCCESS = 1;
	public static final int MODULE_SNSB_JOINCIRCLE_FAILED = 100;
	private YYCircle yyCircle;
	public static final int MODULE_SNSB_JOINCIRCLE_RETURN_FROM_USERCARD = 101;
	public static final int MODULE_SNSB_JOINCIRCLE = 102;
	
	/** 申请加入圈子 */
	private void requestJoinCircle(final YYCircle circle, final int knowflag) {
		
		ContentValues cContentValues = new ContentValues();
		cContentValues.put("ECID", "602935");		
		cContentValues.put("UID", "" + snsManager.getUID());
		cContentValues.put("CID", "" + circle.getId());
		cContentValues.put("knowflag", knowflag);
		cContentValues.put("Msisdn", preferences.getUserNewPhone());
		ResponseJsonClient.post(Constants.SNSB_SERVER_DOMAIN
			+ "JoinCircles", cContentValues, false,
			new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();					
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);					
					try {
						JSONObject obj = new JSONObject(content);
						if (obj.getString("Result").equals("true")) {
							requestUpdate();
						}
						if(knowflag != 1){
							showToast(obj.getString("Notice"));
						}
					}
					catch (Exception e) {
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result joins; any other result code leaves the circle unjoined.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case MODULE_SNSB_JOINCIRCLE_RETURN_FROM_USERCARD:
					if (yyCircle != null) {
						requestJoinCircle(yyCircle, 0);
					}
					break;
			}
		}
	}
	
	/**
	 * The dialog is 0.8 of screenWidth, so 1080 gives 864 pixels; the audit remark line is shown,
	 * prefixed by the remark string, only when the remark is non-empty.
	 */
	Dialog buildDialog(Context context, int theme, final YYCircle yycircle) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
			.inflate(R.layout.module_snsb_dialog, null);
		LinearLayout ll = (LinearLayout) view
			.findViewById(R.id.ll_main_layout);
		// The cast requires ll's parent in module_snsb_dialog to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutdParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
		int dialogWidth = (int) (0.8 * screenWidth);
		layoutdParams.width = dialogWidth;
		ll.setLayoutParams(layoutdParams);
		Button btndetermine = (Button) view
			.findViewById(R.id.dialog_button_ok);
		Button btnCancle = (Button) view.findViewById(R.id.dialog_button_cancle);
		TextView tvRemark = (TextView) view.findViewById(R.id.tv_auditRemark);
		
		String auditRemark = yycircle.getAuditRemark();
		if (TextUtils.isEmpty(auditRemark)) {
			tvRemark.setVisibility(View.GONE);
		}
		else {
			tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(getString(R.string.remark) + auditRemark);
		}
		final Dialog dialog = new Dialog(context, theme);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_button_ok:			
						requestJoinCircle(yyCircle, 1);
						dialog.dismiss();
						break;
					case R.id.dialog_button_cancle:
						dialog.dismiss();
						break;
				}
			}
		};
		btndetermine.setOnClickListener(listener);
		btnCancle.setOnClickListener(listener);
		return dialog;
	}
	
	/**
	 * These lifecycle overrides only print their own name to standard output after calling super.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
	}
}
