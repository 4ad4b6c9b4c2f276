/*
 * A chat screen that lets the user message several customer-service agents, shown as a row of
 * scrollable tabs at the top. The tab list is first built from a cached JSON file and then
 * refreshed from the server; building it starts the download of offline messages, selects the
 * first tab and starts a background poll for incoming messages. Worker callbacks and the poll
 * thread only post codes and replies to a main-thread Handler, which saves messages through
 * MessageManager, updates the visible list and confirms receipt with the server. Outgoing messages
 * are saved and shown at once under a local guid, which the server's msgid replaces once the send
 * succeeds.
 */
package com.evdazo.f3.android.module.csa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.GuidCreator;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base class UI supplies screenWidth and the initUIResource/initUIData hooks; both overrides
 * here call super after their own work.
 */
public class CsMainUI extends UI {
	/**
	 * Codes for the Handler's what field. MESSAGE_SIZE_PICK and MAKE_LONG_CONNECTION_FAIL have no
	 * case and fall through to default.
	 */
	private static final int GET_SELL_SERVICE_SUCCESS = 0;
	private final static int GET_SELL_SERVICE_FAIL = 1;
	private final static int GET_LEAVE_MESAGE_FAIL = 2;
	private final static int GET_LEAVE_MESAGE_SUCCESS = 3;
	private final static int SEND_MESSAGE_SUCCESS = 4;
	private final static int SEND_MESSAGE_FAIL = 5;
	private final static int MAKE_LONG_CONNECTION_SUCCESS = 6;
	private final static int MESSAGE_CONFIRM_SUCCESS = 7;
	private final static int MESSAGE_CONFIRM_FAIL = 8;
	private final static int MAKE_LONG_CONNECTION_FAIL = 9;
	private final static int MESSAGE_SIZE_PICK = 10;

	/**
	 * Per-module cache file for the tab list, set in initUIData from the cache folder plus an MD5
	 * of "getcustomerservice" and moduleType, so each module type keeps its own file.
	 */
	private String sell_service_cache_path = "";
	/**
	 * File contents cached in memory. getLocalSellService reads the file only while this is empty,
	 * so the file is read at most once per screen.
	 */
	private String sell_service_local = "";
	/**
	 * Read from the "module_type" intent extra, defaulting to 0. It selects the database table,
	 * the cache file and the server URL for every request.
	 */
	private int moduleType;
	private PreferencesManager manager;
	protected JSONObject jsonResult;
	private HorizontalScrollView scrollView;
	private LinearLayout linearLayout;
	/**
	 * Tab buttons in the same order as serviceKinds. Each button's id is its csid, so index j here
	 * is index j in serviceKinds.
	 */
	private List<Button> layoutList;
	/**
	 * Raw body of the latest poll reply, written by the poll thread.
	 */
	public String line;
	private boolean isRunning = false; // this screen's poll; another chat screen's onDestroy must not end it
	private View headerLayout;
	View headerView;
	InputMethodManager imm;
	private ListView listView;
	private ChatMsgViewAdapter mAdapter;
	private List<ChatMsgItem> mDataArrays = new ArrayList<ChatMsgItem>();
	private Button sendBtn;
	/**
	 * csid of the selected tab. The poll thread reads it on each pass, so a tab switch changes the
	 * next request even without a new task.
	 */
	private int curCsId;
	private EditText mEditTextContent;
	AdapterView.AdapterContextMenuInfo info;
	private Button lastButton;
	private int startX;
	private int toX;
	private ProgressBar loadProgressBar;
	private ImageView ivBannerBg;
	private int buttonWidth;
	private List<CustomerService> serviceKinds = null;
	private Button curButton;
	/**
	 * Index of the selected tab in layoutList and serviceKinds, used to choose the agent icon.
	 */
	private int position;
	private String contString;
	/**
	 * The single poll task. makeLongConnection cancels the previous one before it replaces it.
	 */
	LongConnectrionTask longTask = null;

	/**
	 * Returns null when building or executing the request throws, so callers have to treat null as
	 * "no reply". The body is sent as a UTF-8 string entity.
	 */
	public static HttpResponse sendPost(DefaultHttpClient httpClient,
			String url, String param) {

		HttpResponse response = null;

		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "charset=UTF-8");

			httpPost.setEntity(new StringEntity(param, "UTF-8"));

			response = httpClient.execute(httpPost);
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Runs on the main thread, so worker callbacks only post a code here. Replies come with the
	 * message (obj), so a later reply cannot replace one that is not handled yet.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SELL_SERVICE_SUCCESS:
				initSellService((JSONObject) msg.obj);
				break;
			case GET_SELL_SERVICE_FAIL:
				showMessage("网络异常，请检查!");
				break;
			case GET_LEAVE_MESAGE_FAIL:
				showMessage("网络异常，请检查!");
				break;
			// On success the bundle holds the local guid and the server msgid, and the row is
			// switched from the guid to that msgid with status 1.
			case SEND_MESSAGE_SUCCESS:
				Bundle bundle = msg.getData();
				String guid = bundle.getString("guid");
				String msgid = bundle.getString("msgid");
				updateMsgIdAndConIdByGuid(msgid, guid, 1);
				break;
			// On failure the guid is written as both msgId and guid with status -1, so the row
			// keeps its guid and resendMessageToServer can send it again under the same guid.
			case SEND_MESSAGE_FAIL:
				Bundle bundle2 = msg.getData();
				String guid_f = bundle2.getString("guid");
				LogManager.d("RR", "guid == " + guid_f);
				showMessage("发送消息失败");
				updateMsgIdAndConIdByGuid(guid_f, guid_f, -1);
				break;

			// Offline messages are confirmed to the server only when some arrived and the database
			// save returned true. Only those for the open tab go into the visible list; the others
			// stay in the database until their tab is opened.
			case GET_LEAVE_MESAGE_SUCCESS:
				List<ChatMsgItem> list = parseLeaveMessage((JSONObject) msg.obj);
				boolean save = MessageManager.saveMessageToDB(CsMainUI.this,
						list, moduleType);
				if (list != null && list.size() > 0 && save) {
					notifyServer(list, "confirm");
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getCsId() == curCsId) {
							mDataArrays.add(list.get(i));
						}
						mAdapter.notifyDataSetChanged();
					}
					listView.setSelection(listView.getCount() - 1);
				}
				break;
			// Poll replies are saved, the current tab's part is shown, and receipt is confirmed
			// only when the reply parsed to at least one message.
			case MAKE_LONG_CONNECTION_SUCCESS:
				List<ChatMsgItem> msgItems = parseComeMessage((String) msg.obj);
				MessageManager.saveMessageToDB(CsMainUI.this, msgItems,
						moduleType);
				addMessageToChatList(msgItems);
				if (msgItems.size() > 0) notifyServer(msgItems, "confirm");
				LogManager.d("GG", "服务器返回长连接结果：" + msg.obj);
				break;
			case MESSAGE_CONFIRM_SUCCESS:
				parseConfirmMessage((JSONObject) msg.obj);
				break;
			case MESSAGE_CONFIRM_FAIL:
				showMessage("确认消息失败");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Appends only items whose csid matches the open tab, then jumps to the last row. An empty
	 * list still refreshes and scrolls.
	 */
	protected void addMessageToChatList(List<ChatMsgItem> msgItems) {
		for (int i = 0; i < msgItems.size(); i++) {
			if (msgItems.get(i).getCsId() == curCsId) {
				mDataArrays.add(msgItems.get(i));
			}
		}
		mAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * Rebuilds the adapter from the database for the open tab. It reads serviceKinds at position,
	 * so it must run only after setTab has picked a tab from a built list.
	 */
	protected void addMessageToChatList() {
		mDataArrays.clear();
		mDataArrays.addAll(getLocalmessageFromDB(curCsId));
		
		mAdapter = new ChatMsgViewAdapter(CsMainUI.this, mDataArrays);
		mAdapter.setIconUrl(serviceKinds.get(position).getIconUrl());
		listView.setAdapter(mAdapter);
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * Requests offline messages for every agent (csid 0) from the start (SinceID 0). A reply with
	 * result false or a null reply posts the failure code; a reply without a result key only
	 * prints the exception.
	 */
	protected void getLeaveMessageFromServer() {
		try {
			JSONObject param = new JSONObject();
			param.put("ECID", "602935");
			param.put("IMEI", Constants.imei);
			param.put("Msisdn", manager.getUserId("9999"));
			param.put("csid", 0);
			param.put("SinceID", 0);
			LogManager.d("GG", "请求离线数据：" + param.toString());

			GetLeaveMessageTask task = new GetLeaveMessageTask();
			task.execute(new CallBack() {
				@Override
				public void doCallBack(Object obj) {
					jsonResult = (JSONObject) obj;
					try {
						if (jsonResult != null
								&& jsonResult.getBoolean("result")) {
							LogManager.d("GG", "离线消息结果" + obj.toString());
							handler.obtainMessage(GET_LEAVE_MESAGE_SUCCESS, jsonResult).sendToTarget();
						} else {
							handler.sendEmptyMessage(GET_LEAVE_MESAGE_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, param, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a page of at most 10 rows starting from the table's max id. A full page shows the
	 * load-more header, since more rows may exist, and a shorter page hides it.
	 */
	protected List<ChatMsgItem> getLocalmessageFromDB(int cid) {
		String maxId = MessageManager.getMaxId(this, moduleType, cid);
		List<ChatMsgItem> list = MessageManager.getMessageListFromDB(this,
				moduleType, cid, maxId, 10, false);
		if (list.size() >= 10) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
		return list;
	}

	/**
	 * Fetches the tab list. The UI is rebuilt and the cache file rewritten only when the reply's
	 * JSON text differs from the cached text (case-insensitive), so an unchanged list causes no
	 * redraw.
	 */
	private void getSellServiceFromServer() {
		try {
			JSONObject param = new JSONObject();
			param.put("ECID", "602935");
			param.put("IMEI", Constants.imei);
			param.put("Msisdn", manager.getUserId("9999"));

			GetSellServiceTask task = new GetSellServiceTask();
			task.execute(new CallBack() {
				@Override
				public void doCallBack(Object obj) {
					jsonResult = (JSONObject) obj;
					try {
						if (jsonResult != null
								&& jsonResult.getBoolean("result")) {
							if (!jsonResult.toString().equalsIgnoreCase(
									getLocalSellService())) {
								LogManager.d("更新本地");
								handler.obtainMessage(GET_SELL_SERVICE_SUCCESS, jsonResult).sendToTarget();
								FileUtils.writeFile(jsonResult.toString(),
										sell_service_cache_path, "utf-8");
							} else {
								LogManager.d("本地与服务器一致，不需要更新");
							}
						} else {
							handler.sendEmptyMessage(GET_SELL_SERVICE_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, param, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields from csid to ordernum are required; status and iconurl are optional and default to 0
	 * and "". A bad entry ends the loop, and the entries parsed before it are returned.
	 */
	protected List<CustomerService> getSellServiceKinds(JSONObject jsonResult) {
		List<CustomerService> list = new ArrayList<CustomerService>();
		try {
			JSONArray array = jsonResult.getJSONArray("info");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					int csid = json.getInt("csid");
					String ecid = json.getString("ecid");
					String eccid = json.getString("eccid");
					String duty = json.getString("duty");
					String name = json.getString("name");
					int ordernum = json.getInt("ordernum");
					int status = json.optInt("status");
					String iconUrl = json.optString("iconurl");
					CustomerService item = new CustomerService(csid, ecid,
							eccid, duty, name, ordernum, status, iconUrl);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns "" when there is no cache file or reading it fails.
	 */
	private String getLocalSellService() {
		try {
			if (StringUtil.isNullOrEmpty(sell_service_local)
					&& new File(sell_service_cache_path).exists()) {
				sell_service_local = FileUtils.readFile(sell_service_cache_path,
						"utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sell_service_local;
	}

	/**
	 * Uses listView and the other views that initUIResource assigns, so that must already have
	 * run. Any exception here goes to LogManager.logEx and super.initUIData still runs.
	 */
	@Override
	public void initUIData() {
		try {

			DataBaseHelper databaseHelper = new DataBaseHelper(
					getApplicationContext());
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			CsaDatabase.createNewsTable(moduleType,
					databaseHelper.getWritableDatabase());
			manager = new PreferencesManager(CsMainUI.this);
			sell_service_cache_path = Constants.TT_IMG_CACHE_FOLDE
					+ StringUtil.toMD5("getcustomerservice"
							+ moduleType);
			// With a cached list, the tabs and chat are built right away from the file. Without
			// one, an empty adapter is set and scrolling the list hides the keyboard.
			if (!StringUtil.isNullOrEmpty(getLocalSellService())) {
				JSONObject obj = new JSONObject(getLocalSellService());
				initSellService(obj);
			} else {
				mAdapter = new ChatMsgViewAdapter(CsMainUI.this, mDataArrays);
				listView.setAdapter(mAdapter);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						hideInputMethod();
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});
			}
			// The server fetch runs in both branches. It redraws only when the server copy differs
			// from the cache.
			getSellServiceFromServer();
			this.registerForContextMenu(listView);
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		super.initUIData();
	}

	private void hideInputMethod() {
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Views must exist before initUIData runs. moduleType is read here, before any database or
	 * network use.
	 */
	@Override
	public void initUIResource() {
		setContentView(R.layout.module_csa_csalist);
		moduleType = getIntent().getIntExtra("module_type", 0);
		sendBtn = (Button) findViewById(R.id.csa_send);
		sendBtn.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.csa_editmsg);
		listView = (ListView) findViewById(R.id.csa_listview);
		headerView = LayoutInflater.from(CsMainUI.this).inflate(
				R.layout.module_csa_list_footer, null);
		// Passing false makes the header unselectable. As the list's first row it moves every
		// message one position down, which is why onContextItemSelected subtracts 1.
		listView.addHeaderView(headerView, null, false);
		headerLayout = headerView.findViewById(R.id.list_footer_content);
		loadProgressBar = (ProgressBar) headerView
				.findViewById(R.id.list_loading);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalview);
		headerLayout.setOnClickListener(this);
		ivBannerBg = (ImageView) findViewById(R.id.imageView_banner_bg);
		super.initUIResource();
	}

	/**
	 * When menuInfo is not an AdapterContextMenuInfo the menu gets no items. Item ids 0, 1 and 2
	 * map to delete, copy and resend in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		menu.setHeaderTitle(getString(R.string.plz_select));
		menu.add(0, 0, 0, "删除消息");
		menu.add(0, 1, 0, "复制内容");
		menu.add(0, 2, 0, "重新发送");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {

			// The -1 offsets the header row. For example, a long press on the first message gives
			// info.position 1, so p is 0, the first entry of mDataArrays.
			int p = info.position - 1;
			switch (item.getItemId()) {
			case 0:
				boolean result = MessageManager.deletemsgFromDBByMsgId(this,
						mDataArrays.get(p).getId(), moduleType);
				if (result) {
					mDataArrays.remove(p);
					mAdapter.notifyDataSetChanged();
					showMessage("删除消息成功");
				} else {
					showMessage("删除消息失败");
				}
				return true;
			case 1:
				String str = mDataArrays.get(p).getMsgStr();
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(CLIPBOARD_SERVICE);
				clip.setText(str);
				showMessage("复制成功");
				return true;
			case 2:
				resendMessageToServer(mDataArrays.get(p));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends an existing row again, reusing its msgId as the guid. After a failed send that msgId
	 * is still the local guid, so the success reply can find the row. The row is set to status 0
	 * and redrawn before the request goes out.
	 */
	private void resendMessageToServer(ChatMsgItem chatMsgItem) {
		final String content = chatMsgItem.getMsgStr();
		final String guid = chatMsgItem.getMsgId();
		chatMsgItem.setStatus(0);
		mAdapter.notifyDataSetChanged();
		try {
			JSONObject params = new JSONObject();
			params.put("ECID", "602935");
			params.put("Msisdn", manager.getUserId("9999"));
			params.put("CSID", curCsId);
			params.put("IMEI", Constants.imei);
			params.put("ConID", 0);
			params.put("Message", content);
			params.put("MsgType", 0);
			params.put("guid", guid);
			params.put("Description", "");
			LogManager.d("GG", "向服务器发送消息：" + params.toString());
			SendMessageTask task = new SendMessageTask();
			task.execute(new CallBack() {
				@Override
				public void doCallBack(Object obj) {
					JSONObject jsonObj = (JSONObject) obj;
					try {
						if (jsonObj != null
								&& jsonObj.getBoolean("result")) {
							LogManager.d("GG", "发送消息结果" + obj.toString());
							Message msg = new Message();
							Bundle bundle = new Bundle();
							String msgId = jsonObj.getString("msgid");
							bundle.putString("guid", guid);
							bundle.putString("msgid", msgId);
							msg.setData(bundle);
							msg.what = SEND_MESSAGE_SUCCESS;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("guid", guid);
							msg.setData(bundle);
							msg.what = SEND_MESSAGE_FAIL;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("guid", guid);
						msg.setData(bundle);
						msg.what = SEND_MESSAGE_FAIL;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}, params, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by view id only. Tab ids are csids, so any clicked view whose id equals a csid is
	 * treated as a tab.
	 */
	private boolean isClickTopBarView(View v) {
		boolean result = false;
		if (layoutList != null && layoutList.size() > 0) {
			for (int i = 0; i < layoutList.size(); i++) {
				if (layoutList.get(i).getId() == v.getId()) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Starts a fresh poll with conId 0. THREAD_POOL_EXECUTOR keeps the endless loop off the serial
	 * executor that plain AsyncTask.execute uses.
	 */
	private void makeLongConnection() {
		try {
			JSONObject params = new JSONObject();
			params.put("conId", 0);
			params.put("ECID", "602935");
			params.put("IMEI", Constants.imei);
			params.put("Msisdn", manager.getUserId("9999"));
			params.put("CSID", curCsId);
			LogManager.d("GG", "长连接请求数据：" + params.toString());

			if (longTask != null) longTask.cancel(true);
			longTask = new LongConnectrionTask();
			longTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (Exception e) {
		}
	}

	/**
	 * For "confirm" with a non-empty list, the msgIds are sent as one comma-separated string. For
	 * example, ids a, b and c give "a,b,c", and a single id a gives "a". A successful reply posts
	 * MESSAGE_CONFIRM_SUCCESS, whose notice text is shown as a toast.
	 */
	protected void notifyServer(List<ChatMsgItem> list, String notifyType) {
		try {
			JSONObject params = new JSONObject();
			params.put("ECID", "602935");
			params.put("IMEI", Constants.imei);
			params.put("Msisdn", manager.getUserId("9999"));
			params.put("cmd", notifyType);
			if (list != null && list.size() > 0 && notifyType.equals("confirm")) {
				String msg_ids = "";
				if (list.size() > 1) { // 多个MessageId
					for (int i = 0; i < list.size() - 1; i++) {
						msg_ids += list.get(i).getMsgId() + ",";
					}
					msg_ids += list.get(list.size() - 1).getMsgId();
				} else { // 一个MessageId
					msg_ids += list.get(0).getMsgId();
				}
				params.put("message", msg_ids);
			}
			LogManager.d("GG", "接收消息确认：" + params.toString());

			NotifyTransTask task = new NotifyTransTask();
			task.execute(new CallBack() {
				@Override
				public void doCallBack(Object obj) {
					try {
						jsonResult = (JSONObject) obj;
						if (jsonResult != null
								&& jsonResult.getBoolean("result")) {
							LogManager.d("GG", "消息确认返回结果：" + obj.toString());
							handler.obtainMessage(MESSAGE_CONFIRM_SUCCESS, jsonResult).sendToTarget();
						} else {
							handler.sendEmptyMessage(MESSAGE_CONFIRM_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, params, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tab buttons are checked first, then the send button, then the load-more header.
	 */
	@Override
	public void onClick(View view) {
		if (isClickTopBarView(view)) {
			setTab((Button) view);
		} else if (view == sendBtn) {
			contString = mEditTextContent.getText().toString();
			hideInputMethod();
			sendMessageToServer(contString);
		} else if (headerLayout == view) {
			loadMore();
		}
	}

	/**
	 * Finds the smallest numeric id among the loaded rows and asks the database for up to 10 rows
	 * from there, then puts them at the front. For example, ids "12", "9" and "15" give min_id
	 * "9". Expects at least one loaded row, and every id must parse as an int.
	 */
	private void loadMore() {
		loadProgressBar.setVisibility(View.VISIBLE);
		String min_id = mDataArrays.get(0).getId();
		for (int i = 1; i < mDataArrays.size(); i++) {
			if (Integer.parseInt(min_id) > Integer.parseInt(mDataArrays.get(i)
					.getId())) {
				min_id = mDataArrays.get(i).getId();
			}
		}
		List<ChatMsgItem> list = MessageManager.getMessageListFromDB(this,
				moduleType, curCsId, min_id, 10, true);
		mDataArrays.addAll(0, list);
		mAdapter.notifyDataSetChanged();
		if (list.size() >= 10) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
		// With the header at position 0, position list.size() is the last of the newly added rows,
		// so the view stays near the row the reader was on.
		listView.setSelection(list.size());
	}

	/**
	 * The in-memory row changes only if the database update succeeded, so the screen never shows a
	 * state that was not stored.
	 */
	private boolean updateMsgIdAndConIdByGuid(String msgId, String guid,
			int status) {
		boolean result = MessageManager.updateMsgIdAndConIdByGuid(this,
				moduleType, msgId, guid, status);
		if (!result) {
			LogManager.d("YY", "我没更新");
			LogManager.d("YY", "更新数据库此msgId失败");
		} else {
			LogManager.d("YY", "我更新了");
			updateMsgIdInList(msgId, guid, status);
		}
		return result;
	}

	/**
	 * Searches from the newest row backward and stops at the first row whose msgId equals the
	 * guid, so only one row changes.
	 */
	private void updateMsgIdInList(String msgId, String guid, int status) {
		for (int i = mDataArrays.size() - 1; i >= 0; i--) {
			String s = mDataArrays.get(i).getMsgId();
			if (s.equals(guid)) {
				mDataArrays.get(i).setMsgId(msgId);
				mDataArrays.get(i).setStatus(status);
				LogManager.d("YY", guid + " 替换为 " + mDataArrays.get(i).getMsgId());
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Accepts only replies whose result is true. Each item is marked incoming, and its name is
	 * taken from the serviceKinds entry whose tab id matches its csid; an unknown csid leaves the
	 * name unset. A parse error returns the items read before it, and null input returns an empty
	 * list.
	 */
	protected List<ChatMsgItem> parseComeMessage(String json) {
		List<ChatMsgItem> list = new ArrayList<ChatMsgItem>();
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				if (object != null && object.getBoolean("result")) {
					JSONArray array = object.getJSONArray("info");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							int conid = jsonObject.getInt("conid");
							String content = jsonObject.getString("message");
							int csid = jsonObject.getInt("csid");
							String msgId = jsonObject.getString("msgid");
							String addTime = jsonObject.getString("addtime");
							ChatMsgItem item = new ChatMsgItem();
							item.setComMeg(true);
							item.setConId(conid);
							item.setCsId(csid);
							item.setMsgId(msgId);
							item.setMsgStr(content);
							item.setMsgType(0);
							item.setAddTime(addTime);
							for (int j = 0; j < layoutList.size(); j++) {
								if (layoutList.get(j).getId() == csid) {
									item.setName(serviceKinds.get(j).getName());
									break;
								}
							}
							list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	protected void parseConfirmMessage(JSONObject object) {
		try {
			showMessage(object.getString("notice"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats a millisecond timestamp string as "yyyy-MM-dd HH:mm" in the default time zone.
	 * Non-numeric input throws NumberFormatException.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date(Long.parseLong(time)));
		return date;
	}

	/**
	 * A missing "info" array yields an empty list. A null argument throws before the list is
	 * created and returns null, which the handler's null check covers. Items get conId 0 and the
	 * same name lookup as parseComeMessage.
	 */
	protected List<ChatMsgItem> parseLeaveMessage(JSONObject jsonResult) {
		List<ChatMsgItem> listResult = null;
		try {
			JSONArray array = jsonResult.optJSONArray("info");
			listResult = new ArrayList<ChatMsgItem>();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					String content = json.getString("message");
					int csid = json.getInt("csid");
					String addTime = json.getString("addtime");
					String msgId = json.getString("msgid");
					ChatMsgItem item = new ChatMsgItem();
					item.setComMeg(true);
					item.setConId(0);
					item.setCsId(csid);
					item.setMsgId(msgId);
					item.setMsgStr(content);
					item.setAddTime(addTime);
					for (int j = 0; j < layoutList.size(); j++) {
						if (layoutList.get(j).getId() == csid) {
							item.setName(serviceKinds.get(j).getName());
							LogManager.d("RR", "j== " + j);
							LogManager
									.d("RR", serviceKinds.get(j).getName());
							LogManager.d("GG", "服务人员名字：" + item.getName());
							break;
						}
					}
					listResult.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listResult;
	}

	/**
	 * Needs a non-empty list, which initSellService ensures. The underline image is shown only
	 * when there is more than one tab.
	 */
	protected void prepareServiceKindsLayout(List<CustomerService> list) {
		linearLayout = (LinearLayout) findViewById(R.id.service_kind_bg);
		linearLayout.removeAllViews();
		layoutList = new ArrayList<Button>();
		curButton = null; // the old tab buttons are gone, so setTab chooses one of the new ones
		LinearLayout.LayoutParams pram_Owner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Engine.dip2px(CsMainUI.this, 45));
		pram_Owner.gravity = Gravity.CENTER_VERTICAL;
		RelativeLayout.LayoutParams pram_Button = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pram_Button.addRule(RelativeLayout.CENTER_IN_PARENT);
		int length = list.get(0).getDuty().length();
		if (list.size() > 1) {
			ivBannerBg.setVisibility(View.VISIBLE);
		}

		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).getDuty().length() > length) {
				length = list.get(i).getDuty().length();
			}
		}
		// The needed width is 32 px per character of the longest duty, times the tab count. For
		// example, 3 tabs with a longest duty of 4 characters need 384 px; on a 720 px screen each
		// button gets 720/3 = 240 px. With 5 tabs of 6 characters, 960 px exceeds 720, so each
		// button gets 192 px and the strip scrolls.
		int width = list.size() * length * 32;
		LogManager.d("RR", "宽度为 " + width);

		for (int i = 0; i < list.size(); i++) {
			Button btn = new Button(this);
			btn.setId(list.get(i).getCsId());
			btn.setTextColor(getResources()
					.getColor(R.color.global_dark_gray));
			btn.setTextSize(14);
			btn.setSingleLine(true);
			btn.setLayoutParams(pram_Button);
			btn.setText(list.get(i).getDuty());
			btn.setLayoutParams(pram_Owner);
			btn.setOnClickListener(this);
			// Each setLayoutParams call replaces the previous one, so the width set from
			// linearParams below is the one that applies.
			if (width < screenWidth) {
				buttonWidth = screenWidth / list.size();
			} else {
				buttonWidth = length * 32;
			}
			setDwonLineWidth(buttonWidth);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					buttonWidth, LinearLayout.LayoutParams.FILL_PARENT);
			btn.setLayoutParams(linearParams);
			linearLayout.addView(btn);
			layoutList.add(btn);
		}
		linearLayout.invalidate();
	}

	protected boolean saveMessageToDB(List<ChatMsgItem> list) {
		return MessageManager.saveMessageToDB(CsMainUI.this, list,
				moduleType);
	}

	protected void showMessage(String msg) {
		Toast.makeText(CsMainUI.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Order matters. Tabs must exist before setTab(layoutList.get(0)), which sets curCsId and
	 * loads that tab's history. The poll is started here explicitly because setTab restarts it
	 * only when switching away from an existing task.
	 */
	private void initSellService(JSONObject obj) {
		serviceKinds = getSellServiceKinds(obj);
		if (serviceKinds.size() == 0) {
			showMessage("暂无新信息");
		} else {
			prepareServiceKindsLayout(serviceKinds);
			getLeaveMessageFromServer();
			setTab(layoutList.get(0));
			makeLongConnection();
		}
	}

	/**
	 * Makes the sliding underline as wide as one tab button.
	 */
	private void setDwonLineWidth(int width) {
		ViewGroup.LayoutParams linearParams = ivBannerBg.getLayoutParams();
		linearParams.width = width;
		ivBannerBg.setLayoutParams(linearParams);
	}

	/**
	 * Empty text only shows a toast. Otherwise the message is saved, shown with status 0 under a
	 * new guid, and then sent; the reply swaps the guid for the server msgid or marks the row -1.
	 */
	private void sendMessageToServer(final String content) {
		final String guid = new GuidCreator().createNewGuid(2);
		if (content.length() > 0) {
			try {
				JSONObject params = new JSONObject();
				ChatMsgItem item = new ChatMsgItem();
				item.setCsId(curCsId);
				item.setMsgType(0);
				item.setMsgStr(content);
				item.setName("我");
				item.setComMeg(false);
				item.setAddTime(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
				item.setMsgId(guid);
				item.setConId(0);
				item.setStatus(0);
				mEditTextContent.setText("");
				List<ChatMsgItem> list = new ArrayList<ChatMsgItem>();
				list.add(item);
				saveMessageToDB(list);
				// The new row's database id is read back as the table's max id, which assumes the
				// save just above produced the highest id. loadMore later depends on this id.
				item.setId(MessageManager.getMaxId(CsMainUI.this,
						moduleType, curCsId));
				addMessageToChatList(list);

				params.put("ECID", "602935");
				params.put("Msisdn", manager.getUserId("9999"));
				params.put("CSID", curCsId);
				params.put("IMEI", Constants.imei);
				params.put("ConID", 0);
				params.put("Message", content);
				params.put("MsgType", 0);
				params.put("guid", guid);
				params.put("Description", "");
				LogManager.d("GG", "向服务器发送消息：" + params.toString());
				SendMessageTask task = new SendMessageTask();
				task.execute(new CallBack() {
					@Override
					public void doCallBack(Object obj) {
						JSONObject jsonObj = (JSONObject) obj;
						try {
							if (jsonObj != null
									&& jsonObj.getBoolean("result")) {
								LogManager.d("GG", "发送消息结果" + obj.toString());
								Message msg = new Message();
								Bundle bundle = new Bundle();
								String msgId = jsonObj.getString("msgid");
								bundle.putString("guid", guid);
								bundle.putString("msgid", msgId);
								msg.setData(bundle);
								msg.what = SEND_MESSAGE_SUCCESS;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("guid", guid);
								msg.setData(bundle);
								msg.what = SEND_MESSAGE_FAIL;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							LogManager.d("TT", "--- " + obj);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("guid", guid);
							msg.setData(bundle);
							msg.what = SEND_MESSAGE_FAIL;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}, params, moduleType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showMessage("请输入您的问题");
		}
	}

	/**
	 * Tapping the tab already selected does nothing. A real switch recolors the buttons, scrolls
	 * the chosen one into view, moves the underline and reloads the list.
	 */
	private void setTab(Button btn) {
		if (null != curButton && curButton.getId() == btn.getId()) {

		} else {
			curButton = btn;
			// The poll is restarted only when cancel returns true. If it returns false, no new
			// task is started, though a running loop still reads curCsId on each pass.
			if (curCsId != btn.getId()) {
				if (longTask != null && longTask.cancel(true)) {
					LogManager.d("cacel old task success, start new ");
					makeLongConnection();
				} else {
					LogManager.d("cacel old task fail");
				}
			}
			curCsId = btn.getId();
			position = 0;
			// 改变顶部滚动条字体颜色
			for (int i = 0; i < layoutList.size(); i++) {
				if (layoutList.get(i) == btn) {
					layoutList.get(i).setBackgroundDrawable(null);
					layoutList.get(i).setTextColor(
							getResources().getColor(R.color.global_black));
					position = i;
				} else {
					layoutList.get(i).setBackgroundDrawable(null);
					layoutList.get(i).setTextColor(
							getResources().getColor(
									R.color.global_dark_gray));
				}
			}

			// 滚动使选中的按钮可见
			int[] location1 = new int[2];
			btn.getLocationOnScreen(location1);
			int left = location1[0];
			int[] location = new int[2];
			scrollView.getLocationOnScreen(location);
			int top = location[1];
			// For example, with screenWidth 720, left 600 and width 240, the right edge 840 passes
			// the screen, so the strip scrolls by 120 px (scrollX - (720 - 240 - 600)). A button
			// starting within 10 px of the left edge scrolls the strip back by one button width.
			if ((left + btn.getWidth()) > screenWidth) {
				scrollView.scrollTo(scrollView.getScrollX()
						- (screenWidth - btn.getWidth() - left), top);
			} else if (left < 10) {
				scrollView.scrollTo(scrollView.getScrollX() - btn.getWidth(),
						top);
			}
			changeTab(curCsId);
			addMessageToChatList();
		}
	}

	/**
	 * Finds the button whose id is curTabId and slides the underline from the previous button's x
	 * to this one's, both offset by the strip's scroll. On the first call it slides from 0. An
	 * unmatched id changes only curCsId.
	 */
	private void changeTab(int curTabId) {
		try {
			this.curCsId = curTabId;
			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				Button btn = (Button) linearLayout.getChildAt(i);
				if (btn.getId() == curTabId) {
					if (lastButton != null) {
						int[] location = new int[2];
						btn.getLocationInWindow(location);
						toX = location[0];

						int[] location2 = new int[2];
						lastButton.getLocationInWindow(location2);
						startX = location2[0];
						Log.d("touch", "startX:" + startX + "   toX:" + toX);
						MoveBg.moveBackBg(ivBannerBg, startX
								+ scrollView.getScrollX(), toX
								+ scrollView.getScrollX(), 0, 0);
					} else {
						int[] location = new int[2];
						btn.getLocationInWindow(location);
						toX = location[0];
						MoveBg.moveBackBg(ivBannerBg, 0, toX, 0, 0);
					}
					lastButton = btn;
					scrollView.invalidate();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 轮询服务器推送消息，直到页面销毁
	private class LongConnectrionTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Each pass posts the request, hands any non-empty body to the handler, and sleeps for 1
		 * s. Setting isRunning true at the start means onDestroy must clear it after cancelling.
		 * Errors in a pass are swallowed and the loop continues.
		 */
		@Override
		protected Object doInBackground(Object... arg) {
			JSONObject req = (JSONObject) arg[0];
			// onDestroy clears the flag to end the loop.
			isRunning = true;
			while (isRunning) {
				try {
					// Re-reads curCsId so each request targets the tab open at that moment.
					req.put("CSID", curCsId);
					BasicHttpParams httpParams = new BasicHttpParams();
					// The connect and read timeouts are 60000 ms each, so one pass can wait up to
					// a minute for the server to reply.
					HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
					HttpConnectionParams.setSoTimeout(httpParams, 60000);
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParams);
					String httpURL = Constants.GetCsaUrl("pushmessage",
							moduleType);
					String md5Content = "Md5Verify="
							+ Response.getVerify(req);
					// A URL with no query gets "?Md5Verify=…" appended, and one that already has a
					// query gets "&Md5Verify=…".
					if (httpURL.contains("?"))
						httpURL = httpURL + "&" + md5Content;
					else
						httpURL = httpURL + "?" + md5Content;
					HttpResponse res = sendPost(httpClient, httpURL,
							req.toString());
					if (res != null) {
						InputStream inputStream = res.getEntity().getContent();
						try {
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(inputStream));
							StringBuilder builder = new StringBuilder();
							String buf = reader.readLine();
							while (buf != null) {
								builder.append(buf);
								buf = reader.readLine();
							}
							line = builder.toString();

							// An empty body posts the failure code, which the handler ignores, so
							// the loop simply polls again.
							if (!line.equals("")) {
								handler.obtainMessage(MAKE_LONG_CONNECTION_SUCCESS, line).sendToTarget();
							} else {
								handler.sendEmptyMessage(MAKE_LONG_CONNECTION_FAIL);
							}

						} catch (IOException e) {

						} finally {
							inputStream.close();
						}
					}
				} catch (Exception e) {
				}

				// cancel(true) interrupts this thread. If the interrupt arrives during the sleep,
				// InterruptedException ends the loop right away.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			return null;
		}
	}

	/**
	 * Cancels the task with an interrupt and clears isRunning, so the loop stops at its next check
	 * even if the interrupt was swallowed during a request.
	 */
	@Override
	protected void onDestroy() {
		if (longTask != null) {
			longTask.cancel(true);
		}
		isRunning = false;
		super.onDestroy();
	}
}
