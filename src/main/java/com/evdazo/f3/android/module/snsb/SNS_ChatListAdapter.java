/*
 * Adapts a list of chats into rows, each showing the poster's avatar with the chat's comments laid
 * out inline. For a row with comments, a new SNS_CommentListAdapter builds each comment view, and
 * the views are added to a container with dividers between them. The last such adapter is kept so
 * that getPlay and getCustonViews can reach the static player and views of that class. Tapping the
 * comments stops playback and starts YYCommentListUI for a result, so the context must be a
 * YYChatListUI.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.LinkedList;
import java.util.List;

/**
 * ChatList的Adapter类，用于构造每一条Chat视图
 */
public class SNS_ChatListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private LinkedList<YYChat> itemList;

	/**
	 * 异步加载图片类
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(512, 512);

	/**
	 * Holds the adapter of the last row bound with comments. getPlay and getCustonViews only check
	 * it for null, then read static members of SNS_CommentListAdapter.
	 */
	private SNS_CommentListAdapter commentAdapter;
	
	private Context context;

	/**
	 * 通过Context和Chat列表构造适配器
	 * @param context
	 * @param itemList
	 */
	public SNS_ChatListAdapter(Context context, LinkedList<YYChat> itemList) {
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.context=context;
	}

	public LinkedList<YYChat> getItemList() {
		return itemList;
	}

	public void setItemList(LinkedList<YYChat> itemList) {
		this.itemList = itemList;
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

	int cId;
	
	/**
	 * 获得AmrPlayer对象
	 * @return amrPlayer
	 */
	public AsyncPlayer getPlay(){
		if (commentAdapter!=null){
			return SNS_CommentListAdapter.getAmrPlayer();
		}
		return null;
	}
	
	/**
	 * @return the customViews
	 */
	public List<CustomView> getCustonViews() {
		if (commentAdapter!=null){
			return SNS_CommentListAdapter.getCustomViews();
		}
		return null;
	}

	String name;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled: a row is inflated and its holder tagged only when convertView is
		// null, and otherwise the holder is read back, so every field must be reset below.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.module_snsb_chat_list_item, null);
			viewHolder = new ViewHolder();
			// 头像
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.chatlist_avatar);
			viewHolder.llComments = (LinearLayout) convertView
					.findViewById(R.id.ll_comments);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final YYChat item = (YYChat) getItem(position);

		// A nonempty avatar URL becomes the icon tag before loading, so loadImage's callback can
		// tell whether the row still shows this chat; an empty URL clears the tag and shows the
		// default avatar.
		if (item.getNew_UAvatar() != null
				&& !"".equals(item.getNew_UAvatar())) {
			viewHolder.icon.setTag(item.getNew_UAvatar());
			Bitmap bitmap = loadImage(item.getNew_UAvatar(), viewHolder.icon);

			if (bitmap != null) {
				viewHolder.icon.setImageBitmap(bitmap);
			} else {
				viewHolder.icon
						.setImageResource(R.drawable.framework_img_loading_90_90);
			}
		} else {
			viewHolder.icon.setTag(null);
			viewHolder.icon
					.setImageResource(R.drawable.module_snsb_default_avatar);
		}

		// Comment views left by a recycled row are removed first. The chat is tagged on the
		// container, so the click handler reads it from the view instead of a captured item.
		viewHolder.llComments.removeAllViews();
		viewHolder.llComments.setTag(item);
		if (item.getCommentList() != null && item.getCommentList().size() > 0) {
			// isMini is true when the chat has no voice URL.
			boolean isMini = StringUtil.isNullOrEmpty(item.getVoiceUrl());
			commentAdapter = new SNS_CommentListAdapter(context, item.getCommentList(),isMini);
			final int len = commentAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View v = commentAdapter.getView(i, null, null);
				// The listeners sit on the container, not on each comment, and are set again on
				// every pass, so the last one wins. The long-click listener returns false and
				// leaves the event unconsumed.
				viewHolder.llComments.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//清除播放
						try {
							// An exception while stopping playback is printed and ignored, so the
							// comment screen still opens.
							SNS_CommentListAdapter.getAmrPlayer().stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						intent.putExtra("chat", (YYChat) v.getTag());
						intent.setClass(context, YYCommentListUI.class);
						intent.putExtra("position", position);
						System.out.println("startposition----->"+position);
						((YYChatListUI) context).startActivityForResult(intent,
								YYChatListUI.SEND_COMMENT);
					}
				});
				viewHolder.llComments.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				viewHolder.llComments.addView(v);
				// Dividers go only between comments, so three comments give five children: three
				// comment views and two dividers.
				if (i < len - 1) {
					LinearLayout splitline = new LinearLayout(context);
					splitline.setBackgroundResource(R.drawable.divider_line);
					viewHolder.llComments.addView(splitline);
				}
			}
		}

		return convertView;
	}

	/**
	 * 读取缓存中的图片资源
	 * @param filename:图片地址
	 * @param img:所要设定图片的控件对象
	 * @return 缓存中的图片
	 */
	private Bitmap loadImage(final String filename, final ImageView img) {
		// Passes true to loadDrawable; a null immediate result leaves the loading image until the
		// callback sets the bitmap or the default avatar background. A recycled row's tag names
		// another avatar by then, and the late result is dropped.
		return asyncImageLoader.loadDrawable(filename, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						if (!filename.equals(img.getTag())) {
							return;
						}
						if (bitmap != null) {
							img.setImageBitmap(bitmap);
						} else {
							img.setImageResource(
									R.drawable.module_snsb_default_avatar_bg);
						}
					}
				});
	}

	/**
	 * ViewHolder类<br />
	 * 用于缓存整个chatList的控件
	 */
	class ViewHolder {
		ImageView icon;
		LinearLayout llComments;
	}

	class ViewProgressHolder {
		TextView text;
	}
}
