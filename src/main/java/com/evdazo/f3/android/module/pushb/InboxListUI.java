/*
 * Shows the push inbox as a paged, pull-to-refresh message list, either for every message or, when
 * a TTMessageType arrives in the launching intent, for one type only. Pages of pageSize rows are
 * loaded through TTMsgManager into itemList, which MsgListAdapter renders and which item clicks,
 * the context menu, select-all and batch delete all index after subtracting one from the list
 * position. Changes made elsewhere arrive as broadcasts: UIReceiver turns each into a Message for
 * the Handler, which reloads the first page, updates one row's progress views or ends a pull
 * refresh. Delete mode, entered from the menu screen and left by the back button or key, turns row
 * taps into check-box toggles and disables refreshing.
 */
package com.evdazo.f3.android.module.pushb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InboxListUI extends UI {

	/**
	 * Rows per page; a page's query offset is pageIndex * pageSize, so pageIndex 2 starts at row
	 * 30.
	 */
	private static final int pageSize = 15;
	private Button btnSelectAll;
	private Button btnBack;
	private Button btnDel;
	private View llBanner;
	private ImageView imgNoMsg;
	private ListView listView;
	private MsgListAdapter msgListAdapter;
	private TableLayout tableDel;
	/**
	 * Indexed by list position minus one throughout; it also holds each row's isChecked selection,
	 * which delete mode, select-all and DeleteMessageTask all read.
	 */
	private ArrayList<TTMessage> itemList = new ArrayList<TTMessage>();
	/**
	 * Only handed to MsgListAdapter in initUIData; nothing else in this class touches it.
	 */
	private HashMap<String, Integer> itemMap = new HashMap<String, Integer>();
	/**
	 * Read once in onCreate; decides the list query, the title bar and whether pull refresh is
	 * allowed.
	 */
	private TTMessageType cMsgType = null;// 如果是全部消息，值为Null

	/**
	 * Context menu item ids, added by the long-press menu builder in setListAdapter and dispatched
	 * in onContextItemSelected.
	 */
	private final int MENU_DEL = 101;
	private final int MENR_LOCK = 102;
	private final int MENR_NULOCK = 103;
	private final int MENR_READ = 104;// 设为已读
	private final int MENR_NUREAD = 105;// 设为未读
	private final int MENU_REPLY = 106;// 回复
	private final int MENU_FORWARD = 107;// 转发
	private final int MENU_REDOWNLOAD = 108;// 继续下载
	private final int MENU_RESEND = 109;// 重新发送
	private final int MENU_REPORT = 110;// 接收报告

	/**
	 * Handler codes set by UIReceiver; they share values with the menu ids but travel through the
	 * Handler rather than the menu, so the two sets do not meet.
	 */
	final private int MSG_REFRESH = 101;
	final private int MSG_PROGRESS = 102;
    final private int MSG_SHOW_MESSAGE = 103;
	final private int MSG_LOADING_START = 104;
	final private int MSG_LOADING_FINISH = 105;
	
	/**
	 * True while in batch-delete mode: rows toggle check boxes, the delete bar shows and pull
	 * refresh is off.
	 */
	private boolean isDelete = false;
	/**
	 * Set when a refresh starts and cleared when the refresh result reaches the handler; a result
	 * arriving while it is false is ignored.
	 */
	private boolean isFrfreshing = false;
	ProgressDialog delLoadingDialog = null;
    /**
     * Select-all toggle state; reset to false after any delete so the button shows its starting
     * label again.
     */
    private boolean isSelectAll = false;

	PullToRefreshListView mPullToRefresh;
	private View loadProgressBar;
	private View mFooter;
	/**
	 * Zero-based index of the last page loaded; a first load resets it to 0 and loadMore
	 * increments it.
	 */
	private int pageIndex = 0;
	/**
	 * Last result of TTMsgManager.getMessageList, pushed to the adapter after every load.
	 */
	boolean hasMore = false;
	private UIReceiver receiver = null;
	View footerView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// cMsgType comes from the launching intent's "msgType" extra and is set before the base
		// onCreate runs; initUIResource, setListAdapter and setItemList all branch on it.
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				cMsgType = (TTMessageType) bundle.getSerializable("msgType");
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {
		this.setContentView(R.layout.module_pushb_inbox_list);
		super.initUIResource();

		// Pulling down runs the same refresh as startRefresh, without its toast.
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.list);
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

					@Override
					public void onRefresh() {
						isFrfreshing = true;
						// Start lengthy operation in a background thread
						new GetMessageNotifyTask().execute();
					}
				});

		listView = mPullToRefresh.getRefreshableView();
		tableDel = (TableLayout) findViewById(R.id.msg_table_button);
		btnDel = (Button) findViewById(R.id.msg_btn_del);
		btnDel.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.msg_btn_back);
		btnBack.setOnClickListener(this);

		btnSelectAll = (Button) findViewById(R.id.msg_btn_select_all);
		btnSelectAll.setOnClickListener(this);

		llBanner = findViewById(R.id.title_bar);
		imgNoMsg = (ImageView) findViewById(R.id.msglist_nomsg_img);

		// Created once and shared by every DeleteMessageTask, which shows it before the background
		// delete and dismisses it afterwards.
		delLoadingDialog = this.onCreateDialogByResId(R.string.loading, false);

		// A per-type list shows the banner but sets the title only when the type id is zero or
		// more.
		if (cMsgType != null) {// 显示某个用户消息列表
			llBanner.setVisibility(View.VISIBLE);
			if (cMsgType.getId() >= 0) {
				this.tbSetBarTitleText(cMsgType.getTypeName());
			}
		} else {// 显示全部消息列表
			// The all-messages list gets a menu button that opens InboxMenuUI with request code
			// 1001; the choice comes back through onActivityResult.
			Button btnSetting = tbGetButtonRight();
			tbSetButtonRightImg(R.drawable.framework_ic_menu_n,
					R.drawable.framework_ic_menu_p);
			btnSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(InboxListUI.this,
							InboxMenuUI.class);
					startActivityForResult(intent, 1001);
				}
			});
		}

		// The footer is added as non-selectable, but its content view has a click listener, so
		// taps reach onClick and load the next page; setItemList hides the whole footer when the
		// list is empty.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.module_pushb_list_footer, null, false);
		mFooter = footerView.findViewById(R.id.list_footer_content);
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		mFooter.setOnClickListener(this);
		listView.addFooterView(footerView, null, false);

		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	public void initUIData() {
		super.initUIData();

		// The first page is loaded before the adapter is built, so the adapter starts with those
		// rows and the matching hasMore.
		setItemList(true);

		msgListAdapter = new MsgListAdapter(this, itemList, listView, itemMap);
		msgListAdapter.setHasMore(hasMore);
		setListAdapter();
		// One receiver covers four actions; UIReceiver maps them to handler codes, and onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter(
				"com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
		intentFilter.addAction("com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message");
		intentFilter
				.addAction("com.evdazo.tt.ec602935.pushb.refresh_inbox_progress");
		intentFilter
		.addAction("com.evdazo.tt.ec602935.pushb.broadcast_refresh_nofigy");
		receiver = new UIReceiver();
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the menu screen's result (1001) is handled: menu_item 4 goes back, 5 enters delete
		// mode, 9 starts a refresh, and any other value is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				int menu_item = data.getIntExtra("menu_item", 0);
				switch (menu_item) {
				case 4:// 返回
					if (isFirstLevel()) {
						Engine.getInstance().getActivityManager().goBack();
					} else {
						finish();
					}
					break;
				case 5:// 进入批量删除状态
					// Delete mode is entered only when there is at least one row and it is not
					// already on; otherwise nothing changes.
					if (itemList == null || itemList.size() <= 0 || isDelete) {
						
					} else {
						isDelete = true;
						setListAdapter();
					}
					break;
				case 9:// 刷新消息列表
					startRefresh();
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
	 * Called on every entry to and exit from delete mode; it redraws the delete bar, decides
	 * whether pull refresh is allowed, pushes isDelete into the adapter and reattaches the adapter
	 * and listeners so every row is bound again.
	 */
	protected void setListAdapter() {
		setStateForDel();
		mPullToRefresh.setPullToRefreshEnabled(true);
		// A per-type list or delete mode ends with refresh disabled; only the all-messages list
		// outside delete mode can be pulled.
		if (isDelete || cMsgType != null) {// 删除状态或者某个用户的消息列表不可以刷新
			mPullToRefresh.setPullToRefreshEnabled(false);
		}

		msgListAdapter.isDelete = isDelete;// 更新删除状态
		listView.setAdapter(msgListAdapter);
		listView.setTextFilterEnabled(true);
		listView.setLongClickable(true);
		listView.setFocusable(true);
		listView.findViewWithTag("");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Converts a list position to an itemList index; with 15 rows the footer is at
				// position 16, which becomes index 15 and therefore triggers loadMore.
				position = position - 1;
				if (position >= itemList.size()) {
					loadMore();
				} else if (isDelete) {// 选中此项
					// Locked rows cannot be selected. The check box sits in the row's third child,
					// and its new state is copied into isChecked, the flag that setDelButtonState
					// and DeleteMessageTask read.
					if (!itemList.get(position).isLocked()) {
						LinearLayout parentLayout = (LinearLayout) view;
						View layout = parentLayout.getChildAt(2);
						CheckBox check = (CheckBox) layout
								.findViewById(R.id.msg_check);
						LogUtil.d("checkbox " + check.isChecked());
						if (check.isChecked()) {
							check.setChecked(false);
							itemList.get(position).isChecked = false;
						} else {
							check.setChecked(true);
							itemList.get(position).isChecked = true;
						}

						setDelButtonState();
					}
				} else {
					// Status decides the tap: 50 shows a wait toast, 60 to 70 resumes through
					// continueDownloadMsg, 40 does nothing, and any other value opens the message
					// in TTViewUI.
					if (itemList.get(position).getStatus() == 50) {
						Toast.makeText(InboxListUI.this, "正在接收中，请稍等", Toast.LENGTH_SHORT).show();
					} else if (itemList.get(position).getStatus() <= 70
							&& itemList.get(position).getStatus() >= 60) {
						TTMsgManager.continueDownloadMsg(InboxListUI.this,
								itemList.get(position));
					} else if (itemList.get(position).getStatus() == 40) {

					} else {
						TTMsgManager.viewMessage(InboxListUI.this,
								itemList.get(position), TTViewUI.class);
					}
				}
			}
		});

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// No context menu is built in delete mode.
				if (!isDelete) {
					AdapterView.AdapterContextMenuInfo info;
					try {
						info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					} catch (ClassCastException e) {
						LogManager.logEx(e);
						e.printStackTrace();
						return;
					}

					// Uses the same minus-one shift as item clicks.
					int position = info.position;
					position = position - 1;
					boolean isLocked = itemList.get(position).isLocked();
					boolean isRead = itemList.get(position).isRead();
					int status = itemList.get(position).getStatus();
					TTMessage message = itemList.get(position);
					menu.setHeaderTitle("请选择");
					// Menu rules by state: delete only for unlocked rows not at status 50; unlock
					// or lock by isLocked; a read toggle only above status 70; resume for 50 to
					// 70; resend for 40; a status view for messages not marked received whose
					// recipient id list contains a comma.
					if (!isLocked && status != 50) {
						menu.add(1, MENU_DEL, 0, R.string.delete);
					}

					if (isLocked) {
						menu.add(1, MENR_NULOCK, 2, "解锁");
					} else {
						menu.add(1, MENR_LOCK, 1, "锁定");
					}

					if (status > 70) {
						if (isRead) {
							menu.add(1, MENR_NUREAD, 3, "设为未读");
						} else {
							menu.add(1, MENR_READ, 4, "设为已读");
						}
					}
					
					if (status <= 70 && status >= 50) {
						menu.add(1, MENU_REDOWNLOAD, 7, "继续下载");
					}

					if (status == 40) {
						menu.add(1, MENU_RESEND, 8, "重新发送");
					}

					if (!message.isReceived()) {
						if (message.getToUserId() != null
								&& message.getToUserId().contains(",")) {
							menu.add(1, MENU_REPORT, 9, "查看状态");
						}
					}
				}
			}
		});
	}

	/**
	 * 加载更多
	 */
	protected void loadMore() {
		// Shows the footer spinner and runs the page load 100 ms later on the UI thread, after
		// which the spinner is hidden again.
		loadProgressBar.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// For the next page, pageIndex goes from 0 to 1, so the query starts at row 15;
				// setItemList(false) keeps the rows already loaded.
				pageIndex++;
				setItemList(false);
				msgListAdapter.setHasMore(hasMore);
				msgListAdapter.notifyDataSetChanged();
				loadProgressBar.setVisibility(View.GONE);
			}
		}, 100);
	}

	/**
	 * Applies broadcast-driven updates on the thread that created the activity; msg.what comes
	 * from UIReceiver and the data bundle holds the broadcast's extras.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
            int progress;
            String msgid;
            switch (msg.what) {
                case MSG_REFRESH:
                    // Reloads from the first page, so pageIndex returns to 0 and any extra pages
                    // loaded earlier are dropped.
                    setItemList(true);
                    msgListAdapter.setHasMore(hasMore);
                    msgListAdapter.notifyDataSetChanged();
                    break;
                case MSG_PROGRESS:
                    if (bundle != null && bundle.containsKey("progress")) {
                        progress = bundle.getInt("progress");
                        msgid = bundle.getString("msgid");
                        try {
                            // Rows are found by tags built from the message id, so only rows
                            // currently drawn change; rows off screen are skipped because the
                            // lookups return null.
                            TextView textView = (TextView) listView.findViewWithTag("progressText" + msgid);
                            if (textView != null) {
                                textView.setText(progress + "%");
                            }
                            ImageView imgView = (ImageView) listView.findViewWithTag("progressImg" + msgid);
                            if (imgView != null) {
                                // The image shrinks as progress grows: with iconHeight 40 and
                                // progress 25 the height becomes 40 - 10 = 30, and at 100 it
                                // reaches 0.
                                imgView.getLayoutParams().height = MsgListAdapter.iconHeight
                                        - (int) Math.rint(progress * MsgListAdapter.iconHeight / 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_SHOW_MESSAGE:
                    // Consumed only during a refresh started here: clears the flag, closes the
                    // pull header, shows the broadcast's "msg" text and stamps the last-updated
                    // label with the current date and time.
                    if (isFrfreshing && bundle != null && bundle.containsKey("msg")) {
                        isFrfreshing = false;
                        mPullToRefresh.onRefreshComplete();
                        Toast.makeText(InboxListUI.this, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                        mPullToRefresh.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    break;
                // Start shows the footer spinner; finish pushes hasMore and the current rows to
                // the adapter, then hides the spinner.
                case MSG_LOADING_START:
                    loadProgressBar.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOADING_FINISH:
                    msgListAdapter.setHasMore(hasMore);
                    msgListAdapter.notifyDataSetChanged();
                    loadProgressBar.setVisibility(View.GONE);
                    break;
            }

		}
	};

	/**
	 * The delete bar is visible only in delete mode; the delete button's state is refreshed first.
	 */
	public void setStateForDel() {
		setDelButtonState();
		if (isDelete) {// 删除状态
			tableDel.setVisibility(View.VISIBLE);
		} else {
			tableDel.setVisibility(View.GONE);
		}
	}

	/**
	 * Delete is enabled when at least one unlocked row is checked; locked rows with isChecked set
	 * do not count.
	 */
	private void setDelButtonState() {
		Boolean haveChecked = false;
		for (TTMessage msg : itemList) {
			if (msg.isChecked && !msg.isLocked()) {
				haveChecked = true;
				break;
			}
		}
		btnDel.setEnabled(haveChecked);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initUIData.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any exception from a click handler is caught and printed here instead of propagating out
		// of the click.
		try {
			switch (v.getId()) {
			case R.id.inbox_loadmore:
			case R.id.list_footer_content:
				loadMore();
				break;
			case R.id.msg_btn_del:
				// Asks for confirmation first; OK runs DeleteMessageTask, whose argument
				// doInBackground does not read.
				new AlertDialog.Builder(InboxListUI.this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.will_del_select_msg)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										new DeleteMessageTask().execute("");
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				break;
			case R.id.msg_btn_back:
				// Leaving delete mode does not clear the rows' isChecked flags.
				isDelete = false;
				setListAdapter();
				break;
			case R.id.msg_btn_select_all:
			{
                // The label shows the action the next press will take and is flipped before
                // isSelectAll toggles; every unlocked row then gets the new value, and locked rows
                // keep theirs.
                if (!isSelectAll) {
                	btnSelectAll.setText("全否");
                } else  {
                	btnSelectAll.setText("全选");
                }
                isSelectAll = !isSelectAll;
                
                for (int i=0;i<itemList.size();i++) {
                    if (itemList.get(i) != null && !itemList.get(i).isLocked()) {
                        itemList.get(i).isChecked = isSelectAll;
                        if (i + 1 >= listView.getFirstVisiblePosition() && i + 1 <= listView.getLastVisiblePosition()) {
                        	// Only rows on screen have a view: item i is at list position i + 1
                        	// (the header is position 0); setListAdapter below rebinds every row
                        	// from isChecked anyway.
                        	LinearLayout itemLayout = (LinearLayout) listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
                            View childLayout = itemLayout.getChildAt(2);
                            CheckBox chkSelected = (CheckBox) childLayout.findViewById(R.id.msg_check);
                            if (chkSelected != null) {
                            	chkSelected.setChecked(isSelectAll);
                            }
                        }
                    } 
                }

                setDelButtonState();
                setListAdapter();
	            break;
			}
			default:
				super.onClick(v);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = false;
		// Back key order: a per-type list closes; otherwise delete mode is left; otherwise the
		// base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cMsgType != null) {
				finish();
				return true;
			}
			if (isDelete) {
				isDelete = false;
				setListAdapter();
				return true;
			}
		}
		rs = super.onKeyDown(keyCode, event);
		return rs;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}
		// Uses the same minus-one shift; msg is captured here for the confirm dialog's listener.
		int position = menuInfo.position - 1;

		TTMessage msg = itemList.get(position);
		switch (item.getItemId()) {
		// After a confirmed delete, select-all is reset and a refresh_inbox_list broadcast makes
		// this screen's own receiver reload the first page.
		case MENU_DEL:// 删除单个消息
			new AlertDialog.Builder(this)
					.setTitle(R.string.will_del_select_msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (msg != null && !msg.isLocked()) {
										TTMsgManager.deleteMessage(
												InboxListUI.this, msg.getId());
									}
                                    isSelectAll = false;
                                    btnSelectAll.setText("全选");
									sendBroadcast(new Intent(
											"com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return true;
		// lockMessage is given 1 to lock and 0 to unlock.
		case MENR_LOCK:// 锁定
			if (msg != null) {
				TTMsgManager.lockMessage(this, msg.getId(), 1);
			}
			return true;
		case MENR_NULOCK:// 解锁
			if (msg != null) {
				TTMsgManager.lockMessage(this, msg.getId(), 0);
			}
			return true;
		case MENR_READ:// 设为已读
			if (msg != null) {
				// Mark read writes status 90 only when the status is below 90; mark unread writes
				// 80 only when it is exactly 90, so a row at 95 is left unchanged by either.
				if (msg.getStatus() < 90) {// 如果是未读
					TTMsgManager.setReadMessage(this, msg.getId(), 90);
				}
			}
			return true;
		case MENR_NUREAD:// 设为未读
			if (msg != null) {
				if (msg.getStatus() == 90) {// 如果是已读
					TTMsgManager.setReadMessage(this, msg.getId(), 80);
				}
			}
			return true;
		case MENU_REPLY:// 回复
			if (msg != null && msg.getFromUserId() != null) {
			}
			return true;
		case MENU_FORWARD:// 转发
			if (msg.getIsPrivate() != 0) {
				Toast.makeText(this, "此消息不可转发", Toast.LENGTH_SHORT).show();
			}
			return true;
		case MENU_REDOWNLOAD:// 继续下载
			TTMsgManager.continueDownloadMsg(this, itemList.get(position));
			return true;
		case MENU_RESEND:// 重新发送
			return true;
		case MENU_REPORT:{// 查看接收状态
			return true;}
		default:
			break;
		}
		return false;
	}

	/**
	 * Queries one page with limit pageSize and offset pageIndex * pageSize, passing the type id as
	 * a string for a per-type list or an empty filter for all messages, then updates hasMore,
	 * footer visibility and the empty-list image.
	 */
	private void setItemList(boolean isFirstLoad) {
		// A first load resets the list and starts again from the first page.
		if (isFirstLoad && itemList != null) {
			itemList.clear();
			pageIndex = 0;
		}
		if (cMsgType == null) {// 显示全部消息列表
			LogUtil.d(InboxListUI.class, "inbox type: show all");

			hasMore = TTMsgManager.getMessageList(
					getApplicationContext(), itemList, "", pageSize, pageIndex
							* pageSize);
		} else {// 显示某个用户消息列表
			LogUtil.d(InboxListUI.class, "inbox type: show user message,msgtype id:"
					+ cMsgType.getId());

			hasMore = TTMsgManager.getMessageList(
					getApplicationContext(), itemList,
					cMsgType.getTypeId() + "", pageSize, pageIndex * pageSize);
		}

		// The whole footer is hidden only when the list is empty.
		if (itemList != null && itemList.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
		setControlState();
		LogUtil.d(InboxListUI.class,"itemList count:" + itemList.size());
	}

	public void setControlState() {
		if (itemList != null && itemList.size() > 0) {
			imgNoMsg.setVisibility(View.GONE);
		} else {
			imgNoMsg.setVisibility(View.VISIBLE);
		}

		// The footer content shows only when the loaded rows fill every page up to pageIndex: on
		// page 0, 15 rows show it (15 is not above 15) and 14 rows hide it; page 1 needs 30.
		if ((pageIndex + 1) * pageSize > itemList.size()) {
			mFooter.setVisibility(View.GONE);
		} else {
			mFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * doInBackground only starts a GetMsgNotifyThread when the user's msisdn is non-empty and
	 * returns null, with no onPostExecute, so the pull header stays open until MSG_SHOW_MESSAGE
	 * reaches the handler.
	 */
	private class GetMessageNotifyTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				String msisdn = Engine.getMe(getApplicationContext())
						.getMsisdn();
				if (!TextUtils.isEmpty(msisdn)) {
					GetMsgNotifyThread gmnt = new GetMsgNotifyThread(
							InboxListUI.this, "0", false, true);
					gmnt.start();
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			}
			return null;
		}
	}

	/**
	 * Menu-triggered refresh: shows a toast, then follows the same path as a pull.
	 */
	public void startRefresh() {
		Toast.makeText(this, "开始刷新", Toast.LENGTH_SHORT).show();
		isFrfreshing = true;
		new GetMessageNotifyTask().execute();
	}

	/**
	 * Batch delete: onPreExecute shows the loading dialog, doInBackground deletes the record of
	 * every checked unlocked row and starts folder removal, and onPostExecute leaves delete mode,
	 * resets select-all and broadcasts a list refresh.
	 */
	public class DeleteMessageTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Folder paths, Constants.TT_STORE plus each folder name, collected in the same loop as
		 * the ids.
		 */
		List<String> listFolder;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				listFolder = new ArrayList<String>();
				List<String> listId = new ArrayList<String>();
				for (TTMessage tdm : itemList) {
					if (tdm.isChecked && !tdm.isLocked()) {
						listId.add(tdm.getId() + "");
						listFolder.add(Constants.TT_STORE
								+ tdm.getFolderName());
					}
				}
				TTMsgManager
						.deleteMessages(getApplicationContext(), listId);
				// Folders are removed on a separate thread, so the task finishes without waiting
				// for it.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						TTMsgManager.deleteFolders(listFolder);
					}
				});
				thread.start();
			} catch (Exception e) {
				LogManager.logEx(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				delLoadingDialog.dismiss();
				isDelete = false;
                isSelectAll = false;
                btnSelectAll.setText("全选");
				sendBroadcast(new Intent(
						"com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
				setListAdapter();
			} catch (Exception e) {
				LogManager.logEx(e);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			delLoadingDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Maps the four registered actions, compared ignoring case, to handler codes, with the intent
	 * extras passed as message data; an action matching none leaves what at 0, which handleMessage
	 * ignores.
	 */
	public class UIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogManager.logSysInfo("receive " + action);
			Message msg = new Message();
			Bundle b = intent.getExtras();
			msg.setData(b);
			if ("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"
					.equalsIgnoreCase(action)
					|| "com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message"
							.equalsIgnoreCase(action)) {
				msg.what = MSG_REFRESH;
			} else if("com.evdazo.tt.ec602935.pushb.broadcast_refresh_nofigy".equalsIgnoreCase(action)){
				msg.what = MSG_SHOW_MESSAGE;
			} else if ("com.evdazo.tt.ec602935.pushb.refresh_inbox_progress"
					.equalsIgnoreCase(action)) {
				msg.what = MSG_PROGRESS;
			}

			// Every list change goes through the handler rather than touching views inside
			// onReceive.
			handler.sendMessage(msg);
		}
	}
}
