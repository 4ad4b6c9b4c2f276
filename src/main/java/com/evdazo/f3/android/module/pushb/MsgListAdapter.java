/*
 * Binds a list of TTMessage rows into recycled row views. getView caches each row's child views in
 * a ViewHolder, then fills in the name, subject, time, lock and checkbox state, status-dependent
 * styling and prefix, and the type icon. The name and icon come from TTMsgTypeManager when a
 * received message has a positive type that resolves, and from TTContactManager otherwise. The
 * item list is held by reference, not copied, so changes the caller makes to it appear once the
 * list view is redrawn.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgListAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private ArrayList<TTMessage> itemList;

	/**
	 * When true, rows of unlocked messages show their checkbox; locked messages never do.
	 */
	public Boolean isDelete = false;

	boolean hasmore = false;
	/**
	 * Static, so it is shared by every adapter instance: the first positive icon height seen by
	 * any getView is kept from then on.
	 */
	public static int iconHeight = 0;
	
	private Context context;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(240, 240);

	Resources resource;
	ColorStateList colorNoRead;
	ColorStateList colorNomal;
	
	public MsgListAdapter(Context context, ArrayList<TTMessage> itemlist, ListView listView, HashMap<String, Integer> reIdMap)
	{
		mInflater = LayoutInflater.from(context);

		this.itemList = itemlist;
		this.context = context;
		ArrayList<Integer> visiblePushId = new ArrayList<Integer>();
		
		// Both text colours are resolved once here rather than for each row; unread rows use
		// colorNoRead and all others use colorNomal.
		resource = context.getResources();
		colorNoRead = resource.getColorStateList(R.drawable.module_pushb_list_no_read_text_selector);
		colorNomal = resource.getColorStateList(R.drawable.module_pushb_list_gray_text_selector);
	}

	public void setHasMore(boolean hasMore)
	{
		this.hasmore = hasMore;
	}

	public int getCount()
	{
		return itemList.size();
	}

	public Object getItem(int position)
	{
		return itemList.get(position);
	}

	public long getItemId(int position)
	{
		// The row position doubles as its id, so ids shift when items are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		try
		{
			// A recycled row already carries its ViewHolder as a tag, so the child lookups below
			// run only when a row is first inflated.
			if (convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				convertView = mInflater.inflate(R.layout.module_pushb_list_adapter, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.msg_adapter_icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.msg_adapter_user_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.msg_adapter_time);
				holder.subject = (TextView) convertView
						.findViewById(R.id.msg_adapter_content);
				holder.status = (TextView) convertView.findViewById(R.id.msg_status);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.msg_check);
				holder.imgLock = (ImageView) convertView.findViewById(R.id.msg_img_lock);
				holder.llItem = (LinearLayout) convertView.findViewById(R.id.msg_adapter_item);
				holder.tvType = (TextView) convertView.findViewById(R.id.msg_img_iconRecieved);
				holder.llProgress = (ImageView) convertView.findViewById( R.id.msg_adapter_progress );
				holder.progressText = (TextView) convertView.findViewById(R.id.msg_progress_text);
				convertView.setTag(holder);
			}
			final TTMessage msg = (TTMessage) getItem(position);
			int status = msg.getStatus();
			// A recycled row may come with the checkbox of another message, so it is set either way.
			if (isDelete && !msg.isLocked()) 
			{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkBox.setVisibility(View.GONE);
			}
			// The progress views are tagged with the message id, so the tag tells which message a
			// recycled row currently shows.
			holder.progressText.setTag("progressText" + msg.getId());
			holder.llProgress.setTag("progressImg" + msg.getId());
			if (msg.isLocked()) 
			{
				holder.imgLock.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.imgLock.setVisibility(View.GONE);
			}
			
			boolean isChecked = false;
			isChecked = msg.isChecked;
			
			holder.checkBox.setChecked(isChecked);
			holder.subject.setText(msg.getSubject());
			
			//type tag
			TTMessageType messageType = null;
			String displayName = null;
			// Example: a received message whose positive type resolves shows that type's name. A
			// type of 0, an unknown type, or a lookup that throws shows the sender's contact names
			// instead. A sent message shows the recipient's contact names.
			if(msg != null && msg.isReceived())
			{
				try
				{
					if( msg.getType() > 0 )
					{
						messageType = TTMsgTypeManager.getMsgTypeByTypeId(context, msg.getType() + "", true);
					}
					
					if( messageType != null )
					{
						displayName = messageType.getTypeName();
					}
					else
					{
						displayName = TTContactManager.getContactNamesFromMsisdns(msg.getFromUserId());
					}
				}
				catch (Exception e) 
				{
					LogManager.logEx(e);
					e.printStackTrace();
					displayName = TTContactManager.getContactNamesFromMsisdns(msg.getFromUserId());
				}
				
			}
			else
			{
				displayName = TTContactManager.getContactNamesFromMsisdns(msg.getToUserId());
				
			}
			
			// An empty or null subject falls back to a subject formatted from the content, or to a
			// fixed placeholder when the content is null too. Either way, this overwrites the
			// subject text set a few lines above.
			if (msg != null && ("".equalsIgnoreCase(msg.getSubject())
					|| (msg.getSubject() == null))) 
			{
				String content = msg.getContent();
				if(content != null)
				{
					String temp = TTMsgManager.formatSubject(content);
					holder.subject.setText(temp);
				}
				else
				{
					holder.subject.setText("无主题");
				}
				
			} 
			else
			{
				holder.subject.setText(msg.getSubject());
			}
			holder.time.setText(DateTimeUtil.getCompareDateStr(msg.getTime()));
			
			// This reads the declared layout height. If that is a negative constant such as
			// wrap_content, it stays below 1 and is read again on every call.
			if( iconHeight < 1 )
			{
				iconHeight = holder.icon.getLayoutParams().height;
			}
			//处理未读短信样式
			if(  status == 80 || status == 60 || status == 70 )
			{
				holder.subject.setTextColor(colorNoRead);
				holder.subject.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			}
			else
			{
				holder.subject.setTextColor(colorNomal);
				holder.subject.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
			}
			// The prefix starts from the message direction, and the status switch below replaces
			// it for the statuses it lists. Example: a received message with an unlisted status
			// keeps "来自：", while any message with status 10 gets "草稿：".
			String temp = "";
			if(msg.isReceived())
			{
				
				holder.llProgress.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				temp = "来自：";
			}
			else
			{
				holder.llProgress.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				temp = "发至：";
			}
			
			//处理不同状态下显示的前缀
			holder.status.setText("");
			switch (status)
			{
				case 10:
					temp = "草稿：";
					break;
				case 20:
					// The status text and progress views are shown only for status 20 (and the
					// progress views for 40); every other row clears them, recycled or not.
					holder.status.setText("[发送中]");
					holder.llProgress.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					temp = "正在发送：";
					break;
				case 30:
					holder.llProgress.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					temp = "发至：";
					break;
				case 40:
					holder.llProgress.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					temp = "点击发送：";
					break;
				case 50:
					temp = "正在接收：";
					break;
				case 60:
					temp = "点击接收：";
					break;
				case 70:
					temp = "点击接收：";
					break;
				case 80:
					holder.llProgress.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					temp = "来自：";
					break;
				case 90:
					temp = "来自：";
					break;
			}
			
			//设置用户名
			holder.userName.setText(temp + displayName);
			
			//load icon
			if (messageType != null)
				loadImage(messageType.getIconKey(), holder.icon);
		}
		catch (Exception e)
		{
			LogManager.logEx(e);
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * A null, empty or "0" file id shows the default person icon at once. Any other id is fetched
	 * from the module server's file URL, with the person icon and a loading image passed as
	 * placeholders. The callback puts the loaded bitmap into the same ImageView.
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
	
	/**
	 * Holds one row's child views so a recycled row skips findViewById; it is stored as the row's
	 * tag.
	 */
	class ViewHolder
	{
		ImageView icon;
		TextView userName;
		TextView time;
		TextView subject;
		TextView status;
		CheckBox checkBox;
		ImageView imgLock;
		LinearLayout llItem;
		TextView tvType;
		ImageView llProgress;
		TextView progressText;
	}

	class ViewProgressHolder
	{
		TextView text;
	}

}
