/*
 * Binds a list of chat messages to list rows, using one layout for incoming messages (isComMeg
 * true) and another for outgoing ones. getItemViewType and getViewTypeCount declare these two
 * kinds, so the list hands a recycled row back only to a message of the same kind. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and then
 * fills in the name, time and text on every bind. Outgoing rows also show their send status, and
 * incoming rows get an avatar loaded asynchronously from the single url given to setIconUrl.
 */
package com.evdazo.f3.android.module.csa;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.Date;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

    private Context context;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
  
    public interface IMsgViewType
    {
      int IMVT_COM_MSG = 0;
      int IMVT_TO_MSG = 1;
    }
    
    /**
     * Held by reference, not copied; getCount, getItemViewType and getView all read this list
     * directly.
     */
    private List<ChatMsgItem> coll;
    
    /**
     * One avatar url shared by every incoming row; it stays null until setIconUrl is called.
     */
    private String iconUrl;

    private LayoutInflater mInflater;

    public ChatMsgViewAdapter(Context context, List<ChatMsgItem> coll) {
        this.context = context;
    	this.coll = coll;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The returned values 0 and 1 must stay below getViewTypeCount(), which is 2, or the list's
     * recycling breaks.
     */
    public int getItemViewType(int position) {
        ChatMsgItem entity = coll.get(position);
        if (entity.isComMeg())

            return IMsgViewType.IMVT_COM_MSG;
        else
            return IMsgViewType.IMVT_TO_MSG;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ChatMsgItem msg = coll.get(position);
        boolean isComMsg = msg.isComMeg();
        // A new row is built only when there is nothing to recycle, and the layout is chosen by
        // message direction. Because view types are declared, a recycled row already has the right
        // layout.
        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(
                        R.layout.module_csa_chatting_item_left, null);
                
            } else {
                convertView = mInflater.inflate(
                        R.layout.module_csa_chatting_item_right, null);
            }
            
            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.csa_time);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.csa_name);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.csa_content);
            //解析超链接
            viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance()); 
            viewHolder.isComMsg = isComMsg;
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.csa_user);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The avatar load is requested again on every bind, and the callback writes into the
        // ImageView this row holds when the request is made.
        if (isComMsg) {
        	loadImage(iconUrl, viewHolder.avatar);
        	viewHolder.tvUserName.setText(msg.getName() + ":");
        }
        
        if (!isComMsg) {
        	// The progress bar and failure icon exist only in the outgoing layout, so they are
        	// looked up here on each bind instead of when the holder is created.
        	viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
        	viewHolder.failImage = (ImageView) convertView.findViewById(R.id.failimage);
        	
        	// A status of -1 shows the failure icon, 0 shows the progress bar, and 1 hides both.
        	// Any other value leaves whatever visibility the recycled row last had.
        	if (msg.getStatus() == -1) {
        		viewHolder.progressbar.setVisibility(View.GONE);
        		viewHolder.failImage.setVisibility(View.VISIBLE);
        	}
        	else if (msg.getStatus() == 0) {
        		viewHolder.progressbar.setVisibility(View.VISIBLE);
        		viewHolder.failImage.setVisibility(View.GONE);
        	}
        	else if (msg.getStatus() == 1) {
        		viewHolder.progressbar.setVisibility(View.GONE);
        		viewHolder.failImage.setVisibility(View.GONE);
        	}
        	// Outgoing rows get a fixed label for the user's own messages instead of a name.
        	viewHolder.tvUserName.setText("我：");
        }
        
        // addTime must match the pattern yyyy-MM-dd HH:mm. getCompareDateStr then turns the parsed
        // time in milliseconds into the text shown.
        Date date = DateTimeUtil.stringToDate(msg.getAddTime(), "yyyy-MM-dd HH:mm");
        viewHolder.tvSendTime.setText(DateTimeUtil.getCompareDateStr(date.getTime()));
        viewHolder.tvContent.setText(msg.getMsgStr());
        return convertView;
    }

    static class ViewHolder { 
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public ImageView avatar;
        public boolean isComMsg = true;
        public ProgressBar progressbar;
        public ImageView failImage;
    }
    
    /**
     * The callback shows the loaded bitmap, or the loading placeholder when the bitmap comes back
     * null.
     */
    private void loadImage(String iconUrl, final ImageView image) {
		asyncImageLoader.loadDrawable(iconUrl, false,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						if (bitmap != null) {
							image.setImageBitmap(bitmap);
						} else {
							image.setImageResource(R.drawable.framework_img_loading_90_90);
						}
					}
				});
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
}
