/*
 * Shows one post, passed as a YYChat in the intent, together with its comments, and lets the user
 * add a comment. It first shows the comments carried in the intent, then GetCommentsTask fetches
 * them by the post's MID and rebuilds itemList with the post first and one YYChat per comment,
 * telling the adapter through listHandler. AddCommentTask sends the text as a message whose
 * ParentID is the post id; on success handler broadcasts, returns the position as the result and
 * closes. Both handlers hide the shared progress bar.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.Util;
import com.evdazo.f3.ec602935.android.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YYCommentListUI extends UI {
	private YYChat chat;
	private ListView list;
	private String content;
	private EditText et_comment;
	private Button btn_submit;
	/**
	 * Shared with the adapter, which is created on this list; GetCommentsTask clears and refills
	 * it in place, then listHandler calls notifyDataSetChanged.
	 */
	private LinkedList<YYChat> itemList = new LinkedList<YYChat>();
	private int mId, postion;
	private SNS_CommentListAdapter adapter;
	private boolean mIsLoading = false;
	private boolean mHasMore = true;
	boolean mIsPullingToRefresh = false;
	private SNSPreferencesManager prefManager;
	private ProgressBar mProgressBar;

	/**
	 * Any message ends the loading state and hides the progress bar; code 1 redraws, 2 sets
	 * mHasMore, -1 shows a network toast and 0 does nothing more.
	 */
	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			mIsPullingToRefresh = false;
			mIsLoading = false;
			mProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				mHasMore = true;
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "网络连接失败了~",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Receives AddCommentTask results: 1 broadcasts, returns and closes, -1 shows a retry toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "发送消息成功",
						Toast.LENGTH_SHORT).show();
				BroadcastSender sender = new BroadcastSender(
						getApplicationContext());
				sender.broadcast("BROADCAST_CHAT_ADD_SUCCESS");
				et_comment.setText("");
				Intent intent = new Intent();
				intent.putExtra("position", postion);
				// Hands back the post's position from the intent so the caller can tell which post
				// gained a comment.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "网络不畅，请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_comment_list);
		prefManager = new SNSPreferencesManager(getApplicationContext());

		tbShowButtonLeft(true);
		tbShowButtonRight(false);
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tbSetBarTitleText("评论详情");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("chat")) {
				chat = (YYChat) bundle.getSerializable("chat");
				itemList = chat.getCommentList();
				// 首页说说界面，此处截除该说说列表的第4个comment
				if (chat.getCmtCount() > 3) {
					itemList.removeLast();
				}
			}
			if (bundle.containsKey("position")) {
				postion = bundle.getInt("position");
			}
		}
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		list = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		et_comment = (EditText) findViewById(R.id.et_comment);
		// Focus goes to the input so the user can type at once.
		et_comment.requestFocus();
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = et_comment.getText().toString();
				// Only an empty string is refused; text of spaces is sent.
				if (TextUtils.isEmpty(content)) {
					showToast(R.string.comment_empty);
				} else {
					new AddCommentTask().execute();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops every voice animation and the shared AMR player when the screen is no longer visible;
	 * any exception is ignored.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (adapter != null) {
				List<CustomView> customViews = adapter.getCustomViews();
				for (int i = 0; i < customViews.size(); i++) {
					customViews.get(i).stopAnimation();
				}
				adapter.getAmrPlayer().stop();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (adapter != null) {
				adapter.getAmrPlayer().stop();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void initUIData() {
		super.initUIData();
		// The adapter is built on the comments from the intent so they show before GetCommentsTask
		// returns.
		adapter = new SNS_CommentListAdapter(this, itemList, false);
		list.setAdapter(adapter);
		list.setTextFilterEnabled(true);
		new GetCommentsTask().execute();
		// 创建上下文菜单
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, "复制");
				menu.add(0, 1, 0, "取消");
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The row id is used as an index into the adapter's list, so this relies on the adapter
		// giving each row its position as id.
		mId = (int) ((AdapterView.AdapterContextMenuInfo) (item.getMenuInfo())).id;

		switch (item.getItemId()) {
		case 0: // 复制
			String content = adapter.getItemList().get(mId).getContent();
			Util.copy(content, this);
			showToast("复制成功");
			break;
		}
		// Both the copy and cancel items fall through to the default handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * 从服务器获取该说说的评论列表
	 * */
	class GetCommentsTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mIsLoading stays true until listHandler handles the task's message.
			mIsLoading = true;
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Response response = new Response();
			JSONObject request = new JSONObject();
			try {
				request.put("UID", prefManager.getUID());
				request.put("ECID", "602935");
				request.put("MID", chat.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url = Constants.SNSB_SERVER_DOMAIN + "GetCmtsByMID";
			// A null result makes onPostExecute send code -1.
			return response.execute(url, request);
		}

		@Override
		protected void onPostExecute(Object result) {
			Message msg = new Message();
			JSONObject res = (JSONObject) result;
			try {
				if (res != null) {
					// get items root info
					itemList.clear();
					// The post itself goes first, so index 0 is the post and comments follow in
					// reply order.
					itemList.add(chat);
					// The list is redrawn even when the post has no comments.
					msg.what = 1;
					// A reply without Info throws into the catch, which sends code 1 and shows
					// only the post; the two New_ fields fall back to "" when absent.
					JSONArray jarry = res.getJSONArray("Info");
					for (int i = 0; i < jarry.length(); i++) {
						JSONObject object = (JSONObject) jarry.opt(i);
						YYChat chat = new YYChat();
						chat.setId(object.getInt("MID"));
						chat.setOwnerId(object.getInt("UID"));
						chat.setContent(object.getString("MContent"));
						chat.setOwnerName(object.getString("UName"));
						chat.setOwnerAvatar(object.getString("UAvatar"));
						chat.setNew_UAvatar(object.optString("New_UAvatar"));
						chat.setNew_UName(object.optString("New_UName"));
						chat.setParentId(object.getInt("Parentid"));
						chat.setPostTime(object.getLong("AddTime"));
						itemList.add(chat);
						// Right after an add this test always passes, so the code ends as 1, or 2
						// when mIsPullingToRefresh is set.
						if (itemList != null && itemList.size() > 0) {
							if (mIsPullingToRefresh) {
								msg.what = 2;
							} else {
								msg.what = 1;
							}
						} else {
							msg.what = 0;
						}
					}
				} else {
					msg.what = -1;
				}
				listHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// A comment the reply cannot give whole ends the loading with the comments read so
				// far.
				listHandler.sendMessage(msg);
			}
		}
	}

	class AddCommentTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Response response = new Response();
			JSONObject request = new JSONObject();
			try {
				request.put("UID", prefManager.getUID());
				// CID names the circle and ParentID is the post's id, which marks the new message
				// as a comment on that post.
				request.put("CID", chat.getCID());
				request.put("ParentID", chat.getId());
				request.put("MContent", et_comment.getText().toString());
				request.put("ImgUrl", "");
				request.put("ECID", "602935");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url = Constants.SNSB_SERVER_DOMAIN + "SendMessage";
			return response.execute(url, request);
		}

		@Override
		protected void onPostExecute(Object result) {

			Message msg = new Message();
			JSONObject jobj = (JSONObject) result;
			try {
				// A null reply or a false Result sends -1; if Result is missing, getBoolean throws
				// into the catch and no message is sent.
				boolean flag = jobj != null && jobj.getBoolean("Result");
				if (flag) {
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					msg.what = -1;
					handler.sendMessage(msg);
					/** 服务器返回失败 */
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
