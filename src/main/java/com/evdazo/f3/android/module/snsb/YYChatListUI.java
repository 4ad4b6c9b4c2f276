/*
 * Shows the messages of one circle, loaded page by page from the GetMessages service, and lets the
 * user post text, a picture or a recorded voice clip to that circle. GetChatsTask fills itemList,
 * which the adapter also holds, and then sends a result code to handler, which refreshes the list
 * on the UI thread. Posting has three paths. Text goes straight to AddCommentTask. A picture is
 * first uploaded by UploadImgTask into imgURL. A voice clip is uploaded by UploadVoiceTask into
 * videoURL, and handler code 20 then runs AddCommentTask. A successful post broadcasts
 * BROADCAST_CHAT_ADD_SUCCESS, which this screen also receives, so it reloads its first page.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.DensityUtil;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.Util;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题评论ui
 * 
 */
public class YYChatListUI extends UI implements BottomInputView.OnRecordOverListener,BottomInputView.CallBack{
	/**
	 * Wraps the message list; a pull gesture reloads the first page.
	 */
	private PullToRefreshListView mPullToRefresh;
	private ListView list;
	public final static  String POSITION = "position";
	public static final int SEND_COMMENT = 103;
	/**
	 * Page size, sent as the PageNum field of each GetMessages request.
	 */
	private final static int CHAT_GET_NUMBER = 10;
	private final static int FINISH_THIS_ACTIVITY_CODE = 3;// 关闭本页
	/**
	 * Held by the adapter as well; it changes only in GetChatsTask.onPostExecute on the UI thread,
	 * and handler then tells the adapter.
	 */
	private LinkedList<YYChat> itemList = new LinkedList<YYChat>();
	private Button headBtn = null;
	private SNS_ChatListAdapter adapter;
	private YYCircle circle;
	private LinearLayout llList;
	private BottomInputView bottomInput;
	/**
	 * Passed to the GetChatsTask constructor; a LOADMORE task reports result code 3, so the list
	 * is redrawn without jumping to the top.
	 */
	private static final boolean LOADMORE = true;
	private static final boolean REFRESH = false;

	/**
	 * Copied from HasMore in the last reply, and set false when a reply cannot be read;
	 * scroll-triggered loads run only while it is true.
	 */
	private boolean mHasMore = true;
	/**
	 * Set by a pull or by the add-success broadcast; it makes a reply report code 2 and keeps the
	 * footer hidden, and every handler message clears it.
	 */
	boolean mIsPullingToRefresh = false;
	/**
	 * MID of the last row in itemList, sent as MID for the next page; 0 marks a first-page load,
	 * whose reply replaces all rows.
	 */
	private int lastMsgId = 0;
	/**
	 * Set when a fetch starts and cleared by any handler message; while set, scrolling to the
	 * bottom starts no second fetch.
	 */
	private boolean mIsLoading = false;
	/**
	 * Reply of the latest fetch, kept in a field so onPostExecute can cache its whole text.
	 */
	JSONObject jResult = null;
	private ResultFooter footer;
	private SNSPreferencesManager prefManager;
	private View viewMic;  //按住说话view

	private static final int PIC_ALBUM_REQUEST_CODE = 1; // 相册
	private static final int PIC_CAMERA_REQUEST_CODE = 2; // 拍照
	
	/**
	 * Handler codes for the outcome of AddCommentTask.
	 */
	private static final int ADD_NEWCONTENT_SUCCESS = 100;
	private static final int ADD_NEWCONTENT_FAILED = 101;
	private static final int ADD_NEWCONTENT_TOAST = 102;
	/**
	 * Read from the module_type extra (default 4) and passed on when the circle's newest message
	 * id is stored.
	 */
	private int moduleType = 4;
    
	private ImageView imgAddView;
	
	private String report;
	private Bitmap bitmap;
	PreferencesManager preferences=null;
	/**
	 * Whole seconds of the last uploaded voice clip, sent as VideoTimeLength.
	 */
	private int durationSec = 0;
	/**
	 * FileKey of the uploaded voice clip; while non-empty, the next post is a voice post.
	 */
	private String videoURL="";
	/**
	 * Path of the latest recording; handler code 11 deletes this file.
	 */
	private String filePath="";
	/**
	 * Handler code for one countdown tick of a long recording; arg1 holds the ticks left.
	 */
	public final static  int TIMECOUNT=1111; 
	/**
	 * FileKey of the uploaded picture; empty means no picture is attached.
	 */
	private String imgURL=""; 
	
	/**
	 * True while a picture upload runs; submit is refused until it ends.
	 */
	private boolean isUploadImg=false;
	
	private boolean isShowFacePanel = false;
	
	private long addTalkTime = 0;
	/**
	 * Camera output file or album result, kept across startActivityForResult.
	 */
	private Uri uri;
	/**
	 * Builds the top bar. The right button opens a report page whose query carries the user's
	 * phone number and the circle id.
	 */
	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_chat_list);
		
		report = getString(R.string.module_snsb_report);
				
		mAudioManager  = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		moduleType = getIntent().getIntExtra("module_type",4); 
		tbShowButtonLeft(true);
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});	
		
		headBtn = (Button) findViewById(R.id.btn_top_right);
		headBtn.setVisibility(View.VISIBLE);
		headBtn.setText(report);
		headBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Engine.viewUrl(YYChatListUI.this,ClientConfig.ModuleServer+"/Mod/BackOffice/web/SNSA/Report.html?msisdn="+preferences.getUserNewPhone()+"&ecid=602935&circleid="+circle.getId(), report,false);
			}
		});
	}


	
	
	/**
	 * Wires the list, the pull-to-refresh, the scroll paging, the footer and the picture
	 * thumbnail. initUIData uses list and footer, so it depends on this running first.
	 */
	@Override 
	public void initUIResource() {
		super.initUIResource();
		preferences=new PreferencesManager(getApplicationContext());
        mPullToRefresh = (PullToRefreshListView) this.findViewById(R.id.pullable_scroll);
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// lastMsgId is reset to 0 so the reply replaces the rows; the null first argument
				// means build a new request rather than replay cached JSON.
				mIsPullingToRefresh = true;
				lastMsgId = 0;
				new GetChatsTask(REFRESH).execute(null,lastMsgId,CHAT_GET_NUMBER);;
			}
        });
        llList=(LinearLayout) this.findViewById(R.id.ll_list);
        list = mPullToRefresh.getRefreshableView();
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView v, int firstItem, int visibleItemCount, int totalCount) {
				// Paging only runs while the server reports more rows, the list holds more than
				// one item and no fetch runs.
				if (!(mHasMore && totalCount > 1 && !mIsLoading)) {
					return;
				}
                // The last item is in view, for example firstItem 5 plus 6 visible equals a total
                // of 11, so the next page is fetched after lastMsgId.
                if (totalCount == firstItem + visibleItemCount) {
                	new GetChatsTask(LOADMORE).execute(null,lastMsgId,CHAT_GET_NUMBER);
                }
			}

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
			}
		});
		footer = new ResultFooter(this);
		footer.hide();
		// The footer is part of the list, so the item counts seen in onScroll include it.
		list.addFooterView(footer.getView());
		
		imgAddView = (ImageView) findViewById(R.id.img_upload);
		// Tapping the thumbnail asks to remove the picture; confirming clears imgURL, so the next
		// post carries no picture.
		imgAddView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(YYChatListUI.this)
				.setTitle(getString(R.string.prompt))
				.setMessage("是否要删除此图片")
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imgURL = "";
						imgAddView.setImageResource(R.drawable.transparent);
						imgAddView.setVisibility(View.GONE);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				
			}
		});
	}
	/**
	 * Reads the circle, starts the first fetch, and wires the adapter, the broadcast reload and
	 * the bottom input bar. Without a circle extra no fetch starts.
	 */
	@Override
	public void initUIData() {
		super.initUIData();
		prefManager = new SNSPreferencesManager(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		if(extras!=null&&extras.containsKey("circle")){
			circle = (YYCircle) extras.getSerializable("circle");
			if(circle != null){
				tbSetBarTitleText(circle.getCname());
				String jsonString = prefManager.getString("CHAT_JSON_"+circle.getId());
				if(jsonString!=null&&!"".equals(jsonString)){
				}
				new GetChatsTask(REFRESH).execute(null,lastMsgId,CHAT_GET_NUMBER);
			}
		}
		// The adapter gets the same itemList that GetChatsTask fills, so only notifyDataSetChanged
		// is needed after a fetch.
		adapter = new SNS_ChatListAdapter(YYChatListUI.this ,itemList);
		list.setAdapter(adapter);
		// Group 1 items; onContextItemSelected copies the tapped row's content for item 0.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.addSubMenu(1, 0, 0, "复制");
				menu.addSubMenu(1, 1, 0, "取消");  
			}
			
		});
		// Sent by this screen's own handler after a successful post, and possibly by other
		// screens; each receipt reloads the first page.
		IntentFilter intentFilter = new IntentFilter("BROADCAST_CHAT_ADD_SUCCESS");
		registerUIReceiver(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mIsPullingToRefresh = true;
				lastMsgId = 0;
				new GetChatsTask(REFRESH).execute(null,lastMsgId,CHAT_GET_NUMBER);
			}
		},intentFilter);
		
		mPullToRefresh.setBackgroundResource(R.drawable.bg_gray);
		llList.setBackgroundResource(R.drawable.bg_gray);
		list.setBackgroundResource(R.drawable.bg_gray);
		
		createFoler();
		viewMic=findViewById(R.id.ll_mic);
		bottomInput=(BottomInputView) findViewById(R.id.input_bottom);
		bottomInput.setVoiceFolder(Constants.YY_FILE);
		bottomInput.setBtnAction(viewMic);
		bottomInput.setOnRecordListener(this);
		// A tap is turned into a long click, which opens the picture-source menu built in
		// onCreateContextMenu.
		bottomInput.getBtnInsertPic().setOnCreateContextMenuListener(this);
		bottomInput.getBtnInsertPic().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performLongClick() ;
			}
		});
		bottomInput.getBtnSubmit().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// timeList holds the times of up to three recent posts. With posts at 0 s, 20 s
				// and 40 s, a tap at 50 s gives 50000 < 60000 and is refused. At 61 s the oldest
				// entry is dropped and the post goes on.
				if(timeList.size()==3){
					long stime=timeList.get(0);
					long del=System.currentTimeMillis()-stime;
					System.out.println("del-------->"+del);
					if(del<60*1000){
						showToast(R.string.talk_too_fast);
						return;
					}else{
						timeList.remove(0);
					}
				}
				
				// Only non-empty text is sent this way, and not while a picture is still
				// uploading.
				if(bottomInput.getEtInput().getText()!=null&&bottomInput.getEtInput().getText().toString().length()>0){
					if(!isUploadImg){
						hideInputMethod();
						hideFacePanel();
						new YYChatListUI.AddCommentTask().execute();
					}else{
						showToast("图片上传中,请稍候");
					}
				}else{
					showToast("您还没有输入内容哦！");
				}
				
			}});
		
		bottomInput.getBtnInsertFaceIcon().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isShowFacePanel){
					showFacePanel();
				}else{
					hideFacePanel();
				}
			}
			
		});
		
		bottomInput.getEtInput().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomInput.getScrollTabLayout().setVisibility(View.GONE);
				isShowFacePanel = false;
			}
		});
		
		bottomInput.setCallBack(this);
		findViewById(R.id.btn_new_topic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(YYChatListUI.this, YYChatAddUI.class).putExtra("circle", circle));
			}
		});
	}
	
	@Override
	public void onRecordStart() {
		
	}
	
	@Override
	public void onRecordTimeCount(final String filepath) {
		this.filePath=filepath;
		new Thread(new Runnable() {
			@Override
			public void run() { 
				int tipCount = 5;
				while(tipCount >= 0 && bottomInput.isAutoSendMsgFlag()){
					Message msg = new Message();
					msg.arg1 = tipCount;
					msg.what = TIMECOUNT;
					handler.sendMessage(msg);
					tipCount--;
					try {
						Thread.sleep(2*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}
	/**
	 * Post times used for the three-per-minute limit; entries are added only on
	 * ADD_NEWCONTENT_SUCCESS.
	 */
	private List<Long> timeList= new ArrayList<Long>();
	@Override
	public void onRecordEnd(String filePath,long timeCount) {
		this.filePath=filePath;
		if(timeList.size()==3){
			long stime=timeList.get(0);
			long del=System.currentTimeMillis()-stime;
			if(del<60*1000){
				showToast(R.string.talk_too_fast);
				return;
			}else{
				timeList.remove(0);
			}
		}
		if(timeCount>1000){
			int second = new BigDecimal(timeCount/1000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			if(filePath!=null){
				new UploadVoiceTask().execute(filePath,second);
			}else{
				showToast("程序出现异常，请稍后再试");
			}
		}else{
			handler.sendEmptyMessage(11);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK ){
			
			if(isShowFacePanel){
				bottomInput.getScrollTabLayout().setVisibility(View.GONE);
				isShowFacePanel = false;
			}else{
				finish();
			}
		} else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )  {  
		    mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI); // 下调的时候显示调节音量的提示界面  
		}else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP)  {  
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);  
			// 上调的时候显示调节音量的提示界面  
		}
		return true;
	}
	
	/**
	 * Runs on the UI thread for both fetch and post results. Every message first clears the
	 * loading flags and ends the refresh animation, whatever its code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mIsPullingToRefresh = false;
			mIsLoading = false;
			mPullToRefresh.onRefreshComplete();

			switch (msg.what) {
			// No reply arrived.
			case -1:
				Toast.makeText(getApplicationContext(), "网络不畅,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				showMsg(getString(R.string.global_request_nodata));
				break;
			// Code 1 is a normal first load and code 2 a pull refresh; both redraw and jump to the
			// top. Code 3 (load more) only redraws.
			case 1:
				adapter.notifyDataSetChanged();
				setListToFirstItem();	
				break;
			case 2:
				adapter.notifyDataSetChanged();
				setListToFirstItem();	
				// 继续执行 case 3
			case 3:
				adapter.notifyDataSetChanged();
				break; 
			case ADD_NEWCONTENT_FAILED:
				showToast("发送话题失败");
				break;
			// Clears the attached picture and the text, records the post time for the rate limit,
			// and broadcasts the reload that this screen also receives.
			case ADD_NEWCONTENT_SUCCESS:
				stopVoice();
				showToast("发表话题成功~");
				if(!(imgAddView==null))
				{
					imgURL = "";
					imgAddView.setImageResource(R.drawable.transparent);
					imgAddView.setVisibility(View.GONE);
				}
				addTalkTime= System.currentTimeMillis();
				timeList.add(addTalkTime);
				bottomInput.getEtInput().setText("");
				
				// 刷新聊聊圈列表
				new BroadcastSender(getApplicationContext()).broadcast("BROADCAST_CHAT_ADD_SUCCESS");
				break;
			case ADD_NEWCONTENT_TOAST:
				showToast("请输入话题、图片或音频");
				break;
			// A voice clip finished uploading, so it is posted now with videoURL set.
			case 20:
				new YYChatListUI.AddCommentTask().execute();
				break;
				
			case TIMECOUNT:
 				int tipCount = msg.arg1; 
				System.out.println("tipCount---->"+tipCount);
				// The last tick stops the recorder UI and marks auto-send. It then ends the
				// recording as a 60000 ms clip, which onRecordEnd rounds to 60 seconds.
				if(tipCount==0 ){
 					viewMic.setVisibility(View.GONE);
 					bottomInput.getBtnSay().setText("按住说话");
 					bottomInput.getBtnSay().setClickable(false);
 					bottomInput.stopAnimation();
 					bottomInput.setAutoSendSuccess(true);
					onRecordEnd(filePath, 60*1000);
				} else {
					Toast.makeText(getApplicationContext(), "您还可以说"+tipCount+"秒", Toast.LENGTH_SHORT).show();
				} 
				break;
				
			// Code 11: the clip was 1000 ms or shorter, so its file is removed.
			case 11:
				showToast("说话时间太短");
				try {
					File f=new File(filePath);
					f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 12:
				showToast(R.string.talk_too_fast);
				try {
					File f=new File(filePath);
					f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				} ;
				break;
			}
		};
	};
	/**
	 * Creates the voice and picture folders if they are missing; this runs before the bar is given
	 * the voice folder.
	 */
	private void createFoler(){
		File file=new File(Constants.YY_FILE);
		if(!file.exists()){
			file.mkdirs();
		}
		File pictureFolder=new File(Constants.YY_PICTURE);
		if(!pictureFolder.exists()){
			pictureFolder.mkdirs();
		}
	}
	/**
	 * 获取聊聊圈聊聊评论列表
	 */
	class GetChatsTask extends AsyncTask<Object, Integer, Object> {
		/**
		 * Request body of this fetch. params are cached JSON (or null), the MID to fetch after,
		 * and the page size.
		 */
		JSONObject jsonObject = null;
		private boolean isLoadMore = false;
		public GetChatsTask(boolean isLoadMore){
			this.isLoadMore = isLoadMore;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsLoading = true;
			mPullToRefresh.setPullToRefreshEnabled(false);
			if(!mIsPullingToRefresh){
				footer.show();
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			String cacheJson = null;
			if(params!=null&&params[0]!=null){
				cacheJson = (String) params[0];
			}
			int msgid = (Integer) params[1];
			int pageNum = (Integer) params[2];
			Response response = new Response();
			try {
				// Builds a fresh request with descending sort; a non-null first argument would
				// resend stored JSON as the body instead.
				if(cacheJson==null){
					jsonObject = new JSONObject();
					jsonObject.put("ECID", "602935");
					jsonObject.put("CID", circle.getId());
					jsonObject.put("MID", msgid);
					jsonObject.put("UID", prefManager.getUID());
					jsonObject.put("PageNum", pageNum);
					jsonObject.put("SortType", "desc");	
					jResult = response.execute(Constants.SNSB_SERVER_DOMAIN + "GetMessages", jsonObject);
				}else{
					jsonObject = new JSONObject(cacheJson);
					jResult = response.execute(Constants.SNSB_SERVER_DOMAIN + "GetMessages", jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return jResult;
		}
		@Override
		protected void onPostExecute(Object object) {
			// Picks the result code: 2 for a pull, 1 otherwise, and 3 whenever this task is a
			// load-more. With result null the code is -1.
			JSONObject result = (JSONObject) object;
			Message msgToUI = new Message();
			mPullToRefresh.setPullToRefreshEnabled(true);
			try {
				if (result != null) {
					// lastMsgId is still 0 only for a first-page load, so the old rows are
					// cleared before the new page is added.
					if(lastMsgId==0){
						itemList.clear();
					}
					if(mIsPullingToRefresh){
						msgToUI.what = 2;
					}else{
						msgToUI.what = 1;
					}
					if(isLoadMore){
						msgToUI.what = 3;
					}
					// A missing HasMore or Info field throws, which lands in the catch below.
					mHasMore = result.getBoolean("HasMore");
					JSONArray jsonChatArray = result.getJSONArray("Info");
					// The newest id the server reports is stored for the circle, with moduleType.
					int maxMsgId = result.optInt("MaxMessageId");
					YYCircleListManager.updateCircleMsgId(YYChatListUI.this, circle.getId(),maxMsgId,moduleType);
					if (jsonChatArray != null) {
						// Each message's commentList starts with the message itself and then its
						// Cmts entries. An empty YYChat is added when CmtCount exceeds 3. For
						// example, CmtCount 5 with 3 comments sent gives 1 + 3 + 1 = 5 entries.
						for (int i = 0; i < jsonChatArray.length(); i++) {
							JSONObject chatObj = (JSONObject) jsonChatArray.opt(i);
							YYChat chat = new YYChat();
							
							chat.setId(chatObj.getInt("MID"));
							chat.setOwnerId(chatObj.getInt("UID"));
							chat.setOwnerName(chatObj.getString("UName"));
							chat.setNew_UName(chatObj.optString("New_UName"));
							chat.setNew_UAvatar(chatObj.optString("New_UAvatar"));
							chat.setOwnerAvatar(chatObj.getString("UAvatar"));
							chat.setContent(chatObj.getString("MContent"));
							chat.setImgUrl(SNSPictureManager.getImgURLFromKey(chatObj.getString("ImgUrl"), true));
							chat.setVoiceUrl(chatObj.getString("VideoUrl"));
							chat.setVideoTimeLength(chatObj.getInt("VideoTimeLength"));
							chat.setParentId(chatObj.getInt("Parentid"));
							chat.setPostTime(chatObj.getLong("AddTime"));
							chat.setCmtCount(chatObj.getInt("CmtCount"));
							chat.setCID(circle.getId());
							LinkedList<YYChat> commentList = new LinkedList<YYChat>();
							commentList.add(chat);
							int chatId = 0;
							// 评论

							if(i == 0){
								chatId = chatObj.getInt("MID");
							}
							JSONArray cmtChatArray = chatObj.getJSONArray("Cmts");
							if (cmtChatArray != null&&cmtChatArray.length()>0) {
								for (int j = 0; j < cmtChatArray.length(); j++) {
									JSONObject cmtChatObj = (JSONObject) cmtChatArray.opt(j);
									YYChat yychat = new YYChat();
									yychat.setId(cmtChatObj.getInt("MID"));
									yychat.setOwnerId(cmtChatObj.getInt("UID"));
									yychat.setOwnerName(cmtChatObj.getString("UName"));
									// Comment avatars go through getImgURLFromKey with false,
									// while message images use true.
									yychat.setOwnerAvatar(SNSPictureManager.getImgURLFromKey(cmtChatObj.getString("UAvatar"), false));
									yychat.setContent(cmtChatObj.getString("MContent"));
									yychat.setParentId(cmtChatObj.getInt("Parentid"));
									yychat.setPostTime(cmtChatObj.getLong("AddTime"));
									yychat.setNew_UAvatar(cmtChatObj.optString("New_UAvatar"));
									yychat.setNew_UName(cmtChatObj.optString("New_UName"));
									yychat.setCID(circle.getId());
									commentList.add(yychat);
								}
							}
							if (chat.getCmtCount() > 3) {
								commentList.add(new YYChat());
							}
							chat.setCommentList(commentList);
							itemList.add(chat);
							// 缓存json数据
							prefManager.savePreference("CHAT_JSON_"+circle.getId(), jResult.toString());
							if(itemList.size()>0){
								// After each row, lastMsgId follows the last row, so the next page
								// starts after it.
								lastMsgId = itemList.get(itemList.size()-1).getId();
							}
							msgToUI.obj = itemList;
						}
						
					}else {
						Toast.makeText(getApplicationContext(),getString(R.string.global_request_nodata), Toast.LENGTH_SHORT).show();
					}
				} else {
					msgToUI.what = -1;
				}
				// Sent only after all rows are added, so handler redraws the full page at once.
				handler.sendMessage(msgToUI);
				footer.hide();
			} catch (Exception e) {
				e.printStackTrace();
				// A message the reply cannot give whole ends the loading with the rows read so
				// far, and no further page is asked for past it.
				mHasMore = false;
				handler.sendMessage(msgToUI);
				footer.hide();
			}
		}
	}
	
	/**
	 * Sends one post built from the text field, imgURL and videoURL, then reports the outcome to
	 * handler.
	 */
	class AddCommentTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Response response = new Response();
			JSONObject jRes = null;
			JSONObject jObject = new JSONObject();
			
			// With no text, no picture and no voice, no request is made; the null result turns
			// into the ADD_NEWCONTENT_TOAST prompt.
			if(!(imgURL.equals("")&&bottomInput.getEtInput().getText().toString().equals("")&&videoURL.equals(""))){
				try {
					jObject.put("UID", prefManager.getUID());
					jObject.put("CID", circle.getId());
					jObject.put("ParentID", 0);
					jObject.put("MContent", bottomInput.getEtInput().getText().toString());
					// A picture with empty text gets a fixed picture label and drops any voice.
					// Otherwise, a voice replaces the text with a fixed voice label and drops the
					// picture. Text plus a picture and no voice keeps both.
					if(!imgURL.equals("") && bottomInput.getEtInput().getText().toString().equals("")){
						jObject.put("MContent", "发表了图片");	
						videoURL = "";
						durationSec = 0;
					}else if(!videoURL.equals("")){
						jObject.put("MContent", "发表了语音");
						imgURL = "";
					}
					jObject.put("ImgUrl", imgURL);
					jObject.put("VideoUrl", videoURL);
					jObject.put("VideoTimeLength", durationSec);
					jObject.put("ECID", "602935");
				} catch (Exception e) {
					e.printStackTrace();
				}
				jRes = response.execute(Constants.SNSB_SERVER_DOMAIN+"SendMessage",jObject);
			
			
			}else{
				jRes = null;
			}
			return jRes;
		}
		@Override
		protected void onPostExecute(Object obj) {
			Message msg = new Message();
			if(obj!=null){
				JSONObject jRes = (JSONObject) obj;
				try {
					// The Result field of the reply decides success; a missing field throws and no
					// code is sent.
					boolean result = jRes.getBoolean("Result");
					if (jRes != null&&result) {
						msg.what = ADD_NEWCONTENT_SUCCESS;
						handler.sendMessage(msg);
						videoURL="";
					} else {
						msg.what = ADD_NEWCONTENT_FAILED;
						handler.sendMessage(msg);
						// A voice that failed to post is not sent again with the next words.
						videoURL="";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//提醒输入话题
				msg.what = ADD_NEWCONTENT_TOAST;
				handler.sendMessage(msg);
				// A voice whose post got no reply is not sent again with the next words either.
				videoURL="";
			}
		}
	}
	
	/**
	 * 上传录音
	 */
	private class UploadVoiceTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPreExecute() {
		}
		/**
		 * Posts the recorded file as the raw request body, with extension amr and the user id in
		 * the query. The reply is read line by line and parsed as JSON. Any failure returns null,
		 * and onPostExecute then does nothing.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			JSONObject jsonObject = null;
			File f=null;
			try {
				// Also stores the path and the whole-second length in fields; durationSec is sent
				// later as VideoTimeLength.
				filePath=(String) params[0];
				durationSec=(Integer) params[1];
				HttpClient httpclient = new DefaultHttpClient();
				f = new File(filePath);
				String ext="amr";
				String UID=SNSUserManager.getInstance(getApplicationContext()).getUserID()+"";
				String url=Constants.INTERFACE_UPLOADFILE+"&Ex=" + ext+"&UID="+UID;
    
				FileEntity reqEntity = new FileEntity(f," multipart/form-data; charset=\"UTF-8\"");
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(reqEntity);
				HttpResponse httpResponse = httpclient.execute(httppost); 
				HttpEntity resEntity =  httpResponse.getEntity();

				StringBuilder sb = null; 
				if (resEntity != null) {

					InputStream is = resEntity.getContent();  
					Scanner s = new Scanner (is);   
					sb = new StringBuilder(); 
					while (s.hasNext()) {
						sb.append(s.nextLine());    
					}
					is.close();  
					s.close();  
					is.close();  
				}  

				jsonObject = new JSONObject(sb.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return jsonObject;
		}
		@Override
		protected void onPostExecute(Object obj) {
			JSONObject jsonObject = (JSONObject) obj;

			if(jsonObject!=null){
				try {
					// The server's FileKey becomes videoURL; code 20 then posts it through
					// AddCommentTask from the UI thread.
					videoURL = jsonObject.getString("FileKey");
					handler.sendEmptyMessage(20);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    AudioManager mAudioManager; 
 	/**
 	 * Builds the picture-source menu (group 0) when the insert-picture button is long-pressed. A
 	 * menuInfo of another type ends the method; a null one passes the cast.
 	 */
 	@Override
 	public void onCreateContextMenu(ContextMenu menu, View v,
 			ContextMenu.ContextMenuInfo menuInfo) {
 		try {
 			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			LogUtil.e(getClass().getName(), e.toString());
			return;
		}
		if(v == bottomInput.getBtnInsertPic()){ 
			menu.setHeaderTitle(getString(R.string.plz_select));
			menu.add(0, 0, 0, "从相册选择");
			menu.add(0, 1, 0, "拍摄照片");
			menu.add(0, 2, 0, "取消");
		}
 		
 	}
 	
 	/**
 	 * List position taken from the menu info, used to pick the row to copy.
 	 */
 	private int mId; 
 	/**
 	 * Group 0 comes from the picture menu: item 0 opens the gallery chooser and item 1 the camera.
 	 * Other groups need list menu info, and group 1 item 0 copies that row's content. Cancel items
 	 * fall through and return false.
 	 */
 	@Override
 	public boolean onContextItemSelected(MenuItem item) {
 		
 		try { 
 			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
			if(item.getGroupId() == 0){
		 		switch (item.getItemId()) { 
		 		case 0: // 从相册选择
		 			intent = new Intent();
		 			/* 开启Pictures画面Type设定为image */
		 			intent.setType("image/*");
		 			intent.putExtra("return-data", true);
		 			/* 使用Intent.ACTION_GET_CONTENT这个Action */
		 			intent.setAction(Intent.ACTION_GET_CONTENT); 
		 			/* 取得相片后返回本画面 */
		 			startActivityForResult(Intent.createChooser(intent, null), PIC_ALBUM_REQUEST_CODE); 
		 			return true;
		 		case 1: // 拍摄照片
					if(Engine.hasSDCard()){
		 			 	// The camera writes to a file named IMG_ with the date and time under
		 			 	// DCIM/Camera. uri keeps that path because the result is read back from
		 			 	// the file.
		 			 	intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String SDCardPath = Constants.SDCARD+"/DCIM/Camera";
						String fileName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
						File path = new File(SDCardPath); 
						if(!path.exists()){
							path.mkdirs();
						}
						File file = new File(SDCardPath, fileName);
						uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, PIC_CAMERA_REQUEST_CODE);
					} else{
						Toast.makeText(getApplicationContext(), "存储卡不可用", Toast.LENGTH_LONG).show();
					}
		 			return true;
		 		}
	 		}else{
	 			mId = (int)menuInfo.id;
	 			if(item.getGroupId() == 1){
			 		switch (item.getItemId()) {
					case 0: //复制
						Util.copy(adapter.getItemList().get(mId).getContent(),this);
						showToast(R.string.copy_succ);
						return true;
			 		}
	 			}
	 		}
 			
 		} catch (Exception e) { 
			e.printStackTrace();
		} 
 		return false;
 	}
 	/**
 	 * 相册、拍照回调
 	 */
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
 	{
 		// Gallery results are resolved to a file path through the DATA column. Camera results are
 		// read from uri. Either way the picture is compressed to JPEG quality 80 and uploaded. A
 		// result that is not RESULT_OK is ignored.
 		super.onActivityResult(requestCode, resultCode, intent);
 		String path = null;
 		Cursor cursor=null;
 		if ((resultCode == RESULT_OK)) {
 			switch (requestCode) {
 			case PIC_ALBUM_REQUEST_CODE:

 				uri = intent.getData();
 				if(uri!=null){
 					try { 
								String[] proj = {MediaStore.Images.Media.DATA};
								try {
									cursor = this.managedQuery(uri, proj, null, null, null);
									int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									cursor.moveToFirst();
									path = cursor.getString(column_index); 
									
								} catch (Exception e) { 
								}finally{
									if(cursor!=null){
										// Cursors from managedQuery belong to the activity; the
										// code closes this one itself only when the SDK level is
										// below 14.
										if(Integer.parseInt(Build.VERSION.SDK)<14){
											cursor.close();
										} 
									}
								} 
								
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								
								BitmapFactory.decodeFile(path,options);    
								
								int imgHeight=options.outHeight;
								int imgWidth=options.outWidth;
								options.inJustDecodeBounds = false;
								
								imgBitmap = BitmapFactory.decodeFile(path,options);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
								byte[] imgbyte = baos.toByteArray(); 
								new UploadImgTask().execute(imgbyte,imgBitmap);
 								
							} catch (OutOfMemoryError e) {
								// An OutOfMemoryError while decoding the full gallery image only
								// shows a toast, and nothing is uploaded.
								showToast("图片太大，请选择小图片");
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}
 				}

 				break;   
 			case PIC_CAMERA_REQUEST_CODE:
 				 
 				try { 
					if(uri != null){ 
						BitmapFactory.Options options = ImageUtils.getOptions(uri.getPath(),600,0,false);  
						options.inJustDecodeBounds = true;  
						BitmapFactory.decodeFile(uri.getPath(), options);  
						// Caps the decoded size at dip2px(256) squared pixels, for example 512 ×
						// 512 = 262144 on a density-2 screen.
						options.inSampleSize = ImageUtils.computeSampleSize(options, -1,  
								DensityUtil.dip2px(this, 256) * DensityUtil.dip2px(this, 256));  
						options.inJustDecodeBounds = false;  
						try{
							imgBitmap = BitmapFactory.decodeFile(uri.getPath(), options);
						}catch(OutOfMemoryError e){
							e.printStackTrace();
						}
 						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
 						byte[] imgbyte = baos.toByteArray();
						
						new UploadImgTask().execute(imgbyte,imgBitmap);
					}
						
				} catch (Exception e) {
					e.printStackTrace();
				}
 				break;	
 			case FINISH_THIS_ACTIVITY_CODE:
 				this.finish();
 				break;
 				
			// Only logs the position extra; the list is not changed.
			case SEND_COMMENT:
				int position = intent.getIntExtra("position", 0);
				System.out.println("position----->"+position);
				break;
 			}
 		}
 	}
 	
	/**
	 * Frees both bitmaps and stops playback before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if(imgBitmap!=null && !imgBitmap.isRecycled()){
			imgBitmap.recycle();
			imgBitmap = null;
		}
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		
		stopVoice();
		
		super.onDestroy();
	}
	
	/**
	 * Stops the adapter's player; any exception is printed and ignored, so callers go on.
	 */
	private void stopVoice(){
		try {
			if (adapter!=null) {
				adapter.getPlay().stop();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Stops playback and the animation of every custom view the adapter tracks when the screen is
	 * no longer visible.
	 */
	@Override
	protected void onStop() {
		System.out.println("onstop");
		
		super.onStop();
		try {
			
			if (adapter!=null) {
				adapter.getPlay().stop();
				List<CustomView> list= adapter.getCustonViews();
				for (int i = 0; i < list.size(); i++) {
					CustomView view=list.get(i);
					view.stopAnimation();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Last picture decoded in onActivityResult, recycled in onDestroy.
	 */
	private Bitmap imgBitmap;
	/**
	 * 上传图片
	 */
	private class UploadImgTask extends AsyncTask<Object, Integer, Object> {

		/**
		 * Uploads the JPEG bytes and sets imgURL from the reply. onPreExecute sets isUploadImg,
		 * which blocks submit until onPostExecute clears it.
		 */
		JSONObject jsonObject = null;
		byte[] data=null;
		/**
		 * Shows the thumbnail area at once and blocks submit for the length of the upload.
		 */
		@Override
		protected void onPreExecute() {
			imgAddView.setVisibility(View.VISIBLE);
			isUploadImg=true;
		}
		/**
		 * params are the JPEG bytes and the bitmap; the bitmap is kept in a field so the thumbnail
		 * can show it when the upload succeeds.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			try {
				
				data = (byte[]) params[0];
				bitmap=(Bitmap) params[1];
				
				String ext="jpg";
				String UID=SNSUserManager.getInstance(getApplicationContext()).getUserID()+"";
				String url=Constants.INTERFACE_UPLOAD+"&Ex=" + ext+"&UID="+UID;
				Response response = new Response();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < data.length ; i++) {
					sb.append(data[i]);
				}
				try {

					return response.execute(url,data);
				} catch (Exception e) {
					e.printStackTrace();
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		/**
		 * Success needs a FileKey in the reply. The thumbnail update and the unblocking of submit
		 * are posted to run after this method returns.
		 */
		@Override
		protected void onPostExecute(Object object) {
			JSONObject res=(JSONObject) object;

			if (res!=null && res.has("FileKey")) {
				try {
					imgURL = res.getString("FileKey");
					System.out.println("imgUrl=========="+imgURL);
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							imgAddView.setImageBitmap(bitmap);
							isUploadImg=false;
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The upload failed: no picture is attached, and submit is free again.
				imgURL = "";
				imgAddView.setImageResource(R.drawable.transparent);
				imgAddView.setVisibility(View.GONE);
				isUploadImg=false;
				showToast("图片上传失败");
			}
		}
	}
	/**
	 * Hides the keyboard before showing the face panel, so the two never show together.
	 */
	private void showFacePanel(){
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				bottomInput.getEtInput().getWindowToken(), 0);
		bottomInput.getScrollTabLayout().setVisibility(View.VISIBLE);
		isShowFacePanel = true;
	}
	
	/**
	 * Hides both the keyboard and the face panel before a post is sent.
	 */
	private void hideFacePanel(){
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				bottomInput.getEtInput().getWindowToken(), 0);
		bottomInput.getScrollTabLayout().setVisibility(View.GONE);
		isShowFacePanel = false;
	}
	
	/**
	 * Uses the focused view's window token, so it needs a view to have focus.
	 */
	private void hideInputMethod(){
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Called back by BottomInputView; it stops any voice playback.
	 */
	@Override
	public void callBack() {
		stopVoice();
	}
	
	/**
	 * Jumps to the first row 500 ms later, after the adapter change sent in the same handler case.
	 */
	private void setListToFirstItem(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				list.setSelection(0);
			}
		}, 500);
	}
}
