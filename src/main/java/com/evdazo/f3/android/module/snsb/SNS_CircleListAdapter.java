/*
 * Adapts circles into clickable rows that open the circle's chat. setItemList drops every circle
 * whose audit status is not 1 and that is not a default circle. Each row shows avatar, name,
 * member count, a shortened description and, for status 1, an unread badge. Taps go through
 * gotoChat, which zeroes the unread count and starts YYChatListUI. Long presses and contact taps
 * post messages to the handler of the hosting YYCircleListUI, so the context must be that
 * activity.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SNS_CircleListAdapter extends BaseAdapter {
	//是否消息滚动是否可见
	private boolean notLookMsgVisble = false;

	// 本界面适配集合对象
	private List<YYCircle> itemList;
	// 未加入且非默认的群，从列表中去掉
	private List<YYCircle> unAddCirclrList;

	/**
	 * Only the three-argument constructor creates this; the one-argument constructor leaves it
	 * null.
	 */
	PreferencesManager preferences = null;

	// 模块类型
	private int moduleType = 0;

	private LayoutInflater mInflater;

	/**
	 * 异步加载图片类
	 */
	private SNSAsyncImageLoader asyncLoader;

	private Context context;

	public boolean isNotLookMsgVisble() {
		return notLookMsgVisble;
	}

	public void setNotLookMsgVisble(boolean notLookMsgVisble) {
		this.notLookMsgVisble = notLookMsgVisble;
	}

	public List<YYCircle> getItemList() {
		return itemList;
	}

	public void setItemList(LinkedList<YYCircle> itemListSub) {
		// Mutates the caller's list. Status 1 with default 0 stays, status 2 with default 1 stays,
		// and status 0 with default 0 is removed and collected in unAddCirclrList.
		unAddCirclrList = new ArrayList<YYCircle>();
		for (int i = 0; i < itemListSub.size(); i++) {
			if (itemListSub.get(i).getAuditStatus() != 1
					&& itemListSub.get(i).getDefaultCircle() != 1) {
				unAddCirclrList.add(itemListSub.get(i));
			}
		}
		itemListSub.removeAll(unAddCirclrList);

		this.itemList = itemListSub;
	}

	/**
	 * 通过Context构造适配器
	 * @param context
	 */
	public SNS_CircleListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
	}

	public SNS_CircleListAdapter(Context context,
			List<YYCircle> itemList, int moduleType) {
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.context=context;
		this.moduleType = moduleType;
		preferences = new PreferencesManager(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int i) {
		return itemList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so a row from an
		// earlier position never shows its old badge or visibility.
		convertView = mInflater.inflate(R.layout.module_snsb_circle_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_avatar);
		viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
		viewHolder.notLookMsg = (TextView) convertView.findViewById(R.id.sns_notlookmsg);
		viewHolder.btnBook = (LinearLayout) convertView.findViewById(R.id.btn_book);
		viewHolder.sns_notlook_bg = (RelativeLayout) convertView.findViewById(R.id.sns_notlook_bg);
		viewHolder.img_circle = (ImageView) convertView.findViewById(R.id.img_circle);
		viewHolder.userCount = (TextView) convertView.findViewById(R.id.tv_number);
		viewHolder.tvAddResult=(TextView) convertView.findViewById(R.id.tv_addresult);
		viewHolder.ll=(LinearLayout) convertView.findViewById(R.id.ll);
		convertView.setTag(viewHolder);
		final YYCircle item = (YYCircle) getItem(position);
		// 头像
		viewHolder.icon.setTag(item.getImgurl());
		asyncLoader = new SNSAsyncImageLoader(context);

		// Both the whole row and the inner ll open the chat through gotoChat with the position
		// captured for this row.
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChat(position);
            }
        });
		
		//群聊天消息长按
		viewHolder.ll.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	            	//第一项不响应长按
	            	if(position!=0){
	            		Message message = new Message();
	            		message.obj = itemList.get(position);
	            		message.what = YYCircleListUI.QUIT_CIRCLE;
	            		((YYCircleListUI) context).getHandler().sendMessage(
	                            message);
	            	}
	            	return false;
	            }
	        });
		
		/**
		 * 异步加载图片
		 */
		SNSAsyncImageLoader.ImageCallback imageCallback = new SNSAsyncImageLoader.ImageCallback() {
			public void imageLoaded(ImageView view, Bitmap bitmap) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					view
							.setImageResource(R.drawable.framework_img_loading_110_110);
				}
			}
		};

		Bitmap bitmap = asyncLoader.loadData(viewHolder.icon, item.getImgurl(),
				imageCallback);

		if (bitmap != null) {
			viewHolder.icon.setImageBitmap(bitmap);
		} else {
			viewHolder.icon.setImageResource(R.drawable.framework_img_loading_110_110);
		}
		
		//显示我还未查看的消息条数
		if (item.getAuditStatus() == 1) {
			int noReadCount=item.getNoReadCount();
			if(noReadCount>0){
				viewHolder.sns_notlook_bg.setVisibility(View.VISIBLE);
				if(noReadCount>=100){
					viewHolder.notLookMsg.setText("...");
				}else{
					viewHolder.notLookMsg.setText(noReadCount+"");
				}
				
			}else{
				viewHolder.sns_notlook_bg.setVisibility(View.GONE);
			}
		}else{
			viewHolder.sns_notlook_bg.setVisibility(View.GONE);
		}

		viewHolder.userName.setText(item.getCname());

		viewHolder.userCount.setText(item.getUserCount() + "人");
		
		if(item.getDescription().length()<=11){
			viewHolder.content.setText(item.getDescription());
		}else{
            viewHolder.content.setText(item.getDescription().substring(0, 11)+"...");
		}
		viewHolder.btnBook.setTag(position);
		viewHolder.ll.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                gotoChat(position);
	            }
	        });
		
		//根据是否默认群和审核状态显示
		if (item.getDefaultCircle() == 0) {
			if (item.getAuditStatus() == 1) {
				viewHolder.img_circle.setImageResource(R.drawable.module_snsb_circle_list_contact_p);
				viewHolder.userCount.setTextColor(context.getResources().getColor(R.color.sns_text_count));
				viewHolder.btnBook.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Rechecks the default flag against the current list at click time, then
						// looks the circle up by the button tag, which holds the same position.
						if (itemList.get(position).getDefaultCircle() == 0) {
							Message message = Message.obtain();
							message.what = YYCircleListUI.GO_CONTACTLISTUI;
							message.obj = itemList.get((Integer)(v.getTag()));
							((YYCircleListUI) context).getHandler()
									.sendMessage(message);
						}
					}
				});
			} else {
				viewHolder.img_circle.setVisibility(View.GONE);
				viewHolder.userCount.setVisibility(View.GONE);
				viewHolder.tvAddResult.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.img_circle.setImageResource(R.drawable.module_snsb_circle_list_contact_n);
			viewHolder.userCount.setTextColor(context.getResources().getColor(R.color.global_dark_gray));
		}

		return convertView;
	}
	
	/**
     * 进入群聊界面
     * @param i 索引
     */
    private void gotoChat(int i) {
    	// Only circles with audit status 1 or the default flag open the chat; any other circle
    	// gets a toast instead.
    	if(itemList.get(i).getAuditStatus()==1||itemList.get(i).getDefaultCircle()==1){
        	Intent intent = new Intent();
        	intent.putExtra("circle", itemList.get(i));
        	intent.putExtra("module_type", moduleType);
        	intent.setClass(context, YYChatListUI.class);
            //清除未读消息数
            YYCircle circle = (YYCircle) getItem(i);
				// The unread count is cleared and the list refreshed before the activity starts,
				// so the badge is already gone when the user returns.
				circle.setNoReadCount(0);
				notifyDataSetChanged();
        	context.startActivity(intent);
        }else{
        	Toast.makeText(context, context.getString(R.string.join_circle_tips),
    				Toast.LENGTH_SHORT).show();
        }
		
    }

	class ViewProgressHolder {
		TextView text;
	}

	/**
	 * viewHolder
	 */
	class ViewHolder {
		TextView userName;
		TextView notLookMsg;
		RelativeLayout sns_notlook_bg;
		TextView content;
		TextView userCount;
		ImageView icon;
		ImageView img_circle;
		TextView tvAddResult;
		LinearLayout btnBook;
		LinearLayout ll;
	}

}
