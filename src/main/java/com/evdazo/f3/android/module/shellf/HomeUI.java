/*
 * Hosts a bottom tab bar whose tabs come from the shell configuration, each tab running a stack of
 * embedded activities through the LocalActivityManager of this ActivityGroup. Startup may first
 * show a cover module (request 1) and a help screen (request 2), and onActivityResult chains them
 * so that initHome builds the tabs only after both are done. Switching tabs goes through
 * onTabChanged, which may detour through a login screen and starts the tab's module root when its
 * stack is empty. startNewActivity pushes entries, while backToIndex, goBack and the back key pop
 * them, and currentTabId selects which stack and frame every push and pop uses. The stacks are
 * written to the saved-instance Bundle and replayed from it, and results of screens that embedded
 * activities open through startForwardActivity are routed back to the requester.
 */
package com.evdazo.f3.android.module.shellf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.CheckVersionTask;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.CrashHandler;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.ui.IActivityForwarder;
import com.evdazo.f3.android.corea.ui.IActivtyManager;
import com.evdazo.f3.android.corea.ui.SettingHelpUI;
import com.evdazo.f3.android.corea.ui.WebViewUIForOnLineModule;
import com.evdazo.f3.android.util.DialogUtils;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenManager;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

/**
 * Implements IActivtyManager so embedded screens can push, pop and forward through this group; tab
 * items get tabClick as their listener.
 */
public class HomeUI extends ActivityGroup implements IActivtyManager,
		View.OnClickListener {

	/**
	 * Overwritten in initUIResource with the position of the tab whose plugId is -1; it stays -1
	 * when no such tab exists, and being static it keeps its value across instances.
	 */
	public static int ENUM_HOME_TAB_INBOX = -1;// 未读信息,不属于底部
	public static int ENUM_HOME_TAB_COMPANYAPP = 1;//公司应用
	public static int ENUM_HOME_TAB_GROUP = 2;//分组
	public static int ENUM_HOME_TAB_SETTING = 3;//设置
	/**
	 * Sizes activityStack, frameTab and tabItem and bounds the selection loop in onTabChanged.
	 */
	public static int ENUM_COUNT_HOME_TAB = 5;//底部最大模块数目，在initUIResource中动态赋值
	/**
	 * 1-based: initUIResource passes DEFAUL_TTAB_INDEX - 1 to onTabChanged, so the value 1 opens
	 * tab 0.
	 */
	public static int DEFAUL_TTAB_INDEX = 1;// 默认显示的底部tab
	/**
	 * Once initHome sets it, later initHome calls in the same process skip the version check, even
	 * if HomeUI is recreated.
	 */
	public static boolean versionIsChecked = false;  //是否已检查过版本更新
	/**
	 * Single pending forwarded request; set by startForwardActivity and cleared when
	 * onActivityResult hands the matching result back.
	 */
	protected ForwarderData forwardActivity;
	/**
	 * Index shared by activityStack, frameTab and tabItem; getCurrentStack and both
	 * startNewActivity overloads use it to pick the stack and frame.
	 */
	protected int currentTabId;
	/**
	 * Set when saved stacks are being replayed in onRestoreInstanceState.
	 */
	protected boolean isRestored;
	/**
	 * One stack per tab: the bottom entry is the tab's module root and the top entry is the
	 * visible screen.
	 */
	protected Stack<ViewClassData>[] activityStack;
	/**
	 * One full-size frame per tab inside flPanel; only the current tab's frame is visible.
	 */
	protected FrameLayout[] frameTab;
	/**
	 * Request code for the LoginUI that isLogin starts; a RESULT_OK answer reopens terminalTab.
	 */
	private static final int REQUESTLOGIN = 100;
	/**
	 * Sends two refresh broadcasts from a background thread; initHome starts it only when
	 * ClientConfig.GP_Show_NewMessage is 1.
	 */
	public class GetContactsListTask extends
			AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			sendBroadcast(new Intent("com.evdazo.tt.ec602935.REFRESH_INBOX_LIST"));
			sendBroadcast(new Intent("com.evdazo.tt.ec602935.REFRESH_OUTBOX_LIST"));

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}

	}

	protected static final String CURRENT_TAB_ID = "current_tab_id";
	private HomeBroadcastReceiver homeReceiver;
	/**
	 * Message code sent by HomeBroadcastReceiver; mHandler hides homeProgres when it arrives.
	 */
	public static final int MSG_CREATED_ACTIVITY = 11;
	private List<TTShellItem> listShell;
	/**
	 * Set about 100 ms after initHome; it is 0 before then, and stays 0 when the shell has a
	 * single tab because the bar is hidden.
	 */
	private static int bottomeBarHeight = 0;

	public static int getBottomeBarHeight() {
		return bottomeBarHeight;
	}

	CrashHandler crashHandler;

	public PreferencesManager pManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.d("home onCreate");

		Engine.init(this);
		Constants.InitValue(this);

		Constants.hasUpdateModleList.clear();
		isRestored = false;
		pManager = new PreferencesManager(getApplicationContext());
		loadingDialog = DialogUtils.getProgressDialog(this,
				R.string.loadingui, true);
		// The screen size read here is later passed to Engine.getUrlWithClientPar for web view
		// tabs.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		setContentView(R.layout.module_shellf_tabbar_home);

		// 是否显示了封面
		boolean isShowCover = false;
		// 从shell文件中获取coverId值，默认为0
		String coverIdStr = ShellController
				.getCoverIDByShellConfig(getApplicationContext());
		// A coverId that is missing or not a number falls back to 0, which means no cover; for
		// example "7" opens the entry of module 7 only if ModuleController has key 7.
		int coverId = 0;
		try {
			coverId = Integer.parseInt(coverIdStr);
		} catch (Exception e) {
			coverId = 0;
		}
		// 判断coverId对应的模块是否存在
		if (coverId == 0
				|| !ModuleController.getModule(getApplicationContext())
						.containsKey(coverId)) {

		} else {
			// 模块存在，那么Activity.onActivityResult会收到返回值
			isShowCover = true;
			try {
				// Request code 1 makes onActivityResult continue with help or initHome once the
				// cover module returns.
				Intent intent = new Intent();
				// 获取模块ui入口的类名
				intent.setClassName(getApplicationContext(),
						ModuleController.getModule(getApplicationContext())
								.get(coverId).getModuleEnter());
				// 打开模块的ui入口，requestCode值设置为1
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
				// A cover that cannot be started counts as not shown, so help or home follow.
				isShowCover = false;
			}
		}

		// Without a cover, help or home starts now; with a cover, they wait for its result.
		if (!isShowCover) {
			if (ShellController.isShowHelpByShellConfig(getApplicationContext())) {
				showHelp();
			} else {
				initHome();
			}
		}

		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		LogManager.d("home onPostCreate");
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		LogManager.d("home onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogManager.d("home onResume");
		super.onResume();
		// Clears notification id 0 each time home comes to the front.
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			LogManager.d("home onSaveInstanceState");
			// activityStack is null until initUIResource runs, so nothing is saved while the cover
			// or help screen is still up.
			if (activityStack != null) {
				outState.putInt(CURRENT_TAB_ID, currentTabId);

				// Example: for tab 1 holding two entries, the Bundle gets stack_1_depth = 2 plus
				// stack_1_0_class, stack_1_0_extra, stack_1_1_class and stack_1_1_extra;
				// onRestoreInstanceState reads the same keys.
				int ic = activityStack.length;
				String name = null;
				for (int i = 0; i < ic; i++) {
					name = "stack_" + i;
					Stack<ViewClassData> stack = activityStack[i];
					if (stack != null) {
						int jc = stack.size();
						outState.putInt(name + "_depth", jc);
						for (int j = 0; j < jc; j++) {
							String key = name + "_" + j + "_";
							ViewClassData data = stack.get(j);
							outState.putSerializable(key + "class",
									data.classType);
							outState.putParcelable(key + "extra", data.intent);
						}
					}
					// The pending forward is stored as prc and pri so that a restored session can
					// still route that result.
					if (forwardActivity != null) {
						outState.putInt("prc", forwardActivity.requestCode);
						outState.putParcelable("pri", forwardActivity.intent);
					}
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			LogManager.d("home onRestoreInstanceState");
			super.onRestoreInstanceState(savedInstanceState);
			// Replaying needs the tab frames that initUIResource builds, so the restore is skipped
			// when activityStack was never created.
			if (activityStack != null) {
				isRestored = true;
				// The default tab's root that onCreate posted is dropped: the saved entries bring it
				// back with the other tabs' entries.
				mHandler.removeCallbacksAndMessages(null);
				int ic = activityStack.length;
				String name = null;
				for (int i = 0; i < ic; i++) {
					name = "stack_" + i;
					// A missing depth key reads as 0, so a tab saved with a null stack gets an
					// empty stack and nothing is replayed.
					int jc = savedInstanceState.getInt(name + "_depth");
					// Tab i is current while its own entries are replayed.
					currentTabId = i;
					if (activityStack[i] == null) {
						activityStack[i] = new Stack<ViewClassData>();
					}
					for (int j = 0; j < jc; j++) {

						String key = name + "_" + j + "_";
						Class<?> clazz = (Class<?>) savedInstanceState
								.getSerializable(key + "class");
						Intent intent = savedInstanceState
								.getParcelable(key + "extra");
						// Each saved entry is replayed through startNewActivity. Entries are
						// pushed onto the stack returned by getCurrentStack, the stack of tab i.
						startNewActivity(clazz, intent);
					}
				}
				// The pending request is re-attached only when the activity the
				// LocalActivityManager reports as current after replay accepts forwarded results.
				Activity currentActivity = getCurrentActivity();
				if (currentActivity instanceof IActivityForwarder) {
					Intent intent = savedInstanceState.getParcelable("pri");
					if (intent != null) {
						int reqCode = savedInstanceState.getInt("prc");
						forwardActivity = new ForwarderData();
						forwardActivity.intent = intent;
						forwardActivity.requestCode = reqCode;
						forwardActivity.fowader = (IActivityForwarder) currentActivity;
					}
				}
				int tabId = savedInstanceState.getInt(CURRENT_TAB_ID);
				currentTabId = tabId;
				// Clicking the saved tab goes through onTabChanged, which selects it, shows its
				// frame and hides the others; stacks that are already filled are not restarted.
				tabClick.onClick(tabItem[tabId]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		LogManager.d("home on start");
		super.onStart();
	}

	public int screenWidth;
	public int screenHeight;

	@Override
	protected void onDestroy() {
		try {
			LogManager.d("home onDestroy");
			// If the home UI was never built (cover or help still open), activityStack is null and
			// this loop throws; the catch keeps super.onDestroy reachable.
			for (Stack<ViewClassData> stack : activityStack) {
				if (stack != null) {
					stack.clear();
				}
			}
			activityStack = null;
			forwardActivity = null;

			unregisterReceiver(homeReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back pops one entry of the current tab while it holds more than its root; at the root
		// the key falls through to the default handling, unlike goBack, which asks before exiting.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Stack<ViewClassData> stack = getCurrentStack();
			if (stack.size() > 1) {
				backToIndex(stack.size() - 1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private View[] tabItem;

	private List<TextView> tvList = new ArrayList<TextView>();  // 底部文字控件

	protected Hashtable<String, Integer> barMap = new Hashtable<String, Integer>();

	@Override
	public void onClick(View v) {

	}

	ProgressDialog loadingDialog = null;
	ProgressBar homeProgres = null;

	/**
	 * Runs after cover and help are done, either from onCreate or from onActivityResult;
	 * hasLoadTab keeps the tab bar from being built twice.
	 */
	private void initHome() {
		// 初始化UI资源
		if (!hasLoadTab) {
			hasLoadTab = true;
			initUIResource();
		}

		initUIData();

		homeReceiver = new HomeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.evdazo.tt.ec602935.BROADCAST_CREATED_ACTIVITY");
		// The receiver hides the progress bar when an embedded screen broadcasts that it was
		// created; onDestroy unregisters it.
		registerReceiver(homeReceiver, intentFilter);

		Runnable run = new Runnable() {
			public void run() {
				// 异常测试
				exceptionTest();
			}

		};
		// run() is called directly, so the device checks and their dialogs run synchronously on
		// the current thread.
		run.run();
		// 通知刷新收件箱和发件箱列表
		if (ClientConfig.GP_Show_NewMessage == 1) {
			new GetContactsListTask().execute();
		}
		
		// versionIsChecked is set right after the task starts, so later calls skip the check
		// whatever the task's outcome.
		if (!versionIsChecked && pManager.getInt("") == 0) {
			new CheckVersionTask(this, null).execute();
			versionIsChecked = true;
		}
		

		// The 100 ms delay gives layout time to run, so getHeight returns the bar's measured
		// height.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (listShell.size() == 1) {
					bottomeBarHeight = 0;
				} else {
					bottomeBarHeight = llTabbar.getHeight();
				}
			}
		}, 100);

	}

	LinearLayout llTabbar = null;
	FrameLayout flPanel = null;

	/**
	 * Request code 2 leads onActivityResult to initHome; the current version code is stored under
	 * SHELL_SHOWHELP_VERSIONCODE as the help opens.
	 */
	private void showHelp() {
		Intent intent = new Intent();
		intent.setClass(this, SettingHelpUI.class);
		startActivityForResult(intent, 2);
		pManager.savePreference(
				"SHELL_SHOWHELP_VERSIONCODE", Engine.getVersionCode(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result of a request that an embedded screen forwarded goes back to that screen.
		if (forwardActivity != null && forwardActivity.requestCode == requestCode) {
			IActivityForwarder fowader = forwardActivity.fowader;
			// Cleared before the callback, so a new forward started inside it is not wiped out.
			forwardActivity = null;
			fowader.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Request codes: 1 is the cover module from onCreate, 2 is the help screen, and
		// REQUESTLOGIN is the login started by isLogin.
		switch (requestCode) {
		case 1:
			// 是否显示操作帮助
			if (ShellController.isShowHelpByShellConfig(getApplicationContext())) {
				showHelp();
			} else {
				initHome();
			}
			break;
		case 2:
			initHome();
			break;
		case REQUESTLOGIN:
			// Only a successful login reopens the tab that isLogin blocked; cancelling leaves the
			// previous tab selected.
			if(resultCode == RESULT_OK){
				onTabChanged(terminalTab);
			}
			break;
		default:
			break;
		}
	}

	private boolean hasLoadTab = false;

	/**
	 * 初始化UI资源
	 */
	private void initUIResource() {
		try {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			flPanel = (FrameLayout) findViewById(R.id.home_panel);
			llTabbar = (LinearLayout) findViewById(R.id.home_bottom_layout);
			
			listShell = ShellController.getShellTabbarList(getApplicationContext());
			ENUM_COUNT_HOME_TAB = listShell.size();
			 // Index i of listShell, activityStack, frameTab and tabItem all belong to the same
			 // tab.
			 activityStack = new Stack[ENUM_COUNT_HOME_TAB];
			 frameTab = new FrameLayout[ENUM_COUNT_HOME_TAB];
			 tabItem = new View[ENUM_COUNT_HOME_TAB];
			if(listShell != null){
				ENUM_COUNT_HOME_TAB = listShell.size();
				frameTab = new FrameLayout[ENUM_COUNT_HOME_TAB];
				for (int i = 0; i < listShell.size(); i++) {
					try {
						// Each tab gets its own full-size frame stacked in flPanel; onTabChanged
						// shows one and hides the rest.
						frameTab[i] = new FrameLayout(getApplicationContext());
						flPanel.addView(frameTab[i], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						TTShellItem shellItem = listShell.get(i);
						View item = inflater.inflate(
								R.layout.framework_tabbar_item, llTabbar, false);
						// The tag holds the tab index that tabClick reads back.
						item.setTag(i);
						item.setOnClickListener(tabClick);
						TextView tvText = (TextView) item
								.findViewById(R.id.home_btn_text);
						tvText.setTextColor(listShell.get(i).getTextColor());
						tvList.add(tvText);
						ImageView imgIcon = (ImageView) item
								.findViewById(R.id.home_btn_icon);
		
						// Icons follow position, not plugId: positions 0 to 4 get images 1 to 5,
						// and any later position reuses the first image.
						switch (i) {
						case 0:
							imgIcon.setImageResource(R.drawable.framework_bottom_tabbar1);
							break;
						case 1:
							imgIcon.setImageResource(R.drawable.framework_bottom_tabbar2);
							break;
						case 2:
							imgIcon.setImageResource(R.drawable.framework_bottom_tabbar3);
							break;
						case 3:
							imgIcon.setImageResource(R.drawable.framework_bottom_tabbar4);
							break;
						case 4:
							imgIcon.setImageResource(R.drawable.framework_bottom_tabbar5);
							break;
						default:
							imgIcon.setImageResource(R.drawable.framework_bottom_tabbar1);
							break;
						}						
						// plugId -1 marks the inbox tab; its position is kept in
						// ENUM_HOME_TAB_INBOX for the showtab extra and the default-tab fallback.
						if(shellItem.getPlugId() < 0){
							tvText.setText(listShell.get(i).getTabbarName());
							switch (shellItem.getPlugId()) {
							case -1: 
								ENUM_HOME_TAB_INBOX = i;
								break;
							}
						}else{
							tvText.setText(listShell.get(i).getTabbarName());
						}
						llTabbar.addView(item, i);
						tabItem[i] = item;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With one tab the bar is hidden, and initHome then reports bottomeBarHeight as 0.
				if(listShell.size() == 1){
					llTabbar.setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		homeProgres = (ProgressBar) findViewById(R.id.home_progress_bar);

		FrameLayout contentWindownLayout = (FrameLayout) findViewById(android.R.id.content);
		if (contentWindownLayout != null) {
			contentWindownLayout.setForeground(null);
		}

		// The resource is 1-based; if it is not a number, the inbox index plus one is used, so
		// onTabChanged below receives the inbox tab index itself.
		String tabIndex = getResources().getString(R.string.GP_DefaultBottomTabIndex);
		try {
			DEFAUL_TTAB_INDEX = Integer.parseInt(tabIndex);
		} catch (Exception e) {
			DEFAUL_TTAB_INDEX = ENUM_HOME_TAB_INBOX + 1;
		}
		
		// 是否跳转到相应的 TAB
		Intent tmpIntent = getIntent();
		if(tmpIntent != null){
			Bundle tmpBundle = tmpIntent.getExtras();
			if(tmpBundle != null){
				// A showtab extra equal to inbox, in any case, overrides the resource and opens
				// the inbox tab.
				if(tmpBundle.containsKey("showtab")){
					String value = tmpBundle.getString("showtab");
					if(value.equalsIgnoreCase("inbox")){
						DEFAUL_TTAB_INDEX = ENUM_HOME_TAB_INBOX + 1;
					}
				}
			}
		}
		
		// Selecting the first tab also starts its root screen when login and the module allow it;
		// Engine is then given this instance as its activity manager.
		onTabChanged(DEFAUL_TTAB_INDEX - 1);
		Engine.getInstance().setActivityManager(this);
	}

	/**
	 * 初始化UI数据
	 */
	private void initUIData() {
	}

	View.OnClickListener tabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			onTabChanged(index);

		}
	};
	
	private int terminalTab;
	
	/**
	 * Returns true for other plugIds or when a user id is stored; otherwise it starts LoginUI with
	 * REQUESTLOGIN and returns false, so onTabChanged saves the index in terminalTab and
	 * onActivityResult retries it after RESULT_OK.
	 */
	public boolean isLogin(Context context, int plugId) {
		// 这些模块需要先登录
		if (plugId == 22
				|| plugId == 2
				|| plugId == 8
				|| plugId == 4
				|| plugId == 6) {
			PreferencesManager preferencesManager = new PreferencesManager(context);
			String userId = preferencesManager.getUserNewId();
			if (TextUtils.isEmpty(userId)) {
				Intent it = new Intent(context, LoginUI.class);
				it.putExtra("notloginfalg", "login");
				startActivityForResult(it, REQUESTLOGIN);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * plugId 37 is looked up and login-checked as -7. The module root starts only on an empty
	 * stack, so returning to a tab keeps its screens; for plugId 12 the root
	 * WebViewUIForOnLineModule is refreshed instead.
	 */
	private void onTabChanged(int index) {
		try {
			int plugId = listShell.get(index).getPlugId();
			if(plugId == 37){
				plugId = -7;
			}
			if(isLogin(this, plugId)){
				currentTabId = index;
				if (activityStack[currentTabId] == null) {
					activityStack[currentTabId] = new Stack<ViewClassData>();
				}
				Stack<ViewClassData> stack = activityStack[currentTabId];
				 if(ModuleController.getModule(getApplicationContext()).containsKey(plugId)){
					 if (stack.isEmpty()) {
							// The root starts 10 ms later on mHandler, and currentTabId at that
							// moment decides which stack and frame receive it.
							startNewActivityWithLoading(ModuleController.getModule(getApplicationContext()).get(plugId).getModuleEnter(), listShell.get(currentTabId).getModuleType(), listShell.get(currentTabId).getInterfaceUrl(), listShell.get(currentTabId).getTabbarName());
					 }else{
						 if(plugId == 12){
							 // stack.get(0) is the tab's root entry, and its uUId finds the
							 // running activity in the LocalActivityManager.
							 WebViewUIForOnLineModule webViewUI = (WebViewUIForOnLineModule) getLocalActivityManager().getActivity(stack.get(0).uUId);
							 webViewUI.refreshActivity();
						 }
					 }
				 }
				
				//修改Tab背景
				for (int j = 0; j < ENUM_COUNT_HOME_TAB; j++) { // 设置背景及显示不同的页面
					if (j == currentTabId) {
						tabItem[j].setSelected(true);
						frameTab[j].setVisibility(View.VISIBLE);
					} else {
						tabItem[j].setSelected(false);
						frameTab[j].setVisibility(View.GONE);
					}
				}
			} else {
				// Login is pending: the tab is remembered and the current tab stays shown.
				terminalTab = index;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each startNewActivityWithLoading overload posts the start 10 ms later on mHandler instead of
	 * starting at once.
	 */
	public void startNewActivityWithLoading(final Class<?> classType) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNewActivity(classType, null);
			}

		}, 10);

	}
	
	public void startNewActivityWithLoading(final String className) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNewActivity(className, null);
			}

		}, 10);
	}
	
	public void startNewActivityWithLoading(final String className, final int moduleType, String url, String title) {
		Intent intent = new Intent();
		intent.putExtra("module_type", moduleType);
		// Class names containing WebViewUI, compared ignoring case, get the url passed through
		// Engine.getUrlWithClientPar with the screen size; other entries keep the url as given.
		intent.putExtra("url", className.toLowerCase().contains("WebViewUI".toLowerCase())?Engine.getUrlWithClientPar(url, screenWidth, screenHeight):url);
		intent.putExtra("title", title);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNewActivity(className, intent);
			}

		}, 10);
	}

	/**
	 * Created by the field initializer, so it is bound to the looper of the thread constructing
	 * HomeUI, and its posts and messages run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATED_ACTIVITY:
				homeProgres.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	/**
	 * Starts className under a fresh random UUID, pushes it on the current tab's stack, hides the
	 * previous top view and adds the new decor view to that tab's frame. When no window or content
	 * frame comes back, it returns before anything is pushed. Existing extras are kept, because
	 * the Bundle with activity_level 0 is merged into the intent.
	 */
	public void startNewActivity(String className,
			Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClassName(this, className);
		
		// The class of the started activity is recorded below, so entries pushed this way are
		// saved and restored like class-based ones.
		Bundle bundle = new Bundle();
		bundle.putInt("activity_level", 0);
		intent.putExtras(bundle);
		String uuid = UUID.randomUUID().toString();
		intent.putExtra("uuid", uuid);
		// The same uuid is both the intent extra and the id that backToIndex later passes to
		// destroyActivity.
		Window wnd = getLocalActivityManager().startActivity(uuid, intent);
		View newView = null;
		if (wnd != null) {
			newView = wnd.getDecorView();
		}

		if (newView != null) {
			FrameLayout mFrameLayout = (FrameLayout) newView
					.findViewById(android.R.id.content);
		
			if (mFrameLayout != null) {
				mFrameLayout.setForeground(null);
			}else{
				return;  //没有正确的content，则failed forward
			}
		}else{
			return;  //没有正确的content，则failed forward
		}

		Context context = wnd != null ? wnd.getContext() : null;
		CharSequence title = (context instanceof Activity) ? ((Activity) context)
				.getTitle() : null;

		Stack<ViewClassData> stack = getCurrentStack();
		// The previous top is read before the push, so it can be hidden once the new entry is on
		// top.
		ViewClassData viewData = stack.isEmpty() ? null : stack.peek();
		ViewClassData data = new ViewClassData();
		data.uUId = uuid;
		data.classType = context instanceof Activity ? context.getClass() : null;
		data.intent = intent;
		data.view = newView;
		data.titleCharSqc = title;
		stack.push(data);

		if (data.view != null) {
			data.view.setVisibility(View.VISIBLE);
			data.view.setFocusableInTouchMode(true);
			((ViewGroup) data.view)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}

		if (viewData != null) {
			viewData.view.setVisibility(View.GONE);
		}

		frameTab[currentTabId].addView(
				data.view,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));


		data.view.requestFocus();
	}

	/**
	 * Differs from the String overload in recording the class passed in, keeping the intent's
	 * existing extras bundle, and adding FLAG_ACTIVITY_CLEAR_TOP; restore replay and
	 * startTopActivity go through this one.
	 */
	@Override
	public void startNewActivity(Class<?> classType, Intent intent) {
		if (intent == null){
			intent = new Intent();
		}
		intent.setClass(this, classType);
		Bundle bundle = intent.getExtras() != null ? intent.getExtras()
				: new Bundle();
		bundle.putInt("activity_level", 0);
		intent.putExtras(bundle);
		String uuid = UUID.randomUUID().toString();
		intent.putExtra("uuid", uuid);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window wnd = getLocalActivityManager().startActivity(uuid, intent);
		View newView = null;
		if (wnd != null) {
			newView = wnd.getDecorView();
		}
		if (newView != null) {
			FrameLayout mFrameLayout = (FrameLayout) newView
					.findViewById(android.R.id.content);
			if (mFrameLayout != null) {
				mFrameLayout.setForeground(null);
			}else{
				return; //no error content , failed forward
			}
		}else{
			return;		//no content , failed forward
		}

		Context context = wnd != null ? wnd.getContext() : null;
		CharSequence title = (context instanceof Activity) ? ((Activity) context)
				.getTitle() : null;

		Stack<ViewClassData> stack = getCurrentStack();
		ViewClassData viewData = stack.isEmpty() ? null : stack.peek();
		ViewClassData data = new ViewClassData();
		data.uUId = uuid;
		data.classType = classType;
		data.intent = intent;
		data.view = newView;
		data.titleCharSqc = title;
		stack.push(data);


		if (data.view != null) {
			data.view.setVisibility(View.VISIBLE);
			data.view.setFocusableInTouchMode(true);
			((ViewGroup) data.view)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}

		if (viewData != null) {
			viewData.view.setVisibility(View.GONE);
		}

		frameTab[currentTabId].addView(
				data.view,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		data.view.requestFocus();
	}

	@Override
	public void startNewActivity(Class<?> classType, Intent intent,
			int requestCode) {
	}

	/**
	 * Pops one entry when the current tab holds more than its root; at the root it asks whether to
	 * exit instead.
	 */
	@Override
	public void goBack() {
		try {
			int size = 0;
			Stack<ViewClassData> stack = null;
			if ((stack = getCurrentStack()) != null) {

				size = stack.size();
			}
			if (size > 1) {
				int index = size - 1;
				backToIndex(index);

			} else {
				showExitPannel();
			}

		} catch (Exception e) {
			LogManager.logEx(e);
		}

	}

	/**
	 * Keeps only the root entry of the current tab, because backToIndex(1) pops until one entry is
	 * left.
	 */
	@Override
	public void goHome() {
		backToIndex(1);
	}

	/**
	 * Pops entries until index of them remain, destroying each embedded activity with finish and
	 * removing its view, then shows and focuses the new top. Example: with 4 entries,
	 * backToIndex(3) pops one and backToIndex(1) pops three; an index not below the size pops
	 * nothing.
	 */
	private void backToIndex(int index) {
		Stack<ViewClassData> stack = getCurrentStack();
		if (stack != null) {
			int i = stack.size() - 1;
			for (; i >= index; i--) {

				ViewClassData data = stack.pop();

				getLocalActivityManager().destroyActivity(data.uUId, true);
				frameTab[currentTabId].removeView(data.view);
			}
			ViewClassData topData = stack.isEmpty() ? null : stack.peek();
			if (topData != null) {
				topData.view.setVisibility(View.VISIBLE);

				topData.view.requestFocus();
			}

		}

	}

	/**
	 * Confirming logs a marker and finishes HomeUI; cancelling only closes the dialog.
	 */
	private void showExitPannel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon).setTitle("提示")
				.setMessage("确定退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							LogManager.logSysInfo("start send log");
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Only one forward is tracked: a second call before the first result replaces it, and the
	 * earlier result then goes through the switch in onActivityResult.
	 */
	@Override
	public void startForwardActivity(IActivityForwarder fowader,
			Intent intent, int requestCode) {
		ForwarderData data = new ForwarderData();
		data.fowader = fowader;
		data.intent = intent;
		data.requestCode = requestCode;

		forwardActivity = data;

		startActivityForResult(intent, requestCode);
	}

	/**
	 * One stack entry: uUId is the LocalActivityManager id, classType and intent are what
	 * onSaveInstanceState writes, and view is the decor view placed in the tab frame.
	 */
	protected static final class ViewClassData {
		String uUId;
		Class<?> classType;
		Intent intent;
		View view;
		CharSequence titleCharSqc;
	}

	/**
	 * A pending forwarded request: the receiver of the result, plus the intent and code saved as
	 * pri and prc.
	 */
	protected static final class ForwarderData {
		IActivityForwarder fowader;
		Intent intent;
		int requestCode;
	}

	/**
	 * An empty slot yields a new stack that is not stored in activityStack; onTabChanged and
	 * onRestoreInstanceState fill the slot before pushing.
	 */
	protected Stack<ViewClassData> getCurrentStack() {
		Stack<ViewClassData> stack = activityStack[currentTabId];
		if (stack == null) {
			stack = new Stack<ViewClassData>();
		}
		return stack;
	}

	/**
	 * Replaces the current tab's entries: the top view is hidden, the stack is emptied, and
	 * classType becomes its only entry.
	 */
	@Override
	public void startTopActivity(Class<?> classType, Intent intent) {
		Stack<ViewClassData> stack = this.getCurrentStack();
		if (stack != null && !stack.isEmpty()) {
			ViewClassData topData = stack.isEmpty() ? null : stack.peek();
			if (topData != null) {
				topData.view.setVisibility(View.GONE);
			}
			stack.clear();
		}
		startNewActivity(classType, intent);
	}

	protected class HomeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case.
			if ("com.evdazo.tt.ec602935.BROADCAST_CREATED_ACTIVITY"
					.equalsIgnoreCase(intent.getAction())) {

				mHandler.sendEmptyMessage(MSG_CREATED_ACTIVITY);
			}

		}

	}

	/**
	 * Shows warnings for a missing SD card, less than 20 * 1024 * 1024 = 20971520 bytes free
	 * (checked only when the SD card is usable), or no network. If crash reports remain from an
	 * earlier run, a dialog offers to upload or delete them.
	 */
	public void exceptionTest() {
		if (!Engine.IsCanUseSdCard()) {
			Toast.makeText(this, getResources().getText(R.string.msg_no_sdcard), Toast.LENGTH_LONG).show();
		}else if(Engine.getAvailaleSize() < 20 * 1024 * 1024L ){
			new AlertDialog.Builder(this).setTitle("")
					.setMessage(getResources().getText(R.string.msg_no_space))
					.setPositiveButton(R.string.ok, null).show();
		}

		if (!Engine.isCanUseSim(this)) {
		}

		if (!Engine.hasInternet(this)) {
			Toast.makeText(this, getResources().getText(R.string.msg_no_network), Toast.LENGTH_LONG).show();

		}
		
		// 判断上次程序异常退出是否有未处理的日志
		crashHandler = CrashHandler.getInstance();
		if (crashHandler.hasNoProcessCrashReports(getApplicationContext())) {
			new AlertDialog.Builder(HomeUI.this)
					.setMessage(
							"系统检测到您的上次程序异常退出，请确认是否上传日志供我们分析？")

					.setPositiveButton("好",

							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {

									// The upload is posted to mHandler, so it starts after the
									// click handler returns, on that handler's thread.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											crashHandler
													.sendPreviousReportsToServer();
										}

									});

								}

							})

					.setNegativeButton("不，谢谢",

							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									crashHandler
											.delCrashReports();
								}

							})

					.show();
		}
		
	}

	/**
	 * Gives embedded callers this activity as their Context.
	 */
	@Override
	public Context getContext() {
		return this;
	}

}
