/*
 * Shows users as rows with avatar, display name and msisdn, and can filter the current list by a
 * search key. searchUser builds a new list without touching itemList, matching the key literally
 * and case-insensitively against the user name, or as a substring of the msisdn. Each row is
 * inflated fresh, shows the default avatar first and swaps in the loaded image when the loader
 * calls back.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SNS_UserListAdapter extends BaseAdapter {

	private LinkedList<YYUser> itemList;
	private LayoutInflater mInflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public SNS_UserListAdapter(Context context, LinkedList<YYUser> itemList) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.context = context;
	}

	public LinkedList<YYUser> getItemList() {
		return itemList;
	}

	public void setItemList(LinkedList<YYUser> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the list order, and each user is added at most once because of the else-if. An empty
	 * key matches every user, since both an empty pattern and contains("") succeed. For example,
	 * key "an" matches user name "Ann".
	 */
	public LinkedList<YYUser> searchUser(String key) {
		LinkedList<YYUser> searchList = new LinkedList<YYUser>();
		for (int i = 0; i < itemList.size(); i++) {
			// The search tests getUserName, while rows display getNew_UserName.
			if (matchUser(key, itemList.get(i).getUserName())) {
				searchList.add(itemList.get(i));
			} else if (itemList.get(i).getMsisdn().contains(key)) {
				searchList.add(itemList.get(i));
			}
		}
		return searchList;
	}
	
	private boolean matchUser(String key, String matchTxt) {
		// the search key is matched literally, ignoring case
		Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(matchTxt);
		return matcher.find();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated on every call and convertView is not reused.
		convertView = mInflater.inflate(R.layout.module_snsb_user_list_item, null);
		holder = new ViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.userlist_avatar);
		holder.userName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.isClient = (ImageView) convertView.findViewById(R.id.img_isclient);
		holder.content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.follow = (Button) convertView.findViewById(R.id.btn_follow);
		convertView.setTag(holder);
		YYUser item = itemList.get(position);
		// The default avatar is set before loading, so it shows until the callback supplies the
		// bitmap.
		holder.icon.setImageResource(R.drawable.module_snsb_default_avatar);
		holder.icon.setTag(item.getNew_AvatarImgUrl());
		// The avatar the member shows on the own card is checked and loaded.
		if (!StringUtil.isNullOrEmpty(item.getNew_AvatarImgUrl())) {
			loadImage(item.getNew_AvatarImgUrl(), holder.icon);
		}
		holder.userName.setText(item.getNew_UserName());
		holder.content.setText(item.getMsisdn());

		// The tag carries the row position so the listener can look the user up in itemList.
		holder.follow.setTag(position);
		holder.follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int itemId = (Integer) v.getTag();
				YYUser user = itemList.get(itemId);
			}
		});
		return convertView;
	}

	/**
	 * The return value of loadDrawable is dropped, so the image is set only through the callback,
	 * with the default avatar used when the bitmap is null.
	 */
	private void loadImage(final String imgUrl, final ImageView img) {
		asyncImageLoader.loadDrawable(imgUrl, false, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				} else {
					img.setImageResource(R.drawable.module_snsb_default_avatar);
				}
			}
		});
	}

	class ViewHolder {
		ImageView icon;
		ImageView isClient;
		TextView userName;
		TextView content;
		Button follow;
	}

	class ViewProgressHolder {
		TextView text;
	}

}
