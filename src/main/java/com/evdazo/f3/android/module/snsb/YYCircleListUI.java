/*
 * Shows the user's circles for one module. On start it creates the module's SQLite table, fills
 * the list from the local database, shows the protocol screen if it has not been accepted, and 200
 * ms later starts a pull-to-refresh that asks the server for the list. The request's CInfo holds
 * each circle in itemList with its largest stored message id. The server task's callback posts
 * success or failure to the shared handler, which installs a new adapter and toggles the
 * empty-state view. The same handler opens the contacts screen, shows the quit dialog and
 * refreshes again after a quit, which QuitCircleTask sends for the circle kept in yyCircle.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 圈子列表界面
 * */
public class YYCircleListUI extends UI {

	/**
	 * Message codes for handler; they share one switch with GO_CONTACTLISTUI, QUIT_CIRCLE,
	 * QUIT_CIRCLE_SUCCESS and REQUEST_PROTOCOL, so all these values must stay distinct.
	 */
	private static final int GET_CIRCLE_SUCCESS = 1;
	private static final int GET_CIRCLE_FAIL = 2;
	private ListView list;
	private View llCircle, llNocircle;
	private PullToRefreshListView mPullToRefresh; 
	private SNS_CircleListAdapter adapter;
	/**
	 * Replaced as a whole, by the database read in initCircleList and by the server result in
	 * handler; its ids and order build CInfo on the next refresh.
	 */
	private LinkedList<YYCircle> itemList = new LinkedList<YYCircle>();
	private Button headBtn = null;
	PreferencesManager preferences = null;// 配置文件
	private int moduleType = 0;
	private boolean iconFlag = false;
	private View add_more_circle_layout;
	protected boolean isRefreshing;
	SNSPreferencesManager snsManager;
	/**
	 * Set when handler gets QUIT_CIRCLE and read by QuitCircleTask on its background thread, so it
	 * must be set before the dialog's OK button is pressed.
	 */
	public YYCircle yyCircle;

	@Override
	public void setTopBarAndAction() {
		// initUIResource adds the footer inflated here to the list, so this method has to run
		// first.
		setContentView(R.layout.module_snsb_circle_list);
		preferences = new PreferencesManager(getApplicationContext());// 配置文件
		add_more_circle_layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.module_snsb_addcircleitem_layout, null);
		add_more_circle_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.module_snsb_btn_addcircle_bg));
		Intent toIntent = getIntent();
		// Defaults to 4 when the extra is absent; moduleType picks the SQLite table and is passed
		// to the adapters and the server task.
		moduleType = toIntent.getIntExtra("module_type", 4);
		// If "iconflag" is present but not a String, getStringExtra returns null and equals
		// throws; the catch then leaves iconFlag false.
		try {
			if (toIntent.hasExtra("iconflag")
					&& toIntent.getStringExtra("iconflag").equals("iconflag")) {
				iconFlag = true;
			}
		} catch (Exception e) {
		}
		headBtn = (Button) findViewById(R.id.btn_top_right);
	}

	/**
	 * 如果用户是第一次进来，要显示协议界面
	 * */
	private void goProtocolFirst() {
		// Opens the protocol screen only while the preference reports it not yet shown; the reply
		// is handled in onActivityResult under REQUEST_PROTOCOL.
		if (!preferences.isShowProtocol()) {
			Intent intent = new Intent(this, ProtocolUI.class);
			intent.putExtra("fromsnsb", "fromsnsb");
			intent.putExtra("tabbarFlag", !iconFlag);
			startActivityForResult(intent, REQUEST_PROTOCOL);
		}
	}

	/** 初始化UI */
	@Override
	public void initUIResource() {
		super.initUIResource();

		Intent toIntent = getIntent();
		moduleType = toIntent.getIntExtra("module_type", 4);

		llCircle = findViewById(R.id.ll_circle);
		llNocircle = findViewById(R.id.ll_nocircle);
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.pullable_scroll);
		list = mPullToRefresh.getRefreshableView();
		// Added before any setAdapter call, which older ListView versions require; the footer
		// stays below every adapter later installed by handler.
		list.addFooterView(add_more_circle_layout);
		add_more_circle_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(YYCircleListUI.this, YYCircleAddMoreCircle.class));
			}
		});
		// Also invoked directly, not only by a pull gesture, from initUIData and onRefreshList
		// through getOnRefreshListener.
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 开始刷新...
				isRefreshing = true;// 正在刷新
				getCircleListFormServer();// 获得圈子列表
			}
		});
	}

	/** 初始化UI数据 */
	@Override
	public void initUIData() {
		super.initUIData(); 
		// 创建不同模块的 SQLite 表

		DataBaseHelper helper = new DataBaseHelper(this);
		// Must come before initCircleList, which reads this module's table.
		helper.createSNSTable(moduleType);

		snsManager = new SNSPreferencesManager(getApplicationContext());
		goProtocolFirst();
		// 初始化圈子列表
		initCircleList();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Shows the pull header and then calls the listener itself, so the first server
				// fetch starts without any user gesture.
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);// 延迟
	}

	/**
	 * 初始化圈子列表
	 * */
	private void initCircleList() {
		// The adapter starts with no list and gets the database list through setItemList right
		// after.
		adapter = new SNS_CircleListAdapter(this, null, moduleType);
		itemList = getCircleListFromDB();// 给适配填充数据
		adapter.setItemList(itemList);
		list.setAdapter(adapter);// 设置listview的适配器
		adapter.setNotLookMsgVisble(false);
		list.setTextFilterEnabled(true);
	}

	/**
	 * 从本地显示圈子列表(读取SQ中的数据)
	 * */
	private LinkedList<YYCircle> getCircleListFromDB() {
		return YYCircleListManager.getCircleListFromDB(this, moduleType);
	}

	/**
	 * 获得圈子列表从服务器端，CInfo 中带上每个圈子的最大消息ID
	 **/
	private void getCircleListFormServer() {
		JSONObject request = new JSONObject();

		try {

			request.put("ECID", "602935");
			request.put("Msisdn", preferences.getUserNewPhone());

			// Joins circleId:maxMsgId pairs with commas and no trailing comma; e.g. circles 5 and
			// 9 with maxima 120 and 0 give "5:120,9:0", and an empty itemList sends "".
			String sendMsgId = "";
			if (itemList.size() != 0) {
				for (int i = 0; i < itemList.size(); i++) {
					if (i != itemList.size() - 1) {
						int circleId = itemList.get(i).getId();
						int maxMsgId = YYCircleListManager.getCircleMaxMsgId(
								this, circleId, moduleType);
						Log.i("CircleListUI", "取到的最大消息ID为：" + maxMsgId);
						sendMsgId += circleId + ":" + maxMsgId + ",";
					} else {
						int circleId = itemList.get(i).getId();
						int maxMsgId = YYCircleListManager.getCircleMaxMsgId(
								this, circleId, moduleType);
						Log.i("CircleListUI", "取到的最大消息ID为：" + maxMsgId);
						sendMsgId += circleId + ":" + maxMsgId;
					}
				}
			}
			request.put("CInfo", sendMsgId);
			Log.d("YYCircleListUI", "cInfo === " + sendMsgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback turns the result into a handler message, so list and toast updates run on
		// the handler's thread; a null result becomes GET_CIRCLE_FAIL.
		new YYGetCircleListFromServerTask()
				.execute(
						// 使用接口的方法来回调
						new CallBack() {
							@Override
							public void doCallBack(Object obj) {
								// 该obj传进来的值可能为null
								Message msg = Message.obtain();
								mPullToRefresh.setPullToRefreshEnabled(true);
								if (null != obj) {
									msg.what = GET_CIRCLE_SUCCESS;
									msg.obj = obj;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(GET_CIRCLE_FAIL);
								}
							}
						}, YYCircleListUI.this, request, moduleType);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YYCircleListUI.GET_CIRCLE_SUCCESS:// 取到圈子列表，显示出来 且数据更新
				// When obj holds null, itemList becomes null, the no-data toast shows and the
				// empty-state check below treats the list as empty.
				itemList = (LinkedList<YYCircle>) msg.obj;
				if (null != itemList) {
					isRefreshing = StringUtil.finishedRefresh(isRefreshing,
							mPullToRefresh);

					// A new adapter is built for each successful fetch rather than refilling the
					// old one.
					adapter = new SNS_CircleListAdapter(YYCircleListUI.this,
							itemList, moduleType);
					adapter.setItemList(itemList);
					list.setAdapter(adapter);

					list.setTextFilterEnabled(true);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.global_request_nodata), Toast.LENGTH_SHORT).show();
				}
				break;
			case YYCircleListUI.GET_CIRCLE_FAIL:
				Toast.makeText(getApplicationContext(), "网络连接失败了~", Toast.LENGTH_SHORT)
						.show();
				break;
			// msg.obj must carry the YYCircle; the contacts screen starts with request code
			// QUIT_CIRCLE so an OK result refreshes the list.
			case YYCircleListUI.GO_CONTACTLISTUI:
			    Intent intent = new Intent();
			    YYCircle circle = (YYCircle)msg.obj;
                intent.putExtra("circle", circle);
				intent.setClass(YYCircleListUI.this, YYContactsListUI.class);
				startActivityForResult(intent, QUIT_CIRCLE);
                break;
			case QUIT_CIRCLE:
				// Kept in a field because QuitCircleTask reads the circle later, after the
				// dialog's OK button is pressed.
				yyCircle = (YYCircle)msg.obj;
				
				Dialog dialog = buildDialog(YYCircleListUI.this, R.style.MyDialog, yyCircle);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case QUIT_CIRCLE_SUCCESS:
				onRefreshList();
				break;
			case REQUEST_PROTOCOL:
				break;
			}
			// Runs after every message, including those from QuitCircleTask whose codes match no
			// case, so the empty-state view always follows the current itemList.
			if (itemList!=null&&itemList.size()>0) {
				llNocircle.setVisibility(View.GONE);
			}else{
				llNocircle.setVisibility(View.VISIBLE);
			}
			// Clears the refreshing state after a failed refresh too, so the pull header never
			// stays stuck; other messages leave a running refresh alone.
			if (msg.what == YYCircleListUI.GET_CIRCLE_FAIL) {
				isRefreshing = StringUtil.finishedRefresh(isRefreshing,
						mPullToRefresh);
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	/**
	 * QuitCircleTask and the server callback read this field when they send, so a handler set here
	 * receives their messages.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * These codes serve both as activity request codes and as handler message codes.
	 */
	public static final int REQUEST_PROTOCOL = 10002;
	public static final int GO_CONTACTLISTUI = 3;
	public static final int QUIT_CIRCLE = 10000;
	public static final int QUIT_CIRCLE_SUCCESS = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on; any other result code leaves the screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROTOCOL:
				// The protocol screen returned OK but the preference still reports it not shown,
				// so the screen closes.
				if (!preferences.isShowProtocol()) {// 如果点击不接受协议
					finish();
				}
				break;
			case QUIT_CIRCLE:
				onRefreshList();
				break;
			}
		}
	}

	/**
	 * Does the same as the delayed start in initUIData: shows the header and fetches the list.
	 */
	private void onRefreshList() {
		mPullToRefresh.setRefreshing();
		mPullToRefresh.getOnRefreshListener().onRefresh();
		isRefreshing = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * 创建并返回按钮对话框
	 * 
	 */
	Dialog buildDialog(Context context, int theme, YYCircle circle) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.module_snsb_dialog_quit, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_main_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// The dialog body takes 80% of screenWidth, e.g. 1080 px gives 864 px; the cast needs
		// ll_main_layout's parent in the layout to be a RelativeLayout.
		params.width = (int)(screenWidth*0.8);
		layout.setLayoutParams(params);
		Button dialog_btn_ok = (Button) view
				.findViewById(R.id.dialog_button_ok);
		Button dialog_btn_cancle = (Button) view
				.findViewById(R.id.dialog_button_cancle);
		// 创建退出圈子对话框
		final Dialog dialog = new Dialog(context, theme);
		dialog.setContentView(view);
		dialog.setCancelable(true);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_button_ok:
					// The task reads yyCircle on its own thread, so the circle stays the one shown
					// in this dialog unless QUIT_CIRCLE arrives again first.
					new QuitCircleTask().execute();
					dialog.dismiss();
					break;
				case R.id.dialog_button_cancle:
					dialog.dismiss();
					break;
				}
			}
		};
		dialog_btn_ok.setOnClickListener(listener);
		dialog_btn_cancle.setOnClickListener(listener);
		return dialog;
	}

	/**
	 * Posts a QuitCircle request for yyCircle with the user's UID and reports the result through
	 * handler and toasts.
	 */
	class QuitCircleTask extends AsyncTask<Object, Object, Object> {

		JSONObject  jsonObject = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			Response response = new Response();
			JSONObject jobject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("ECID", "602935");
				jsonObject.put("CID", yyCircle.getId());
				jsonObject.put("UID", snsManager.getUID()+"");
				String url = Constants.SNSB_SERVER_DOMAIN + "QuitCircle";
				// Any exception while building or sending leaves jobject null, which onPostExecute
				// treats as a failed call.
				jobject = response.execute(url, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jobject;
		}

		@Override
		protected void onPostExecute(Object result) {
			JSONObject jsonObject = (JSONObject)result;
			// This message reaches handler in every case; with code 0, or -1 on a null reply, it
			// matches no case and only re-runs the empty-state check.
			Message msg = new Message();
			if (jsonObject!=null) {
				try {
					// A reply missing Result or Notice throws into the catch, so neither the
					// success message nor a toast is sent.
					boolean resultT = jsonObject.getBoolean("Result");
					String notice = jsonObject.getString("Notice"); 
					if (resultT) {
						// QUIT_CIRCLE_SUCCESS makes handler refresh the list from the server.
						handler.sendEmptyMessage(YYCircleListUI.QUIT_CIRCLE_SUCCESS);
						showToast("退出成功");
					}else{
						showToast(notice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				msg.what = -1;
				
			}
			YYCircleListUI.this.handler.sendMessage(msg);
		}
	}
}
