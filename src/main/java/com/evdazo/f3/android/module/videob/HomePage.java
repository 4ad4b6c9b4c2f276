/*
 * Shows the module's video list: onCreate builds the pull-to-refresh list and its "more" footer,
 * fills it first from the local database, then asks the server for page 1. Server replies come
 * back through callbacks that post messages to the activity's Handler, which swaps or extends the
 * adapter's list on the main thread. pageIndex holds the last server page loaded: a refresh resets
 * it to 1 and each "more" request asks for pageIndex + 1. The fields isRefreshing,
 * jsonObjectFromServer and videoJsonArrayFromServer pass state between the callbacks, the Handler
 * and the list-building methods.
 */
package com.evdazo.f3.android.module.videob;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主入口
 * 
 */
/*
 * 类名为模块名
 * 继承自com.zst.f3.android.corea.ui.UI
 */
public class HomePage extends UI
{

	// 华丽的分割线---------------------变量声明-----------------------

	// 与刷新相关的View
	private PullToRefreshListView pullToRefresh = null;
	private ListView listView = null;

	private RelativeLayout videoLayout;
	
	// 获取数据条数，即list大小
	private int GET_VIDEO_NUM = 10;
	// 适配器 用于绑定至listView
	private VideoListAdapter adapter = null;
	/**
	 * Last list handed to the adapter, replaced whenever a new adapter is built.
	 */
	private List<VideoListItem> itemList = null;
	// 状态变量：是否正在刷新
	protected boolean isRefreshing;

	// 长按某项时弹出的菜单
	AdapterView.AdapterContextMenuInfo info;
	// 软键盘
	InputMethodManager imm;

	// 服务端返回数据
	private JSONObject jsonObjectFromServer;
	// 更多项
	View footerView = null;
	// footer的视图对象，填充了“更多+进度条”，由于一开始进入就要判断是否隐藏该视图
	private View footerLayout;
	// 进度条
	private View loadProgressBar;
	// 从服务端是否还有更多视频
	public boolean hasMoreVideoFlag;
	// 当前更多列表包含视频数据 JSONArray
	public Object videoJsonArrayFromServer;
	
	// 各个Handler需要处理的信息
	private final int HANDLER_VIDEO_LIST_MESSAGE = 3;
	private final int GET_LIVE_VIDEO_SUCESS = 4;
	private final int GET_LIVE_VIDEO_FAIL = 5;
	private final int DELETE_VIDEO_SUCCESS = 6;
	private final int DELETE_VIDEO_FAIL = 7;
	public final int UPDATE_SUCCESS = 8;
	public final int UPDATE_FAIL = 9;
	public final int UPDATE_VIDEO_INFO = 10;
	public final int GET_MORE_VIDEO_SUCESS = 11;
	public final int GET_MORE_VIDEO_FAIL = 12;
	public final int GET_LIVE_VIDEO_ZERO = 17;

	// 没有视频时显示的提示视图
	private View textLayout =null;
	
	/**
	 * Starts at 1; only prepareJSONObjectToGetVideoList(1) resets it and only a non-null "more"
	 * reply raises it.
	 */
	int pageIndex = 1;
	
	// 华丽的分割线-----------------------方法调用开始--------------------------------------

	/*
	 * 此函数被调用时加载模块首页布局并初始化列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 设置此模块主页布局
		setContentView(R.layout.module_videob_homepage);

		super.onCreate(savedInstanceState);

		// The table for this moduleType is created before any list-building step queries it
		// through VideoListManager.
		DataBaseBean.createVideoTable(moduleType, new DataBaseHelper(this).getWritableDatabase());
		
		// 获取 listView
		videoLayout = (RelativeLayout) findViewById(R.id.videolist_root);
		textLayout = videoLayout.findViewById(R.id.textView_bg);
		pullToRefresh = (PullToRefreshListView) videoLayout.findViewById(R.id.pullable_scroll);
		listView = pullToRefresh.getRefreshableView();
		listView.setDivider(null);
		
		// 添加上下文菜单ContextMenu
		listView.setOnCreateContextMenuListener(this);
		
		// 滚动监听，目前不做处理
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// 列表的“更多”,隐藏
		View footer = LayoutInflater.from(this).inflate(R.layout.module_videob_list_footer, null);
		// Added before initVideoListById sets an adapter, because older ListView versions accept
		// footers only before setAdapter; isSelectable false keeps the footer from acting as a
		// list row, so "more" is reached only through footerLayout's click listener.
		listView.addFooterView(footer, null, false);
		footerLayout = footer.findViewById(R.id.list_footer_content);
		// 设置浏览列表点击 "更多" 事件
		footerLayout.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		loadProgressBar = footer.findViewById(R.id.list_loading);
		
		// 监听下拉刷新
		pullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Set before the request so the Handler knows to close the pull indicator when the
				// reply arrives.
				isRefreshing = true;
				getVideoListFromServer();
			}
		});
		
		initVideoListById();
		Log.d("ii", "初始化列表");
	}
	
	// 更新视频列表中数据
	private void initVideoListById() {

		// Clearing the old adapter's rows before rebuilding means a reload never shows stale rows
		// while the new adapter is filled.
		if (adapter != null && adapter.getCount() != 0) {
			adapter.getVideoList().clear();
			adapter.notifyDataSetChanged();
			footerLayout.setVisibility(View.GONE);
		}
		initVideoList();
		
		// When Constants.hasUpdate returns false, a refresh is started automatically 200 ms later.
		if (!Constants.hasUpdate(HomePage.this, moduleType)) {
			handler.postDelayed(new Runnable() {
				public void run() {
					pullToRefresh.setRefreshing();
					// Calls the same listener a user pull would, so the automatic load takes the
					// identical request path.
					pullToRefresh.getOnRefreshListener().onRefresh();
					isRefreshing = true;
				}
			}, 200); // 延时200ms

		}
	};

	/**
	 * 初始化视频列表，在刷新，下拉加载等操作时重复调用。
	 */
	private void initVideoList() {
		// 实例化适配器
		adapter = new VideoListAdapter(HomePage.this);
		// The adapter must be created first: setVideoList() dereferences it and fills it before it
		// is attached.
		itemList = setVideoList();
		adapter.setVideoList(itemList);
		listView.setAdapter(adapter);
	}
	
	// 初始化直播视频列表
	protected void initLiveVideoListData(JSONObject videoJsonObject) {
		try {
			itemList = new ArrayList<VideoListItem>();
			// 实例化适配器
			adapter = new VideoListAdapter(HomePage.this);
			// get throws JSONException when "info" is absent; the catch then skips the rest,
			// including setAdapter.
			Object object = videoJsonObject.get("info");
			// 如果当前info下是数组
			if (object instanceof JSONArray) {
				/*
				 * 是否服务端有更多视频
				 */
				hasMoreVideoFlag = videoJsonObject.getBoolean("hasmore");
				// 解析
				List<VideoListItem> videoList = parseInfoArrayToGetVideoList((JSONArray) object);
				// 成员变量
				itemList = videoList;
			}
			// When "info" is not an array, the new empty list replaces the rows and
			// hasMoreVideoFlag keeps its previous value.
			adapter.setVideoList(itemList);
			listView.setAdapter(adapter);
			// 是否有下一页
			if (hasMoreVideoFlag) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从本地数据库初始化视频列表
	 */
	private List<VideoListItem> setVideoList() {

		// Both bounds are 0 and are passed unchanged to the database query together with the page
		// size of 10.
		int maxVid = 0;
		int minVid = 0;
		
		Log.d("ii", "max vid = " + maxVid);
		
		// 根据判断获取列表
		ArrayList<VideoListItem> videoList = (ArrayList<VideoListItem>) VideoListManager.getVideoListFromDB(this, GET_VIDEO_NUM, maxVid, minVid, false, moduleType);
		
		
		// 设置adapter
		if(videoList.size() > 0)
			adapter.setVideoList(videoList);
		adapter.notifyDataSetChanged();
		
		
		// 是否有下一页
		if(videoList.size() > GET_VIDEO_NUM){
			footerLayout.setVisibility(View.VISIBLE);
		}
		else{
			footerLayout.setVisibility(View.GONE);
		}
		
		return videoList;
	}
	
	/**
	 * 把加载的视频数据加到列表
	 * @param object
	 */
    private void addMoreVideosToList(JSONObject object) {
		try {
			
			// videoJsonArrayFromServer holds the "info" value that loadMore's callback read;
			// anything but an array leaves the list unchanged.
			if (videoJsonArrayFromServer instanceof JSONArray) {
				
				// Reads the reply stored in jsonObjectFromServer by loadMore's callback.
				JSONArray jsonArray = jsonObjectFromServer.getJSONArray("info");
				List<VideoListItem> videoList = parseInfoArrayToGetVideoList(jsonArray);
				// 设置适配器
				adapter.getVideoList().addAll(videoList);
				adapter.notifyDataSetChanged();
				loadProgressBar.setVisibility(View.GONE);
				// 是否有下一页
				hasMoreVideoFlag = jsonObjectFromServer.getBoolean("hasmore");
				if (hasMoreVideoFlag == true) {
					footerLayout.setVisibility(View.VISIBLE);
				} else {
					footerLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    /*
     * 下拉刷新，获取视频信息
     */
	private void getVideoListFromServer() {	
		// The callback turns the reply into a Handler message, so list changes happen on the main
		// thread; prepareJSONObjectToGetVideoList(1) also resets pageIndex to 1.
		new GetVideoListFromServerTask().execute(new CallBack() {

			@Override
			public void doCallBack(Object obj) {
				if(obj != null){
					Log.d("ii", "返回数据:" + obj.toString());
					Message message = new Message();
					message.obj = obj;
					message.what = HANDLER_VIDEO_LIST_MESSAGE;
					handler.sendMessage(message);
				}
				else{
					handler.sendEmptyMessage(GET_LIVE_VIDEO_FAIL);
				}
				
			}
			
		},this,prepareJSONObjectToGetVideoList(1), moduleType);
	}
	
	// 主线程处理各类消息，更新列表与提示
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			List<VideoListItem> liveList = null;
			
			switch(msg.what){
			
			case HANDLER_VIDEO_LIST_MESSAGE:
				// The task's result is treated as a List of VideoListItem; an empty list keeps the
				// rows already shown.
				liveList = (List<VideoListItem>) msg.obj;
				if(liveList.size() > 0){
					adapter.setVideoList(liveList);
				}
				adapter.notifyDataSetChanged();
				// Here a full page of 10 items already shows the footer.
				if(liveList.size() >= GET_VIDEO_NUM)
					footerLayout.setVisibility(View.VISIBLE);
				else
					footerLayout.setVisibility(View.GONE);
				break;
			case GET_LIVE_VIDEO_SUCESS:
				initLiveVideoListData(jsonObjectFromServer);
				// Ends the pull indicator here; the check after the switch then finds the flag
				// cleared and does nothing.
				if (isRefreshing) {
					pullToRefresh.onRefreshComplete();
					isRefreshing = false;
				}
				textLayout.setVisibility(View.GONE);
				break;
			case GET_LIVE_VIDEO_FAIL:
				showMsg("没有视频");
				textLayout.setVisibility(View.GONE);
				break;
			case DELETE_VIDEO_SUCCESS:
				initVideoListById();
				break;
			
			case DELETE_VIDEO_FAIL:
				showMsg("删除视频失败");
				break;
				
			case UPDATE_SUCCESS:
				showMsg("保存成功");
				initVideoListById();
				break;					
			case UPDATE_FAIL:
				showMsg("修改失败，请稍后重试");
				break;
				
			case UPDATE_VIDEO_INFO:
				break;
				
			case GET_MORE_VIDEO_SUCESS:
				addMoreVideosToList(jsonObjectFromServer);
				break;
			case GET_MORE_VIDEO_FAIL:
				loadProgressBar.setVisibility(View.GONE);
				showMsg("获取更多视频失败");
				break;
			case GET_LIVE_VIDEO_ZERO:
				textLayout.setVisibility(View.VISIBLE);
				break;
			}
			
			// Any other message also ends a running refresh, so a failed or empty reply still
			// closes the indicator.
			if (isRefreshing) {
				pullToRefresh.onRefreshComplete();
				isRefreshing = false;
			}
		};
	};	
	
	// 解析失败时停止解析，返回已解析的部分
	@SuppressWarnings("rawtypes")
	private List<VideoListItem> parseInfoArrayToGetVideoList(JSONArray jsonArray) {
		List<VideoListItem> list = new ArrayList<VideoListItem>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws for an element that is not an object, ending the loop at
				// that index.
				list.add(VideoListManager.parseJson(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void loadMore(){
		loadProgressBar.setVisibility(View.VISIBLE);
		// 执行请求
		new GetMoreVideoListTask().execute(new CallBack() {

			@Override
			public void doCallBack(Object data) {
				// Runs on the main thread; every answer, also one without an info array, ends the
				// footer's spinner.
				loadProgressBar.setVisibility(View.GONE);
				jsonObjectFromServer = (JSONObject) data;
				try {
					if (jsonObjectFromServer != null) {
						// Raised before "info" is read, so a reply without "info" still advances
						// the page. For example, with pageIndex 1 the request asks for page 2, and
						// on a reply pageIndex becomes 2, so the next request asks for 3.
						pageIndex++;
						// get throws JSONException when "info" is absent; the catch then sends no
						// message, and the spinner is already hidden.
						videoJsonArrayFromServer = jsonObjectFromServer.get("info");
						handler.sendEmptyMessage(GET_MORE_VIDEO_SUCESS);
					} else {
						handler.sendEmptyMessage(GET_MORE_VIDEO_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}	
		},prepareJSONObjectToGetVideoList(0), moduleType);
	}
	
	/*
	 * 准备JSON对象用于获取视频
	 * flag为0时获取下一页，否则从第一页重新获取
	 */
	private JSONObject prepareJSONObjectToGetVideoList(int flag) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("videotype", 0);
			jsonObject.put("size", GET_VIDEO_NUM);
			
			// 获取更多
			if(flag == 0){
				// Asks for the page after pageIndex without changing the field; the callback
				// raises it only after a reply.
				jsonObject.put("pageindex", pageIndex+1);
				jsonObject.put("size", GET_VIDEO_NUM);
				jsonObject.put("ordertype", "desc");
			}
			else{
				// A refresh starts again from page 1, so later "more" requests continue from page
				// 2.
				this.pageIndex = 1;
				jsonObject.put("pageindex", pageIndex);
				jsonObject.put("size", GET_VIDEO_NUM);
				jsonObject.put("ordertype", "desc");
			}
			
			Log.d("ii", "请求视频准备数据: " + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
}
