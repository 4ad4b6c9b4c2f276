/*
 * Shows the user's message types as a grid and acts on them. Tapping a cell opens InboxListUI for
 * that type, and a long press offers clear, block or open, and a status change. Setup is deferred:
 * onCreate shows the loading view and posts init() to the handler 10 ms later. init() builds the
 * adapter, wires the listeners and the broadcast receiver, and then starts a refresh and a type
 * synchronisation. Background tasks and received broadcasts report back through the shared
 * handler, which either reloads the adapter or shows a toast.
 */
package com.evdazo.f3.android.module.pushb;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class InboxIconUI extends UI {
	/**
	 * Grid whose items are the TTMessageType objects supplied by the adapter; item clicks and the
	 * context menu look up their type by position through it.
	 */
	GridView mGrid;

	/**
	 * 存储类
	 */
	private PreferencesManager preferenceManager;
	/**
	 * Created in init(); the handler's default branch reloads it, so it must exist before any
	 * broadcast can arrive.
	 */
	private MsgTypeAdapter adapter;

	/**
	 * Context-menu item ids, matched in onContextItemSelected; MENU_NOREAD uses 400 and so cannot
	 * clash with the three small ids.
	 */
	private final int MENU_BLOCK = 1;
	private final int MENU_OPEN = 2;
	private final int MENU_CLEARDATA = 3;
	private final int MENU_NOREAD = 400;
	/**
	 * Shared busy dialog: SetMessageTypeTask and SynMessageTypeTask replace it with a fresh
	 * dialog, while DeleteMessageTask shows whatever this field holds at the time.
	 */
	ProgressDialog delLoadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_pushb_inbox_icon);
		super.onCreate(savedInstanceState);

		preferenceManager = new PreferencesManager(this);
		delLoadingDialog = this.onCreateDialogByResId(R.string.loading, false);
		mGrid = (GridView) findViewById(R.id.icons);
		showLoading();

		Runnable action = new Runnable() {
			@Override
			public void run() {
				init();
			}
		};

		// The handler field is built by its initializer before onCreate runs, so it can already
		// take this delayed post.
		handler.postDelayed(action, 10);

	}

	private void init() {
		adapter = new MsgTypeAdapter(InboxIconUI.this);
		mGrid.setAdapter(adapter);

		// The count is read right after setAdapter, so an empty type list shows the toast at once.
		if (mGrid.getCount() < 1)
			Toast.makeText(InboxIconUI.this, getResources().getText(R.string.msg_no_msgtype), Toast.LENGTH_SHORT).show();

		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The whole type object goes along as a serializable extra, so InboxListUI
				// receives it without a lookup by id.
				TTMessageType msgType = (TTMessageType) mGrid.getAdapter().getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("msgType", msgType);
				intent.putExtras(bundle);
				intent.setAction("com.evdazo.tt.ec602935.pushb.refresh_inbox_list_byuser");
				intent.setClass(getApplicationContext(), InboxListUI.class);
				startActivity(intent);
			}

		});

		mGrid.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info;
				try {
					// Menus created for views that are not adapter items carry no
					// AdapterContextMenuInfo; those are logged and left without items.
					info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				} catch (ClassCastException e) {
					LogManager.logEx(e);
					return;
				}

				TTMessageType msgType = (TTMessageType) mGrid.getAdapter().getItem(info.position);
				if (msgType == null || ("" + msgType.getTypeId()) == null)
					return;

				menu.setHeaderTitle("请选择");
				// Clearing is offered for every type, while block/open is offered only for type
				// ids of 1 or more, and then only the one that reverses the current status.
				menu.add(1, MENU_CLEARDATA, Menu.NONE, getResources().getText(R.string.menu_clear_msg));
				if (msgType.getTypeId() >= 1) {
					if (msgType.getStatus() == Constants.MSGTYPE_STATUS_BLOCK)
						menu.add(1, MENU_OPEN, Menu.FIRST, getResources().getText(R.string.menu_open_msgtype));
					else
						menu.add(1, MENU_BLOCK, Menu.FIRST, getResources().getText(R.string.menu_block_msgtype));
				}
				// Menu.FIRST + 1 orders this entry after the block/open item, which uses
				// Menu.FIRST.
				menu.add(1, MENU_NOREAD, Menu.FIRST + 1, getResources().getText(R.string.menu_no_read));
			}
		});

		Button btnRight = this.tbGetButtonRight();
		this.tbSetButtonRightImg(R.drawable.framework_ic_menu_n, R.drawable.framework_ic_menu_p);
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InboxIconUI.this, InboxMenuUI.class);
				intent.putExtra("iconview", 1);
				// Request code 1001 is the one onActivityResult checks before reading the
				// "menu_item" extra.
				startActivityForResult(intent, 1001);
			}
		});

		// Five actions are received here, but UIReceiver maps only three of them to a message
		// code; the other two reach the handler with what 0.
		IntentFilter intentFilter = new IntentFilter("com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
		intentFilter.addAction("com.evdazo.tt.ec602935.android.braodcast_action_received_new_message");
		intentFilter.addAction("com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message");
		intentFilter.addAction("com.evdazo.tt.ec602935.pushb.broadcast_get_msgtype_success");
		intentFilter.addAction("com.evdazo.tt.ec602935.pushb.broadcast_refresh_icon");
		receiver = new UIReceiver();
		// The receiver is registered only after the adapter exists, so the handler's reload branch
		// never meets a null adapter.
		registerReceiver(receiver, intentFilter);

		hideLoading();
		// 刷新
		refresh();
		// Type synchronisation is started from a plain thread so init() returns without waiting
		// for it.
		new Thread(new Runnable() {
			public void run() {
				LogManager.logSysInfo("start synchronize message type");
				(new SynMsgTypeThread(InboxIconUI.this)).start();
			}
		}).start();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 0 and resets the application's notify state, since the
		// inbox is now on screen.
		if (manager!=null) manager.cancel(0);
		((App) getApplicationContext()).setNotify_State(0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * 相应activity跳转事件返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// Menu code 4 opens the full message list; code 9 reruns refresh(); any other code
				// is ignored.
				switch (data.getIntExtra("menu_item", 0)) {
				case 4:
					Intent intent = new Intent(this, InboxListUI.class);

					// When this activity is first level, the list is opened through
					// Engine.startNewActivity instead of a plain startActivity.
					if (isFirstLevel())
						Engine.startNewActivity(InboxListUI.class, intent);
					else
						startActivity(intent);
					break;
				case 9:
					refresh();
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Set only by refresh() and cleared in GetMessageNotifyTask.onPostExecute, so a second request
	 * made in between just gets a toast.
	 */
	private boolean isRefreshing = false;

	private void refresh() {
		if (!isRefreshing) {
			isRefreshing = true;

			this.showToast("开始刷新");
			// The preference flag lets the next MSG_SHOW_MESSAGE broadcast show its text once; the
			// handler clears it after use.
			this.preferenceManager.setPushBRefresh(true);
			showLoading();
			GetMessageNotifyTask task = new GetMessageNotifyTask();
			task.execute("");
		} else {
			this.showToast("正在刷新中");
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取选中的menu项的内容
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			LogManager.logEx(e);
			e.printStackTrace();
			return false;
		}
		// The menu position refers to the grid's current adapter list, so the type is read again
		// here rather than carried over from menu creation.
		int position = menuInfo.position;

		TTMessageType msgType = (TTMessageType) mGrid.getAdapter().getItem(position);
		switch (item.getItemId()) {
		case MENU_OPEN:
		case MENU_BLOCK:
			String strMsg_OB;
			int target;
			if (item.getItemId() == MENU_OPEN) {
				strMsg_OB = (String) getResources().getText(R.string.msg_confirm_open_msgtype);
				// Status 1 means blocked. Picking "open" makes the target 0 and picking "block"
				// makes it 1; the type takes it only when the user confirms. SetMessageTypeTask
				// then sends this target value.
				target = Constants.MSGTYPE_STATUS_OPEN;
			} else {
				strMsg_OB = (String) getResources().getText(R.string.msg_confirm_block_msgtype);
				target = Constants.MSGTYPE_STATUS_BLOCK;
			}

			// msgType and target are captured by the dialog callback, so the status is only
			// changed when the user presses OK; cancel leaves everything as it was.
			new AlertDialog.Builder(this).setTitle("提示").setMessage(strMsg_OB)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							msgType.setStatus(target);
							SetMessageTypeTask msgTypeTask = new SetMessageTypeTask();
							msgTypeTask.execute(msgType);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			break;
		case MENU_CLEARDATA:
			String strMsg_C;
			strMsg_C = (String) getResources().getText(R.string.msg_confirm_clear_msgtype);

			new AlertDialog.Builder(this).setTitle("提示").setMessage(strMsg_C)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The actual deletion runs in a task, off the main thread.
							DeleteMessageTask delMessageTask = new DeleteMessageTask();
							delMessageTask.execute(msgType);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			break;
		case MENU_NOREAD: {
			// Runs on the main thread, unlike SetMessageStatusTask; when it succeeds, the refresh
			// broadcast reloads this grid through the handler.
			boolean result = TTMsgTypeManager.setMsgStatus(getApplicationContext(), msgType.getTypeId() + "");
			if (result){
				sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
				Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 客户端提交服务器端设置的消息类型的状态
	 * 
	 * @see AsyncTask
	 */
	public class SetMessageTypeTask
			extends AsyncTask<Object, Object, Object> {
		/**
		 * Set from params[0] in doInBackground and then read by async() to build the request, so
		 * async() must run after that assignment.
		 */
		TTMessageType type;

		@Override
		protected Object doInBackground(Object... params) {
			Boolean r = false;
			DataBaseHelper helper = new DataBaseHelper(InboxIconUI.this);
			try {
				type = (TTMessageType) params[0];
				if (type != null) {
					// A null response, or one whose result is false, counts as failure, as does
					// any exception; in each case r stays false.
					Response result = async();
					if (result != null && result.isResult()) {
						r = true;
						// The local row is keyed by type.getId(), not by the type id sent to the
						// server, and the new status is stored as text.
						helper.updateColumnValues("t_msg_type", type.getId(), "status", type.getStatus() + "");
					} else {
						// The status was already switched to its target when the user confirmed
						// it. A failed server call switches it back, so the object matches the
						// status that is still stored.
						if (type.getStatus() == Constants.MSGTYPE_STATUS_BLOCK)
							type.setStatus(Constants.MSGTYPE_STATUS_OPEN);
						else
							type.setStatus(Constants.MSGTYPE_STATUS_BLOCK);
					}
				}

			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
			} finally {
				helper.close();
			}
			return r;
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground always returns a Boolean, so this cast holds; success broadcasts the
			// msgtype-success action, which reloads the grid.
			if ((Boolean) result) {
				sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.broadcast_get_msgtype_success"));
				Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "同步服务器失败！", Toast.LENGTH_SHORT).show();
			}

			delLoadingDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// A new dialog is made for each run, and onPostExecute dismisses the same field.
			delLoadingDialog = InboxIconUI.this.onCreateDialogByResId(R.string.loading, false);
			delLoadingDialog.show();
			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		private Response async() {
			// The anonymous subclass supplies the XML parsing that execute uses to turn the server
			// reply into a Response.
			Response result = new Response() {
				// 继承Response复制其parse方法
				@Override
				public Response parseXML(Document doc) {
					Response r = new Response(); // 定义返回内容
					try {
						getDefaultNode(doc, r); // 获取Result节点值，失败返回false
						r.isResult();

					} catch (Exception e) {
						LogManager.logEx(e);
						LogUtil.e(getClass(), e.toString());
					}
					return r;
				}
			};

			// The Action value mirrors the already switched status: blocked gives 1 and anything
			// else gives 0.
			ContentValues param = new ContentValues();
			param.put("LoginMsisdn", preferenceManager.getUserId(""));
			param.put("ECID", "602935");
			param.put("MsgTypeID", type.getTypeId());
			if (type.getStatus() == Constants.MSGTYPE_STATUS_BLOCK)
				param.put("Action", 1);
			else
				param.put("Action", 0);
			// TODO:MD5校验
			param.put("MD5Verify", "abc");

			// If execute throws, result stays the unexecuted anonymous instance, not null, and the
			// caller then checks isResult() on it.
			try {
				result = result.execute(Constants.getModuleInterfaceServer(getApplicationContext()) + Constants.PUSHB_INTERFACE_SET_MSGTYPE,
						param);
			} catch (Exception e) {
				LogManager.logEx(e);
				LogUtil.e(getClass(), e.toString());
			}
			return result;
		}

	}

	/**
	 * 根据MsgType，从客户端删除消息
	 * 
	 * @see AsyncTask
	 */
	public class DeleteMessageTask
			extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Fetches every message of the type into the list, then deletes each one that is
				// not locked; locked messages survive the clear.
				TTMessageType type = (TTMessageType) params[0];
				List<TTMessage> list = new ArrayList<TTMessage>();
				if (type != null) {
					TTMsgManager.getMessagesByMsgType(InboxIconUI.this, "" + type.getTypeId(), list);
					for (TTMessage message : list) {
						if (!message.isLocked()) {
							TTMsgManager.deleteMessage(getApplicationContext(), message.getId());
						}
					}
				}
			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			delLoadingDialog.dismiss();

			// 刷新收件箱页面
			sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
			// The toast and refresh broadcast happen even when doInBackground caught an exception.
			Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			delLoadingDialog.show();
			super.onPreExecute();
		}
	}

	public class SynMessageTypeTask
			extends AsyncTask<Object, Object, Object> {
		TTMessageType type;

		@Override
		protected Object doInBackground(Object... params) {
			// The thread is only started here, so onPostExecute dismisses the dialog as soon as it
			// is launched, not when synchronisation ends.
			try {
				(new SynMsgTypeThread(InboxIconUI.this)).start();
			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			delLoadingDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			delLoadingDialog = InboxIconUI.this.onCreateDialogByResId(R.string.asyning, false);
			delLoadingDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * 用于标记新消息的管理状态
	 * 
	 * @see AsyncTask
	 */
	public class SetMessageStatusTask
			extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			// Expects exactly one type id string; the broadcast is sent from the worker thread,
			// and the receiver passes it on to the handler.
			String typeId = params[0];
			boolean result = TTMsgTypeManager.setMsgStatus(getApplicationContext(), typeId);
			if (result){
				sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The toast needs the main thread's looper, so it is shown here.
			if ((Boolean) result)
				Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private class GetMessageNotifyTask
			extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Message fetching starts only when the current user has a non-empty msisdn;
				// otherwise the task just ends and clears the loading state.
				if (!TextUtils.isEmpty(Engine.getMe(getApplicationContext()).getMsisdn()))
					(new GetMsgNotifyThread(InboxIconUI.this, "0", false, false)).start();
			} catch (Exception e) {
				LogManager.logEx(e);

			}
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			// This runs once the thread has been started, so a new refresh can begin while the
			// earlier fetch thread is still running.
			isRefreshing = false;
			handler.post(new Runnable() {
				public void run() {
					hideLoading();
				}
			});
			super.onPostExecute(result);
		}
	}

	/**
	 * Message codes the receiver passes to the handler; any other value, including the default 0,
	 * takes the handler's reload branch.
	 */
	private final int MSG_REFRESH = 101;
	private final int MSG_SHOW_MESSAGE = 103;
	private InboxIconUI.UIReceiver receiver = null;

	public class UIReceiver extends BroadcastReceiver {

		public UIReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogManager.logSysInfo("receive " + action);
			Message msg = new Message();
			// The intent extras ride along in the message data, which is where the handler reads
			// the "msg" text.
			msg.setData(intent.getExtras());
			// Actions are compared without regard to case; received-new-message and
			// get-msgtype-success match neither test and keep what 0.
			if ("com.evdazo.tt.ec602935.pushb.refresh_inbox_list".equalsIgnoreCase(action)
					|| "com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message".equalsIgnoreCase(action)) {
				msg.what = MSG_REFRESH;
			} else if ("com.evdazo.tt.ec602935.pushb.broadcast_refresh_icon".equalsIgnoreCase(action)) {
				msg.what = MSG_SHOW_MESSAGE;
			}
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			// The "msg" extra is shown only while the refresh flag set by refresh() is still true.
			case MSG_SHOW_MESSAGE:
				if (preferenceManager.getPushBRefresh()) {
					showToast(bd.getString("msg"));
					preferenceManager.setPushBRefresh(false);
				}
				break;
			// MSG_REFRESH and every unmapped action land here: the adapter rebuilds its list and
			// the grid redraws.
			default:
				adapter.setItemList();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

}
