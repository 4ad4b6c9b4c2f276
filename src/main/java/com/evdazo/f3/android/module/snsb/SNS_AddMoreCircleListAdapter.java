/*
 * Adapts a list of circles for a screen where the user can join more circles. setItemListDefault
 * takes out circles with audit status 1 or the default flag and keeps them aside, addYYCircle
 * appends them back, and setItemListAll installs a list unfiltered. Each row's controls depend on
 * audit status: 0 shows a join button, 2 a pending label, 3 a failed label with a clickable area.
 * Clicks post messages to the handler of the hosting YYCircleAddMoreCircle, so the context must be
 * that activity.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SNS_AddMoreCircleListAdapter extends BaseAdapter{
	//已加入或默认的群，从推荐列表中去掉
	private List<YYCircle> joinedCircleList;
	//是否消息滚动是否可见
	private boolean notLookMsgVisble = false;
	
	
	// 本界面适配集合对象
	private List<YYCircle> itemList;

	/**
	 * Only the three-argument constructor creates this; otherwise it stays null until the join
	 * click handler creates it lazily.
	 */
	PreferencesManager preferences = null;

	// 模块类型
	private int moduleType = 0;

	private LayoutInflater mInflater;

	SNSPreferencesManager manager;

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

	/**
	 * Stores the caller's list itself with no filtering, so later changes to that list appear at
	 * the next refresh.
	 */
	public void setItemListAll(LinkedList<YYCircle> itemListSub) {
		this.itemList = itemListSub;
	}

	/**
	 * Mutates the caller's list: statuses 0, 1, 2 with default flags 0, 0, 1 leave only the first
	 * circle. The removed circles replace any earlier saved set in joinedCircleList for
	 * addYYCircle.
	 */
	public void setItemListDefault(LinkedList<YYCircle> itemListSub) {
		joinedCircleList = new ArrayList<YYCircle>();
		for (int i = 0; i < itemListSub.size(); i++) {
			if (itemListSub.get(i).getAuditStatus() == 1
					|| itemListSub.get(i).getDefaultCircle() == 1) {
				joinedCircleList.add(itemListSub.get(i));
			}
		}
		itemListSub.removeAll(joinedCircleList);

		this.itemList = itemListSub;
	}

	/**
	 * 通过Context构造适配器
	 * @param context
	 */
	public SNS_AddMoreCircleListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		manager = new SNSPreferencesManager(context);
		this.context=context;
	}

	public SNS_AddMoreCircleListAdapter(Context context,
			List<YYCircle> itemList, int moduleType) {
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.context=context;
		this.moduleType = moduleType;
		preferences = new PreferencesManager(context);
		manager = new SNSPreferencesManager(context);
	}

	@Override
	public int getCount() {
		// Needs a list from the three-argument constructor or a setter, because the one-argument
		// constructor leaves itemList null.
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
		// A fresh row is inflated on every call and convertView is not reused, so no recycled
		// state carries over; the tagged holder is never read back.
		convertView = mInflater.inflate(R.layout.module_snsb_addmorecircle_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_avatar);
		viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
		viewHolder.btnBook = (LinearLayout) convertView.findViewById(R.id.btn_book);
		viewHolder.img_circle = (ImageView) convertView.findViewById(R.id.img_circle);
		viewHolder.tvAddResult=(TextView) convertView.findViewById(R.id.tv_addresult);
		viewHolder.addBtn=(Button) convertView.findViewById(R.id.addCircle);
		viewHolder.ll=(LinearLayout) convertView.findViewById(R.id.ll);
		convertView.setTag(viewHolder);
		final YYCircle item = (YYCircle) getItem(position);
		// 头像
		viewHolder.icon.setTag(item.getImgurl());
		// A new loader is made for each row and stored in the field, which therefore holds only
		// the latest one.
		asyncLoader = new SNSAsyncImageLoader(context);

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

		// If loadData returns a bitmap it is shown at once; otherwise the loading image shows
		// until the callback sets the bitmap, or the loading image again on null.
		Bitmap bitmap = asyncLoader.loadData(viewHolder.icon, item.getImgurl(),
				imageCallback);

		if (bitmap != null) {
			viewHolder.icon.setImageBitmap(bitmap);
		} else {
			viewHolder.icon.setImageResource(R.drawable.framework_img_loading_110_110);
		}

		viewHolder.userName.setText(item.getCname());
		
		// Descriptions longer than 11 characters are cut to 11 and get "..." appended; a null
		// description throws here.
		if(item.getDescription().length()<=11){
			viewHolder.content.setText(item.getDescription());
		}else{
            viewHolder.content.setText(item.getDescription().substring(0, 11)+"...");
		}
		
		viewHolder.btnBook.setTag(position);
		//根据审核状态显示
		if (item.getAuditStatus() == 2) {
			viewHolder.addBtn.setVisibility(View.GONE);
			viewHolder.tvAddResult.setVisibility(View.VISIBLE);
			viewHolder.img_circle.setVisibility(View.VISIBLE);
			viewHolder.img_circle.setImageResource(R.drawable.module_snsb_circle_list_contact_n);
			viewHolder.tvAddResult.setTextColor(context.getResources().getColor(R.color.global_dark_gray));
			viewHolder.tvAddResult.setText("审核中");
		} else if (item.getAuditStatus() == 3) {
			viewHolder.addBtn.setVisibility(View.GONE);
			viewHolder.tvAddResult.setVisibility(View.VISIBLE);
			viewHolder.img_circle.setVisibility(View.VISIBLE);
			viewHolder.img_circle.setImageResource(R.drawable.module_snsb_circle_list_contact_p);
			viewHolder.tvAddResult.setTextColor(context.getResources().getColor(R.color.sns_text_count));
			viewHolder.tvAddResult.setText("审核失败");
			// For status 3 the whole btnBook area posts the failed-join code with the circle, and
			// the activity decides what to do.
			viewHolder.btnBook.setOnClickListener(new View.OnClickListener() {
	               public void onClick(View v) {
	            		Message message = new Message();
	            		message.obj = item;
	            		message.what = YYCircleAddMoreCircle.MODULE_SNSB_JOINCIRCLE_FAILED;
	            		((YYCircleAddMoreCircle) context).getHandler().sendMessage(
	                            message);
	                }
	        });
		} else if(item.getAuditStatus() == 0){
			// Only status 0 shows the join button; any other status, such as 1, changes no
			// visibility and keeps the layout's defaults.
			viewHolder.addBtn.setVisibility(View.VISIBLE);
			viewHolder.tvAddResult.setVisibility(View.GONE);
			viewHolder.img_circle.setVisibility(View.GONE);
			viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
	               public void onClick(View v) {
	            	   joinCircle(item);
	                }

					private void joinCircle(YYCircle circle) {
						if (preferences == null) {
							preferences = new PreferencesManager(context);
						}
						Message message = new Message();
						message.obj = circle;
						message.what = YYCircleAddMoreCircle.MODULE_SNSB_JOINCIRCLE;
						((YYCircleAddMoreCircle) context).getHandler()
								.sendMessage(message);
					}
	        });
		}
		return convertView;
	}

	/**
	 * Puts back the circles removed by setItemListDefault, appended at the end; throws if
	 * setItemListDefault was never called, because joinedCircleList is still null.
	 */
	public void addYYCircle() {
		
			// Each call appends again, so a second call with no new setItemListDefault duplicates
			// the saved circles; no refresh is triggered here.
			itemList.addAll(joinedCircleList);
		
	}

	class ViewProgressHolder {
		TextView text;
	}

	/**
	 * viewHolder
	 */
	class ViewHolder {
		TextView userName;
		TextView content;
		ImageView icon;
		Button addBtn;
		ImageView img_circle;
		TextView tvAddResult;
		LinearLayout btnBook;
		LinearLayout ll;
	}

}
