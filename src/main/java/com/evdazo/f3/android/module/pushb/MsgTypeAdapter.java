/*
 * Binds message types into views, each showing an icon, a name, a blocked mark and an unread
 * badge. The list comes from TTMsgTypeManager.getMsgType when the adapter is built and again each
 * time setItemList is called. Icons follow the same file-id rule as the message list, through this
 * adapter's own AsyncImageLoader.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;

public class MsgTypeAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private List<TTMessageType> itemList;
	private Context context;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(240, 240);

	public MsgTypeAdapter(Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		// On this first call itemList is still null, so getMsgType receives null; later calls pass
		// the current list.
		setItemList();
		LogUtil.d(MsgTypeAdapter.class, "get message type list: count:"
				+ itemList.size());
	}

	public void setItemList()
	{
		this.itemList = TTMsgTypeManager.getMsgType(context, itemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final View tmpView;
		if (convertView == null)
		{
			tmpView = mInflater.inflate(R.layout.module_pushb_icon_adapter,
					null);
		}
		else
		{
			tmpView = convertView;
		}
		// A new ViewHolder and fresh lookups are made on every call, even for a recycled view, so
		// the tag is always replaced.
		ViewHolder holder = new ViewHolder();
		holder.noread = (RelativeLayout) tmpView.findViewById(R.id.noread_number);
		holder.icon = (ImageView) tmpView.findViewById(R.id.tt_icon_img);
		holder.name = (TextView) tmpView.findViewById(R.id.tt_icon_name);
		holder.number = (TextView) tmpView.findViewById(R.id.tt_icon_number);
		holder.imgBlock = (ImageView) tmpView.findViewById(R.id.tt_icon_block);
		tmpView.setTag(holder);
		try
		{
			TTMessageType msgType = (TTMessageType) getItem(position);
			int unreadCount = 0;
			// A negative id skips the icon, name and blocked mark and leaves unreadCount at 0, so
			// the badge is hidden.
			if (msgType.getId() >= 0)
			{
				loadImage(msgType.getIconKey(), holder.icon);
				if (msgType.getStatus() == Constants.MSGTYPE_STATUS_BLOCK)
					holder.imgBlock.setVisibility(View.VISIBLE);
				else
					holder.imgBlock.setVisibility(View.GONE);
				holder.name.setText(msgType.getTypeName());
				unreadCount = msgType.getNoreadCount();
			}
			// Example: a count of 3 shows "3" in the badge, while 0 or less hides it.
			if (unreadCount > 0)
			{
				holder.number.setText(unreadCount + "");
				holder.noread.setVisibility(View.VISIBLE);

			}
			else
			{
				holder.noread.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			// A failed bind is logged, and the view is returned filled only as far as binding got.
			LogManager.logEx(e);
			e.printStackTrace();
		}
		return tmpView;
	}
	
	/**
	 * Null, empty or "0" shows the default person icon; any other id is loaded from the server's
	 * file URL into the same view.
	 */
	private void loadImage(String fileId, final ImageView img)
	{
		if (StringUtil.isNullOrEmpty(fileId) || "0".equalsIgnoreCase(fileId))
		{
			img.setImageResource(R.drawable.module_pushb_icon_person);
		}
		else
		{
			String url = Constants.getModuleInterfaceServer(context)
					+ Constants.PUSHB_INTERFACE_GETFILE + fileId;
			asyncImageLoader.loadDrawable(
					img, 
					R.drawable.module_pushb_icon_person,
					R.drawable.framework_img_loading_90_90, 
					url, 
					true,
					new AsyncImageLoader.ImageCallback()
					{
						
						@Override
						public void imageLoaded(Bitmap imageBitmap)
						{
							img.setImageBitmap(imageBitmap);
						}
					});
		}
	}

	class ViewHolder
	{
		RelativeLayout noread;
		ImageView icon;
		ImageView imgBlock;
		TextView name;
		TextView number;

	}

	@Override
	public final int getCount()
	{
		
			return itemList.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return this.itemList.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

}
