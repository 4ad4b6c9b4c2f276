/*
 * Shows one pushed message that arrives as a serialized TTMessage in the launching intent's "item"
 * extra. It fills a header with sender, subject, time and type icon, and loads the message's local
 * Index.htm page into a TTWebView. initUIResource binds the views and installs the web clients,
 * initUIData fills the header and posts viewMsg 100 ms later, and onPostCreate posts a 200 ms task
 * that marks an unread message as read. mHandler is the shared channel: page progress from
 * CustomWebChromeClient and the toolbar and header codes all pass through it. Options and context
 * menus handle deleting, sharing and forwarding the message by SMS.
 */
package com.evdazo.f3.android.module.pushb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.MenuManager;
import com.evdazo.f3.android.corea.manager.ShareMenu;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.CustomWebViewClient;
import com.evdazo.f3.android.util.udview.TTWebView;
import com.evdazo.f3.android.util.udview.TTWebViewToolBar;
import com.evdazo.f3.ec602935.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于查看消息类.
 */
public class TTViewUI extends UI {
    /**
     * 转发至短信的菜单项.
     */
    static final int MENU_FORWARD_SMS = Menu.FIRST + 100;
    /**
     * 转发至新浪微博的菜单项.
     */
    static final int MENU_FORWARD_SINA = Menu.FIRST + 101;
    /**
     * 转发至本应用的菜单项.
     */
    static final int MENU_FORWARD_F3 = Menu.FIRST + 102;

    /**
     * 双击切换消息类型信息显示.
     */
    private static final int msgDoubleClick = 200;
    /**
     * 提示图片保存路径.
     */
    static final int msgShowmsg = 201;

    /**
     * 加载窗口.
     */
    ProgressDialog loadingDialog = null;

    /**
     * html本地路径.
     */
    private String htmlProviderPath;
    /**
     * 显示消息标题.
     */
    private TextView tvTitleBar;
    /**
     * 发送人.
     */
    private TextView tvSender;
    /**
     * 消息主题.
     */
    private TextView tvSubject;
    /**
     * 发送时间.
     */
    private TextView tvTime;
    /**
     * 图标.
     */
    private ImageView imgIcon;
    /**
     * 进度.
     */
    private ProgressBar mProgressBar;
    /**
     * 查看消息界面.
     */
    private TTWebView mWebView;
    /**
     * 消息信息.
     */
    private LinearLayout llMsgtypeInfo;
    /**
     * 显示短信息对象.
     */
    private TTMessage msg;

    /**
     * 消息界面转发.
     */
    View btnForward;


    /**
     * Set by viewMsg on a reload and consumed in onPageFinished, which clears the history once the
     * new page has loaded and then resets the flag. The clearHistory call that viewMsg makes
     * before loadUrl cannot drop the page still on screen, so Back could otherwise step to the
     * earlier copy.
     */
    private boolean isClearHistory = false;


    /**
     * 偏好设置.
     */
    private PreferencesManager pre;
    /**
     * 查看时相关操作.
     */
    private TTWebViewToolBar toolBar;


    /**
     * Binds the header, progress bar, web view and toolbar, and installs the progress and
     * navigation clients on the web view. The loading dialog is only created here and is not
     * shown.
     */
    @Override
    public void initUIResource() {
        super.initUIResource();
        setContentView(R.layout.module_pushb_view);
        tvTitleBar = (TextView) findViewById(R.id.view_title_txt);
        // 加载html存放路径.
        htmlProviderPath = StringUtil.getHtmlLocalPath();

        // 退出按钮.
        findViewById(R.id.btn_exit).setOnClickListener(this);
        tvSender = (TextView) findViewById(R.id.tt_view_sender);
        tvSubject = (TextView) findViewById(R.id.tt_view_subject);
        tvTime = (TextView) findViewById(R.id.tt_view_time);
        imgIcon = (ImageView) findViewById(R.id.icon);

        mProgressBar = (ProgressBar) findViewById(R.id.tt_view_probar);
        mWebView = (TTWebView) findViewById(R.id.tt_view_webview);
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new MsgViewCustomWebViewClient(this));
        // 退出按钮.
        findViewById(R.id.btn_exit).setOnClickListener(this);

        // 菜单界面转发点击.
        btnForward = findViewById(R.id.btn_forward);
        // The forward button's context menu always offers SMS; the Weibo item and the item
        // labelled with the app name appear only when their ClientConfig flags equal 1. The order
        // values 1 to 3 fix their display order.
        btnForward.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("转发至");
                // 是否可转发至新浪微博.
                if (ClientConfig.GP_WITH_WEIBO==1) {
                    menu.add(1, MENU_FORWARD_SINA, 1, "新浪微博");
                }
                // 转发到短信.
                menu.add(1, MENU_FORWARD_SMS, 2, "短信");
                // 是否可转发.
                if (ClientConfig.GP_Show_NewMessage == 1) {
                    menu.add(1, MENU_FORWARD_F3, 3, getString(R.string.Global_AppName));
                }
            }

        });
        llMsgtypeInfo = (LinearLayout) findViewById(R.id.view1);
        llMsgtypeInfo.setVisibility(View.VISIBLE);
        toolBar = (TTWebViewToolBar) findViewById(R.id.tt_view_toolbar);

        loadingDialog = onCreateDialogByResId(R.string.loading, true);
    }

    /**
     * Builds a ShareMenu from the message, using the subject as title and the trimmed content as
     * summary, with an empty id, empty content, the label "消息" and type 1.
     */
    public void shareMsg() {

        String title = msg.getSubject();
        String _id = "";
        String summary = msg.getContent();

        // Content that starts with the subject drops it and the one separator character after it;
        // with title "Hi" and content "Hi\nBody", substring(3) yields "Body". Other content is
        // shared whole.
        if (summary.startsWith(title)) {
            // Math.min keeps the start index in range when the content equals the subject: title
            // "Hi" and content "Hi" give substring(2, 2), an empty summary.
            summary = summary.substring(Math.min(title.length() + 1, summary.length()), summary.length());
        }

        String content = "";

        ShareMenu shareMenu = new ShareMenu(this, title, _id, summary, content,
                "消息", 1);

        System.out.println("getContent=" + msg.toString());

        shareMenu.showShareMenu();
    }

    /**
     * The task runs on the main thread through mHandler 200 ms after creation and reads msg. An
     * unread message gets "status" set to 90. A failed update is only logged, and the inbox
     * refresh broadcast is still sent.
     */
    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!msg.isRead()) {
                    try {
                        // 修改消息的已读未读状态.
                        TTMsgManager.updateMessageById(
                                TTViewUI.this,
                                msg.getId(),
                                "status",
                                String.valueOf(90));
                    } catch (Exception e) {
                        LogManager.logEx(e);
                    }
                    // 发送广播
                    Engine.getInstance()
                            .getBroadcastSender(TTViewUI.this)
                            .broadcast(
                                    "com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
                    if (msg.isReport()) {
                        // 写消息读取日志
                        StringBuilder sb = new StringBuilder();
                        // Builds a log line of the form
                        // [time][VIEW][Android][userId][ttId][mailId][2]. It is written to the
                        // system log and then sent by SendLogTask.
                        sb.append("[")
                                .append(StringUtil
                                        .getCurrentTime(LogManager.dateFormat))
                                .append("]");
                        // 模块类型
                        sb.append("[VIEW]");
                        // 请求类型
                        sb.append("[Android]");
                        // userId
                        sb.append("[").append(Constants.userId).append("]");
                        // ttId
                        sb.append("[").append(msg.getTtId()).append("]");
                        // mailId
                        sb.append("[").append(msg.getMailId()).append("]");
                        sb.append("[2]");
                        LogManager.logSysInfo(sb.toString());
                        SendLogTask task = new SendLogTask(TTViewUI.this, sb.toString());
                        task.execute("");
                    }
                }
            }
        }, 200);
        super.onPostCreate(savedInstanceState);
    };

    /**
     * Reads the message from the intent extras. When fromUserId is set, the sender is the type
     * name of a known message type, which also becomes the title bar text. For an unknown type, or
     * if the lookup throws, the sender is fromUserId. When fromUserId is null, the sender is the
     * contact names resolved from the toUserId msisdns.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        pre = new PreferencesManager(this);
        Bundle bundle = getIntent().getExtras();
        msg = (TTMessage) bundle.getSerializable("item");
        bundle.getBoolean("widget", false);
        if (msg != null) {
            TTMessageType msgType = TTMsgTypeManager.getMsgTypeByTypeId(
                    TTViewUI.this, msg.getType() + "");
            String sender;
            if (msg.getFromUserId() != null) {
                try {

                    if(msgType!=null){
                        sender = msgType.getTypeName();
                        tvTitleBar.setText(sender);
                    }else{
                        sender = msg.getFromUserId();
                    }

                } catch (Exception e) {
                    LogManager.logEx(e);
                    e.printStackTrace();
                    sender = msg.getFromUserId();
                }
            } else {
                String msisdns = msg.getToUserId();
                sender = TTContactManager.getContactNamesFromMsisdns(msisdns);
            }
            tvSender.setText(sender);

            // A null or empty subject leaves the subject view as the layout defines it.
            if (msg.getSubject() != null && !"".equals(msg.getSubject())) {
                tvSubject.setText(msg.getSubject());
                tvSubject.setSelected(true);
            }

            // A message whose type is not found uses icon key "0".
            if (msgType == null) {
                loadImage("0", imgIcon);
            }else{
                loadImage(msgType.getIconKey(), imgIcon);
            }

            // getTime is passed to Date(long), so it is read as milliseconds since the epoch and
            // shown in local time as yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(msg.getTime());// 消息时间
            String str = formatter.format(curDate);
            tvTime.setText(str);

            // Both branches give the toolbar this handler. The full-screen preference only decides
            // whether the message-type header starts hidden.
            if (!pre.getViewMsgFullScreenStatus()) {
                toolBar.initBar(mWebView, mHandler);
                llMsgtypeInfo.setVisibility(View.VISIBLE);
            } else {
                toolBar.initBar(mWebView, mHandler);
                llMsgtypeInfo.setVisibility(View.GONE);
            }
            // 延时100毫秒加载消息页面.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true leaves isClearHistory unset, so the first load keeps its
                    // history.
                    viewMsg(true);
                }
            }, 100);
        }
    }

    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(240, 240);

    /**
     * @param icon
     * @param img
     */
    private void loadImage(String icon, final ImageView img) {
        // The icon URL is the module server address, then the GETFILE path, then the icon key
        // appended unchanged, so key "0" ends the URL with "0".
        String iconUrl= Constants.getModuleInterfaceServer(getApplicationContext())+Constants.PUSHB_INTERFACE_GETFILE+icon;
        // The callback puts the loaded bitmap on the same ImageView that was passed in. The two
        // drawables are supplied as the loader's fallback and loading images.
        asyncImageLoader.loadDrawable(img,
                R.drawable.module_pushb_icon_person, R.drawable.framework_img_loading_90_90,
                iconUrl, true, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap bitmap) {
                        img.setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Codes 111 to 115, 200 and 201 are all above 100, so they never clash with page progress
     * values 0 to 100, which fall through to setProgress. 111 reloads the page without keeping its
     * history. The toolbar receives this handler in initBar.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 111:
                    viewMsg(false);
                    break;
                case 112:// 显示toolbar
                    toolBar.showBar();
                    break;
                case 113:// 隐藏toolbar
                    toolBar.hiddenBar();
                    break;
                case 114:// 隐藏消息类型
                    llMsgtypeInfo.setVisibility(View.GONE);
                    break;
                case 115:// 显示消息类型
                    llMsgtypeInfo.setVisibility(View.VISIBLE);
                    break;
                case msgDoubleClick:
                    // 切换是否全屏.
                    if (llMsgtypeInfo.getVisibility() == View.GONE) {
                        llMsgtypeInfo.setVisibility(View.VISIBLE);
                    } else {
                        llMsgtypeInfo.setVisibility(View.GONE);
                    }
                    break;
                case msgShowmsg:
                    // The toast appears only once imgPath holds a non-empty path.
                    if (!"".equalsIgnoreCase(imgPath)) {
                        Toast.makeText(TTViewUI.this,
                                "图片已保存至:" + imgPath,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    mProgressBar.setProgress(msg.what);
                }
            super.handleMessage(msg);
        }
    };

    /**
     * 消息查看的webview
     */
    private class MsgViewCustomWebViewClient extends CustomWebViewClient {
        public MsgViewCustomWebViewClient(Activity context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isClearHistory) {
                mWebView.clearHistory();
                isClearHistory = false;
            }
            super.onPageFinished(view, url);
        };

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (url.startsWith("content://") || url.startsWith("file://")) {
                result = true;
            }

            if (result) {
                // A link outside the store keeps its whole address.
                String tempUrl = url.substring(
                        Math.max(url.indexOf(Constants.TT_STORE), 0),
                        url.length());
                // 如果有/先去掉
                if (tempUrl.charAt(tempUrl.length() - 1) == '/') {
                    // A trailing slash is dropped so the later lastIndexOf("/") finds the final
                    // path segment, not the end of the string.
                    tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                }

                // The +1 skips the slash after the folder name. With folder "F1",
                // ".../F1/pics/a.htm" becomes "pics/a.htm"; without the folder name only the last
                // segment "a.htm" is kept.
                if (tempUrl.contains(msg.getFolderName())) {
                    tempUrl = tempUrl.substring(tempUrl.indexOf(msg
                            .getFolderName())
                            + msg.getFolderName().length() + 1);
                } else {
                    tempUrl = tempUrl.substring(tempUrl.lastIndexOf("/") + 1);
                }
                // add log
                LogManager.logUserView(TTViewUI.this,
                        tempUrl,
                        msg.getMailId(), msg.getTtId());
            } else {
                LogManager.logUserView(TTViewUI.this, url, msg.getMailId(), msg.getTtId());
            }

            super.shouldOverrideUrlLoading(view, url);
            return true;
        }

        /**
         * Only a failing URL containing "http" stops the load, goes back one page and shows a
         * toast; errors on local pages are ignored here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (failingUrl.contains("http")) {
                view.stopLoading();
                view.goBack();
                Toast.makeText(TTViewUI.this, getResources().getText(R.string.msg_webview_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }

    /**
     * Each progress value is forwarded through mHandler. At 100 or more the bar is hidden and
     * reset, and the toolbar refreshes its status.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress > 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            android.os.Message msg = android.os.Message.obtain();
            msg.what = newProgress;
            mHandler.sendMessage(msg);
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.setProgress(0);
                toolBar.setStatus();
            }
        };
    }

    /**
     * Existence is checked on the raw store path, but the page is loaded through htmlProviderPath
     * with a trailing "?". A missing Index.htm only shows a toast and leaves the current page in
     * place.
     */
    public void viewMsg(boolean isFirstCall) {
        File file = new File(Constants.TT_STORE + msg.getFolderName() + "/Index.htm");
        LogManager.d("file.getPath() = " + file.getPath());
        String msgPath = htmlProviderPath + Constants.TT_STORE + msg.getFolderName() + File.separator;
        LogManager.d("msgpath:" + msgPath);
        if (file.exists()) {
            LogManager.d("msgUri:" + msgPath + "Index.htm?");
            // 重新加载时, 页面加载完成后清除历史
            if (!isFirstCall) {
                isClearHistory = true;
            }
            mWebView.clearHistory();
            mWebView.loadUrl(msgPath + "Index.htm?");
        } else {
            Toast.makeText(TTViewUI.this, "信息不存在或已被删除", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private String imgPath = "";

    public void saveFileToSD(final String sourceId) {
        android.util.Log.d("9588", "Save File to SD Path :" + sourceId);
        try {
                Toast.makeText(this, "已保存到存储卡:NMSDownload目录下",
                        Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "保存失败，请重试",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Back always returns true: it steps back in the web view while there is history and closes
     * the screen otherwise. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // 网页可后退时后退, 否则关闭界面
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    /**
     * Delete is always added, and New Message only when its flag equals 1. Share is added only for
     * a loaded message whose getIsPrivate is not 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuManager.addMenuItem(menu, MenuManager.MENU_DELETE);
        // 新消息：增加菜单项目
        if (ClientConfig.GP_Show_NewMessage == 1) {
            MenuManager.addMenuItem(menu, MenuManager.MENU_NEW_MESSAGE);
        }
        if (msg != null && msg.getIsPrivate() != 1) {
            MenuManager.addMenuItem(menu, MenuManager.MENU_SHARE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Only the SMS item is acted on: it opens an SMS composer with no recipient and the message
     * content as its body. Exceptions are swallowed, and the method returns false in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            final int menuId = item.getItemId();
            switch (menuId) {
            case MENU_FORWARD_SMS:
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", msg.getContent());
                startActivity(intent);
                break;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * A locked message is not deleted and only shows a toast. Otherwise the message is deleted by
     * id, the inbox is told to refresh, and the screen closes. The item is still passed to the
     * superclass.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case MenuManager.MENU_DELETE:
            if (!msg.isLocked()) {
                TTMsgManager.deleteMessage(getApplicationContext(), msg.getId());
                BroadcastSender broadCast = new BroadcastSender(this);
                // 发送广播
                broadCast.broadcast("com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
                finish();
            } else {
                Toast.makeText(this, "消息被锁定，不能删除", Toast.LENGTH_SHORT).show();
            }
            break;
        case MenuManager.MENU_SHARE:
            // 分享
            shareMsg();
            break;

        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Only the exit button is handled, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_exit:
            finish();
            break;
        default:
            break;
        }
    }
}
