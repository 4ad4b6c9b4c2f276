/*
 * Hosts several tab pages inside one ActivityGroup window, and each tab keeps its own stack of
 * embedded activities started through the LocalActivityManager. At startup it can run a configured
 * cover screen and then a help screen. Only after their results arrive does it build the tab bar
 * from the shell configuration and open the default tab. Each stack entry records an id, class,
 * intent and decor view. A new entry is pushed and shown while the previous top is hidden, and
 * back, goBack and goHome pop and destroy entries. Stacks and the current tab are written to saved
 * state and replayed on restore, and results of forwarded requests go back to the embedded screen
 * that made them.
 */
package com.evdazo.f3.android.module.shellh;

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
 * 带底部tab栏的主页面
 */
public class HomeUI extends ActivityGroup implements IActivtyManager,
        View.OnClickListener {



    // ==============================Tab页面的id值==============================
    public static int ENUM_HOME_TAB_INBOX = -1;// 控制信箱是否在底部
    public static int ENUM_HOME_TAB_COMPANYAPP = 1;// 公司应用
    public static int ENUM_HOME_TAB_GROUP = 2;// 工作群组
    public static int ENUM_HOME_TAB_SETTING = 3;// 设置
    /**
     * Overwritten in initUIResource with the configured tab count, which then sizes activityStack,
     * frameTab and tabItem; ENUM_HOME_TAB_INBOX is likewise replaced there by the index of the tab
     * whose plug id is -1.
     */
    public static int ENUM_COUNT_HOME_TAB = 5;// 页面个数
    // ==============================默认tabIndex==============================
    public static int DEFAUL_TTAB_INDEX = 1;

    // ==============================版本检测是否已使用过版本检测任务==============================
    public static boolean versionIsChecked = false;

    // ==============================activity栈==============================
    protected Stack<ViewClassData>[] activityStack;

    /**
     * One FrameLayout per tab, all added to flPanel; only the current tab's frame is visible, and
     * every embedded activity's decor view is added to the frame of the tab that was current when
     * it started.
     */
    protected FrameLayout[] frameTab;
    ProgressDialog loadingDialog = null;
    /**
     * Hidden by mHandler when the created-activity broadcast arrives, so it stays visible until
     * the first embedded activity reports it was created.
     */
    ProgressBar homeProgres = null;
    LinearLayout llTabbar = null;
    FrameLayout flPanel = null;
    // ==============================底部线栏是否已加载标示==============================
    private boolean hasLoadTab = false;

    // ==============================栈是否已恢复标识==============================
    protected boolean isRestored;
    /**
     * Label views of the tab items, in the same order as listShell.
     */
    private List<TextView> tvList = new ArrayList<TextView>();

    // ==============================activity数据结构存储ID==============================
    protected static final String CURRENT_TAB_ID = "current_tab_id";

    public PreferencesManager pManager;
    /**
     * Screen size read in onCreate and passed to Engine.getUrlWithClientPar for web module URLs.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Index into activityStack, frameTab and tabItem; startNewActivity, backToIndex and
     * getCurrentStack all work on this tab.
     */
    protected int currentTabId;

    /**
     * Pending forwarded request, set by startForwardActivity or on restore and cleared in
     * onActivityResult once its result has been handed back.
     */
    protected ForwarderData forwardActivity;

    /**
     * Registered in initHome and unregistered in onDestroy.
     */
    private HomeBroadcastReceiver homeReceiver;

    /**
     * Tab bar item views by tab index; each one's tag is its Integer index, which tabClick reads.
     */
    private View[] tabItem;
    protected Hashtable<String, Integer> barMap = new Hashtable<String, Integer>();

    /**
     * Sent by HomeBroadcastReceiver and handled by mHandler to hide homeProgres.
     */
    public static final int MSG_CREATED_ACTIVITY = 11;

    /**
     * Request code of the LoginUI started by isLogin; a RESULT_OK result opens the tab saved in
     * terminalTab.
     */
    private static final int REQUESTLOGIN = 100;


    //当TabBar总数为1时，高度设为0，否则为实际高度值
    private static int bottomeBarHeight = 0;

    /**
     * Reads 0 until the delayed task in initHome sets it, and stays 0 when only one tab is
     * configured.
     */
    public static int getBottomeBarHeight() {
        return bottomeBarHeight;
    }

    // ==============================崩溃处理==============================
    CrashHandler crashHandler;

    /**
     * Tab configuration loaded in initUIResource; its order fixes every tab index used by the
     * arrays, the icons and DEFAUL_TTAB_INDEX.
     */
    private List<TTShellItem> listShell;

    // ==============================重要方法==============================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.d("home onCreate");
        // Engine and Constants are initialised before anything below reads configuration, modules
        // or preferences.
        Engine.init(this);
        Constants.InitValue(this);
        Constants.hasUpdateModleList.clear();


        isRestored = false;
        pManager = new PreferencesManager(getApplicationContext());

        loadingDialog = DialogUtils.getProgressDialog(this, R.string.loadingui,
                true);

        // 获取分辨率
        Display display = this.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // 初始化UI
        this.setContentView(R.layout.module_shellh_tabbar_home);
        // 此处判断配置文件是否设置启动向导
        String coverId = ShellController.getCoverIDByShellConfig(getApplicationContext());
        // A cover id that is missing or not a number stays 0, which means no cover, so help or
        // home follows directly.
        int intCoverID = 0;
        try {
            intCoverID = Integer.parseInt(coverId);
        } catch (Exception e) {
        }
        // The cover only launches when its id names a registered module; its result comes back
        // with request code 1, so the tab bar is not built until the cover closes.
        if (intCoverID != 0 && ModuleController.getModule(getApplicationContext()).containsKey(intCoverID)) {
            try {
                Intent it = new Intent();
                it.setClassName(getApplicationContext(), ModuleController
                        .getModule(getApplicationContext()).get(intCoverID).getModuleEnter());
                this.startActivityForResult(it, 1);
            } catch (Exception e) {
                e.printStackTrace();
                // A cover that cannot be started counts as closed, so help or home still follow.
                onActivityResult(1, RESULT_CANCELED, null);
            }
        } else {
            // Help is started with request code 2, and its result leads to initHome.
            if (ShellController.isShowHelpByShellConfig(getApplicationContext()))
                showHelp();
            else
                initHome();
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

        // 取消通知栏中的通知
        NotificationManager notificationManager =
                (NotificationManager)(this.getSystemService(Context.NOTIFICATION_SERVICE));
        // Cancels only the notification with id 0.
        if (null != notificationManager) {
            notificationManager.cancel(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            LogManager.d("home onSaveInstanceState");
            // activityStack is null while the tabs have not been built (cover or help still open),
            // and then nothing is saved.
            if (activityStack != null) {
                outState.putInt(CURRENT_TAB_ID, this.currentTabId);
                for (int i = 0; i < activityStack.length; i++) {
                    // Key layout example: tab 1 holding two entries writes stack_1_depth = 2, then
                    // stack_1_0_class, stack_1_0_extra, stack_1_1_class and stack_1_1_extra, with
                    // index 0 being the root at the bottom of the stack.
                    String keyPrefix = "stack_" + i;
                    Stack<ViewClassData> stack = activityStack[i];
                    if (stack != null) {
                        int depth = stack.size();
                        outState.putInt(keyPrefix + "_depth", depth);
                        for (int j = 0; j < depth; j++) {
                            String key = keyPrefix + "_" + j + "_";
                            ViewClassData info = stack.get(j);
                            // Only class and intent are saved; the uuid, view and title are
                            // rebuilt on restore, and each replayed entry gets a new uuid.
                            outState.putSerializable(key + "class",
                                    info.classType);
                            outState.putParcelable(key + "extra", info.intent);
                        }
                    }
                    // The pending forwarded request is stored under prc and pri; the same values
                    // are written on each pass of the tab loop.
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
            // Restore only runs when onCreate already built the tabs, which happens only on the
            // path with no cover and no help screen.
            if (activityStack != null) {
                this.isRestored = true;
                // The default tab's root that onCreate posted is dropped: the saved entries bring it
                // back with the other tabs' entries.
                mHandler.removeCallbacksAndMessages(null);
                for (int i = 0; i < activityStack.length; i++) {
                    String keyPrefix = "stack_" + i;
                    // A tab with no saved depth key reads 0 and gets no entries.
                    int depth = savedInstanceState.getInt(keyPrefix + "_depth");
                    // startNewActivity pushes onto the current tab, so tab i is current while its
                    // entries are replayed, bottom first, which rebuilds the original stack order.
                    this.currentTabId = i;
                    if (activityStack[i] == null) {
                        activityStack[i] = new Stack<ViewClassData>();
                    }
                    for (int j = 0; j < depth; j++) {
                        String key = keyPrefix + "_" + j + "_";
                        this.startNewActivity(
                                (Class<?>) savedInstanceState
                                        .getSerializable(key + "class"),
                                savedInstanceState
                                        .getParcelable(key + "extra"));
                    }
                }
                // The forwarded request can only be rebound when the current embedded activity
                // implements IActivityForwarder and a saved intent exists, because the original
                // forwarder object did not survive.
                Activity activity = this.getCurrentActivity();
                if (activity instanceof IActivityForwarder) {
                    Intent intent = savedInstanceState
                            .getParcelable("pri");
                    if (intent != null) {
                        int code = savedInstanceState.getInt("prc");
                        ForwarderData data = new ForwarderData();
                        data.intent = intent;
                        data.requestCode = code;
                        data.fowader = (IActivityForwarder) activity;
                        this.forwardActivity = data;
                    }
                }
                // After the replay loop the last tab is current, so the saved tab is restored and
                // switched to through the same path as a click. That path selects its item and
                // shows its frame; since its stack is no longer empty, no new root is started.
                final int index = savedInstanceState.getInt(CURRENT_TAB_ID);
                this.currentTabId = index;
                tabClick.onClick(tabItem[currentTabId]);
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

    @Override
    protected void onDestroy() {
        try {
            LogManager.d("home onDestroy");
            // Stacks are cleared and dropped before the receiver is unregistered; any exception is
            // caught so super.onDestroy still runs.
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
        // Back pops the top entry of the current tab while it has more than a root, e.g. size 3
        // becomes backToIndex(2), which pops one; at the root the default key handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Stack<ViewClassData> stack = getCurrentStack();
            if (stack.size() > 1) {
                this.backToIndex(stack.size() - 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
    }

    // ==============================初始化==============================
    private void initHome() {
        // Guards the tab bar build so a repeated initHome does not add the tabs again.
        if (!hasLoadTab) {
            hasLoadTab = true;
            initUIResource();
        }
        initUIData();

        // 初始化消息通知中心
        homeReceiver = new HomeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.evdazo.tt.ec602935.BROADCAST_CREATED_ACTIVITY");
        registerReceiver(homeReceiver, intentFilter);

        // 异常监测
        new Runnable() {
            public void run() {
                exceptionTest();
            }
        }.run();

        // When enabled, broadcasts ask the inbox and outbox lists to refresh.
        if (ClientConfig.GP_Show_NewMessage == 1) {
            // 获取数据消息
            new GetContactsListTask().execute();

        }

        // 版本更新检测
        if (!versionIsChecked && pManager.getInt("") == 0) {
            new CheckVersionTask(HomeUI.this, null).execute();
            versionIsChecked = true;
        }

        //给bottomeBarHeight赋值，延时100毫秒
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(listShell.size() == 1){
                    bottomeBarHeight = 0;
                }else{
                    bottomeBarHeight = llTabbar.getHeight();
                }
            }
        }, 100);
    }

    // 显示帮助页面
    private void showHelp() {

        Intent intent = new Intent();
        intent.setClass(this, SettingHelpUI.class);
        // Shown as request code 2, and the current version code is stored under
        // SHELL_SHOWHELP_VERSIONCODE at the same time.
        this.startActivityForResult(intent, 2);

        pManager.savePreference(
                "SHELL_SHOWHELP_VERSIONCODE",
                Engine.getVersionCode(this));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result of a request that an embedded screen forwarded goes back to that screen.
        if (forwardActivity != null && forwardActivity.requestCode == requestCode) {
            IActivityForwarder fowader = forwardActivity.fowader;
            forwardActivity = null;
            fowader.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request 1 (cover) leads to help or home whatever the result; request 2 (help) always
        // leads to initHome.
        switch (requestCode) {
            case 1:
                // 封面测试
                if (ShellController.isShowHelpByShellConfig(getApplicationContext()))
                    showHelp();
                else
                    initHome();
                return;

            case 2:
                // 帮助页面
                initHome();
                return;

            case REQUESTLOGIN:

                // A cancelled login leaves the current tab as it was; only RESULT_OK switches to
                // the tab that asked for login.
                if (resultCode == RESULT_OK)
                    onTabChanged(terminalTab);
                return;

            default:
                break;
        }
    }

    private void initUIData() {

    }

    private void initUIResource() {
        try {
            LayoutInflater factory = LayoutInflater.from(getApplicationContext());

            flPanel = (FrameLayout) findViewById(R.id.home_panel);
            llTabbar = (LinearLayout) this.findViewById(R.id.home_bottom_layout);

            // The configured list decides how many tabs exist and sizes every per-tab array.
            listShell = ShellController.getShellTabbarList(getApplicationContext());
            ENUM_COUNT_HOME_TAB = listShell.size();
            activityStack = new Stack[ENUM_COUNT_HOME_TAB];
            frameTab = new FrameLayout[ENUM_COUNT_HOME_TAB];
            tabItem = new View[ENUM_COUNT_HOME_TAB];

            if (listShell != null) {

                ENUM_COUNT_HOME_TAB = listShell.size();
                frameTab = new FrameLayout[ENUM_COUNT_HOME_TAB];

                for (int i = 0; i < listShell.size(); i++) {
                    try {
                        // Each tab's frame fills flPanel, so the frames overlap and visibility
                        // decides which one is seen.
                        frameTab[i] = new FrameLayout(getApplicationContext());
                        flPanel.addView(frameTab[i], ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        TTShellItem item = listShell.get(i);
                        View childView = factory.inflate(R.layout.framework_tabbar_item, llTabbar, false);
                        // The index tag is what tabClick reads to know which tab was pressed.
                        childView.setTag(i);
                        childView.setOnClickListener(tabClick);
                        TextView tvName = (TextView) childView.findViewById(R.id.home_btn_text);
                        tvName.setTextColor(listShell.get(i).getTextColor());
                        tvList.add(tvName);

                        ImageView ivImg = (ImageView) childView.findViewById(R.id.home_btn_icon);
                        //这里是底部栏图片关联
                        switch (i) {
                            case 0:
                                ivImg.setImageResource(R.drawable.framework_bottom_tabbar1);
                                break;
                            case 1:
                                ivImg.setImageResource(R.drawable.framework_bottom_tabbar2);
                                break;
                            case 2:
                                ivImg.setImageResource(R.drawable.framework_bottom_tabbar3);
                                break;
                            case 3:
                                ivImg.setImageResource(R.drawable.framework_bottom_tabbar4);
                                break;
                            case 4:
                                ivImg.setImageResource(R.drawable.framework_bottom_tabbar5);
                                break;
                            default:
                                ivImg.setImageResource(R.drawable.framework_bottom_tabbar1);
                                break;
                        }


                        // A plug id of -1 marks the inbox tab, and its index is kept so that the
                        // default-tab fallback and the showtab extra can point at it.
                        if (item.getPlugId() < 0) {
                            tvName.setText(listShell.get(i).getTabbarName());
                            switch (item.getPlugId()) {
                                case -1://控制信箱是否在底部
                                    ENUM_HOME_TAB_INBOX = i;

                                    break;
                            }
                        } else {
                            tvName.setText(listShell.get(i).getTabbarName());
                        }

                        llTabbar.addView(childView, i);

                        tabItem[i] = childView;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }



                //当TabBar总数为1时  隐藏TabBar
                if(listShell.size() == 1 ){
                    // With a single tab the bar is removed from layout, matching the 0 height set
                    // later in initHome.
                    llTabbar.setVisibility(View.GONE);
                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The home screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        homeProgres = (ProgressBar) findViewById(R.id.home_progress_bar);
        FrameLayout panel = (FrameLayout) findViewById(android.R.id.content);
        if (panel != null) {
            panel.setForeground(null);
        }

        // The resource holds a 1-based tab number; e.g. "3" leads to onTabChanged(2). If it does
        // not parse, the inbox tab's index + 1 is used, e.g. inbox at index 2 gives 3.
        String tabIndex = getResources().getString(R.string.GP_DefaultBottomTabIndex);

        try {
            DEFAUL_TTAB_INDEX = Integer.parseInt(tabIndex);
        } catch (Exception ex) {
            DEFAUL_TTAB_INDEX = ENUM_HOME_TAB_INBOX + 1;
        }

        // 消息盒子或者扫描显示消息盒子
        Intent currentIntent = this.getIntent();
        if (currentIntent != null) {
            Bundle extras = currentIntent.getExtras();
            if (extras != null) {
                // An incoming showtab extra equal to inbox, ignoring case, overrides the
                // configured default with the inbox tab.
                if (extras.containsKey("showtab")) {
                    String tabValue = extras.getString("showtab");
                    if (tabValue.equalsIgnoreCase("inbox")) {
                        //shell配置默认客户端信箱
                        DEFAUL_TTAB_INDEX = ENUM_HOME_TAB_INBOX + 1;
                    }
                }
            }
        }

        onTabChanged(DEFAUL_TTAB_INDEX - 1);
        // Registers this activity with Engine as the manager that embedded screens use to start
        // and leave activities.
        Engine.getInstance().setActivityManager(this);

    }

    private void onTabChanged(int tabId) {
        try {
            // Plug id 39 is handled as -9 for both the login check and the module lookup.
            int pid = listShell.get(tabId).getPlugId();
            if (pid == 39) {
                pid = -9;
            }
            // If the tab needs login and no user is stored, isLogin has already opened LoginUI;
            // the tab is remembered in terminalTab and nothing switches, e.g. tab 2 with plug id 8
            // keeps the old tab current.
            if (!isLogin(HomeUI.this, pid)) {
                terminalTab = tabId;
                return;
            }
            currentTabId = tabId;
            // Each tab's stack is created on its first visit.
            if (activityStack[currentTabId] == null) {
                activityStack[currentTabId] = new Stack<ViewClassData>();
            }
            Stack<ViewClassData> stack = activityStack[currentTabId];
            if (ModuleController.getModule(getApplicationContext()).containsKey(pid)) {

                // On the first visit the module's entry activity is started with the tab's type,
                // URL and title; it is pushed about 10 ms later through mHandler.
                if (stack.isEmpty()) {
                    // tab页第一次加载时启动模块入口
                    startNewActivityWithLoading(
                            ModuleController.getModule(getApplicationContext()).get(pid).getModuleEnter(),
                            listShell.get(currentTabId).getModuleType(),
                            listShell.get(currentTabId).getInterfaceUrl(),
                            listShell.get(currentTabId).getTabbarName());

                } else {
                    // 刷新页面
                    if (pid == 12) {
                        // For plug id 12, returning to the tab refreshes its root web activity,
                        // found by the root entry's uuid, instead of starting a new one.
                        WebViewUIForOnLineModule ui = (WebViewUIForOnLineModule) this.getLocalActivityManager()
                                .getActivity(stack.get(0).uUId);
                        ui.refreshActivity();
                    }
                }

            }
            // 切换图片
            for (int j = 0; j < ENUM_COUNT_HOME_TAB; j++) {
                if (j == currentTabId) {
                    tabItem[j].setSelected(true);
                    frameTab[j].setVisibility(View.VISIBLE);

                } else {
                    tabItem[j].setSelected(false);
                    frameTab[j].setVisibility(View.GONE);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tab waiting for a successful login before it can be opened.
     */
    private int terminalTab;

    public boolean isLogin(Context context, int pid) {
        // 此处判断必须登录的模块然后 弹出登录界面 进行登录
        boolean needLogin = false;
        // Plug ids 22, 2, 8, 4 and 6 need a stored user id; every other id passes at once.
        switch (pid) {
            case 22:
            case 2:
            case 8:
            case 4:
            case 6:
                needLogin = true;
                break;
            default:
                needLogin = false;
        }
        if (needLogin) {
            PreferencesManager pm = new PreferencesManager(context);
            String userid = pm.getUserNewId();
            if (TextUtils.isEmpty(userid)) {
                Intent intent = new Intent(context, LoginUI.class);
                intent.putExtra("notloginfalg", "login");
                // Opening the login screen is a side effect of this check, and its result comes
                // back as REQUESTLOGIN.
                this.startActivityForResult(intent, REQUESTLOGIN);
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    // ==============================数据刷新中心==============================
    protected class HomeBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // activity创建完成后隐藏进度条
            if ("com.evdazo.tt.ec602935.BROADCAST_CREATED_ACTIVITY".equalsIgnoreCase(intent
                    .getAction())) {
                mHandler.sendEmptyMessage(MSG_CREATED_ACTIVITY);
            }
        }
    }

    /**
     * Besides MSG_CREATED_ACTIVITY, this handler runs the delayed activity starts;
     * onRestoreInstanceState removes all its pending callbacks and messages.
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
        }

    };

    View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initUIResource is the tab index; onRestoreInstanceState also calls
            // this listener directly.
            int index = ((Integer) v.getTag()).intValue();
            onTabChanged(index);

        }
    };

    // ==============================activity操作==============================
    public void startNewActivityWithLoading(final Class<?> className) {
        // The start runs about 10 ms later, so the caller returns before the entry exists, and the
        // entry goes to whichever tab is current when it runs.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startNewActivity(className, null);
            }
        }, 10);
    }

    public void startNewActivityWithLoading(final String className) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startNewActivity(className, null);
            }
        }, 10);

    }

    public void startNewActivityWithLoading(final String className,
                                            int type,
                                            String url,
                                            String title) {

        Intent intent = new Intent();
        intent.putExtra("module_type", type);
        // Client parameters are added only when the class name contains WebViewUI, ignoring case;
        // e.g. a WebViewUIForOnLineModule entry gets the extended URL, while other modules get the
        // URL unchanged.
        intent.putExtra(
                "url",
                className.toLowerCase().contains("WebViewUI".toLowerCase()) ? Engine
                        .getUrlWithClientPar(url, screenWidth,
                                screenHeight) : url);
        intent.putExtra("title", title);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                startNewActivity(className, intent);
            }
        }, 10);
    }

    /**
     * This string-class variant records the class of the activity it started, so entries started
     * this way are saved and restored like class-based ones.
     */
    public void startNewActivity(String className, Intent param) {
        if (param == null)
            param = new Intent();
        // The class is resolved by name in this application's package context.
        param.setClassName(this, className);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_level", 0);
        // putExtras merges, so activity_level 0 is added to any extras the caller already placed
        // in the intent.
        param.putExtras(bundle);
        // The uuid is both the LocalActivityManager id, used later to fetch or destroy the
        // activity, and an extra the embedded activity can read.
        final String uuid = UUID.randomUUID().toString();
        param.putExtra("uuid", uuid);
        final Window window = getLocalActivityManager().startActivity(uuid,
                param);
        // If there is no window or no content panel, nothing is pushed or shown.
        final View view = window != null ? window.getDecorView() : null;
        if (view != null) {
            final FrameLayout panel = (FrameLayout) view.findViewById(android.R.id.content);
            if (panel != null) {
                panel.setForeground(null);

                final Context c = window != null ? window.getContext() : null;
                final CharSequence title = c instanceof Activity ? ((Activity) c)
                        .getTitle() : null;
                // The previous top is captured before the push so it can be hidden once the new
                // view is visible.
                final Stack<ViewClassData> fStack = getCurrentStack();
                final ViewClassData previous = !fStack.isEmpty() ? fStack.peek()
                        : null;
                final ViewClassData info = new ViewClassData();


                info.uUId = uuid;
                info.classType = c instanceof Activity ? c.getClass() : null;
                info.intent = param;
                info.view = view;
                info.titleCharSqc = title;
                fStack.push(info);

                if (info.view != null) {
                    info.view.setVisibility(View.VISIBLE);
                    info.view.setFocusableInTouchMode(true);
                    ((ViewGroup) info.view)
                            .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                if (previous != null) {
                    previous.view.setVisibility(View.GONE);

                }
                // Added last, the new view lies above the older views in the current tab's frame.
                frameTab[currentTabId].addView(info.view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                info.view.requestFocus();

            }
        }
    }


    public void startNewActivity(Class<?> classType, Intent param) {
        if (param == null) {
            param = new Intent();
        }
        param.setClass(this, classType);
        Bundle extras = param.getExtras();
        if (extras == null)
            extras = new Bundle();
        extras.putInt("activity_level", 0);
        param.putExtras(extras);
        final String uuid = UUID.randomUUID().toString();
        param.putExtra("uuid", uuid);
        // CLEAR_TOP is set only on this class-based path.
        param.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Window window = getLocalActivityManager().startActivity(uuid,
                param);
        final View view = window != null ? window.getDecorView() : null;

        if (view != null) {
            final FrameLayout panel = (FrameLayout) view.findViewById(android.R.id.content);
            if (panel != null) {
                panel.setForeground(null);

                final Context c = window != null ? window.getContext() : null;
                final CharSequence title = c instanceof Activity ? ((Activity) c)
                        .getTitle() : null;
                final Stack<ViewClassData> fStack = getCurrentStack();
                final ViewClassData previous = !fStack.isEmpty() ? fStack.peek()
                        : null;
                final ViewClassData info = new ViewClassData();


                info.uUId = uuid;
                // The class comes from the argument, so entries started this way can always be
                // saved and replayed.
                info.classType = classType;
                info.intent = param;
                info.view = view;
                info.titleCharSqc = title;
                fStack.push(info);

                if (info.view != null) {
                    info.view.setVisibility(View.VISIBLE);
                    info.view.setFocusableInTouchMode(true);
                    ((ViewGroup) info.view)
                            .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                if (previous != null) {
                    previous.view.setVisibility(View.GONE);

                }
                frameTab[currentTabId].addView(info.view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                info.view.requestFocus();

            }
        }
    }

    public void startNewActivity(Class<?> c, Intent intent, int requestCode) {
    }

    public void goBack() {
        try {
            Stack<ViewClassData> stack = getCurrentStack();
            int size = (stack != null) ? stack.size() : 0;
            // At the root, or with an empty stack, an exit confirmation is shown instead of
            // popping.
            if (size > 1) {
                this.backToIndex(size - 1);
            } else {
                showExitPannel();
            }

        } catch (Exception e) {
            LogManager.logEx(e);
        }
    }

    public void goHome() {
        // Keeps only the root of the current tab; e.g. a stack of size 4 pops the entries at
        // indexes 3, 2 and 1.
        this.backToIndex(1);
    }

    private void backToIndex(int index) {
        final Stack<ViewClassData> fStack = getCurrentStack();
        if (fStack != null) {
            // Pops from the top down to index inclusive; each popped entry's activity is destroyed
            // by uuid and its view is removed from the tab frame. An index at or above the size
            // pops nothing and only reshows the top.
            for (int i = fStack.size() - 1; i >= index; i--) {
                ViewClassData info = fStack.pop();
                getLocalActivityManager().destroyActivity(info.uUId, true);
                frameTab[currentTabId].removeView(info.view);

            }
            ViewClassData topData = fStack.isEmpty() ? null : fStack.peek();
            if (topData != null) {
                topData.view.setVisibility(View.VISIBLE);
                topData.view.requestFocus();

            }
        }
    }

    private void showExitPannel() {
        // Confirming finishes HomeUI; cancelling only closes the dialog.
        new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("提示")
                .setMessage("确定退出？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            LogManager.logSysInfo("start send log");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HomeUI.this.finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    public void startForwardActivity(IActivityForwarder fowader, Intent intent,
                                     int requestCode) {
        // Only one forwarded request is tracked; a new call replaces any earlier pending one, and
        // its result is matched by request code in onActivityResult.
        final ForwarderData data = new ForwarderData();
        data.fowader = fowader;
        data.intent = intent;
        data.requestCode = requestCode;
        this.forwardActivity = data;
        this.startActivityForResult(intent, requestCode);
    }

    // ==============================activity数据结构内部储存结构==============================
    protected static final class ViewClassData {
        /**
         * Id
         */
        String uUId;
        /**
         * 跳转Class值
         */
        Class<?> classType;
        /**
         * 跳转意图值
         */
        Intent intent;
        /**
         * Decor view of the embedded activity, shown inside the tab frame.
         */
        View view;
        /**
         * Title of the embedded activity, read when it was started.
         */
        CharSequence titleCharSqc;

    }

    // ==============================获取当前activity栈==============================
    protected Stack<ViewClassData> getCurrentStack() {
        // For a tab with no stack yet, a new empty stack is returned that is not stored in
        // activityStack, so anything pushed onto it is not kept.
        Stack<ViewClassData> s = this.activityStack[this.currentTabId];
        return s == null ? new Stack<ViewClassData>() : s;
    }

    // ==============================转发activity的数据结构==============================
    protected static final class ForwarderData {

        /**
         * Screen that receives the result of the forwarded request.
         */
        IActivityForwarder fowader;

        Intent intent;

        /**
         * Matched against the incoming request code in onActivityResult.
         */
        int requestCode;

    }

    // ==============================清空当前栈后启动新的activity==============================
    public void startTopActivity(Class<?> c, Intent intent) {
        // Only the top view is hidden, and the entries are dropped from the stack without being
        // destroyed or removed from the frame; the new activity then becomes the only entry.
        Stack<ViewClassData> fStack = getCurrentStack();
        if (fStack != null && !fStack.isEmpty()) {
            final ViewClassData topData = fStack.isEmpty() ? null : fStack.peek();
            if (topData != null) {
                topData.view.setVisibility(View.GONE);
            }
            fStack.clear();
        }
        this.startNewActivity(c, intent);
    }

    public void exceptionTest() {
        // 判断storage是否有内存空间可用
        if (!Engine.IsCanUseSdCard()) {

            Toast.makeText(this, getResources().getText(R.string.msg_no_sdcard),
                    Toast.LENGTH_LONG).show();
        } else {
            if (Engine.getAvailaleSize() < 20971520L) {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(getResources().getText(R.string.msg_no_space))
                        .setPositiveButton(R.string.ok, null).show();
            }
        }

        // 判断sim卡是否可用
        if (!Engine.isCanUseSim(this)) {
        }
        // 判断网络是否可以使用
        if (!Engine.hasInternet(this)) {
            Toast.makeText(this,
                    getResources().getText(R.string.msg_no_network),
                    Toast.LENGTH_LONG).show();
        }
        // A pending crash report prompts the user: yes posts the upload through mHandler, and no
        // deletes the reports.
        crashHandler = CrashHandler.getInstance();
        // 检测是否存在未处理的崩溃日志
        if (crashHandler.hasNoProcessCrashReports(this
                .getApplicationContext())) {
            // 询问是否将日志发送到服务器
            new AlertDialog.Builder(this)
                    .setMessage("系统检测到您的上次程序异常退出，请确认是否上传日志供我们分析？")
                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    crashHandler
                                            .sendPreviousReportsToServer();
                                }
                            });
                        }
                    }).setNegativeButton("不，谢谢",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            crashHandler.delCrashReports();
                        }
                    }).show();

        }
    }

    /**
     * 发送刷新收件箱和发件箱列表广播的异步类
     *
     */
    public class GetContactsListTask extends AsyncTask<Object, Object, Object> {

        public GetContactsListTask() {
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Sends the inbox refresh and then the outbox refresh from the background thread; the
            // result is unused.
            Intent intent = new Intent(
                    "com.evdazo.tt.ec602935.REFRESH_INBOX_LIST");
            HomeUI.this.sendBroadcast(intent);
            intent = new Intent("com.evdazo.tt.ec602935.REFRESH_OUTBOX_LIST");
            HomeUI.this.sendBroadcast(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }

    }

    @Override
    public Context getContext() {
        // Gives IActivtyManager callers this host activity as their Context.
        return HomeUI.this;
    }
}
