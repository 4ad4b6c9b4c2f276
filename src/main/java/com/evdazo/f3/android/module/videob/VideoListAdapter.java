/*
 * Binds a list of VideoListItem rows to list item views and starts VideoPlayerUI when a row or its
 * thumbnail area is tapped. Each view is inflated once and then reused through a ViewHolder kept
 * in the view's tag. Each bind refills the texts, starts an asynchronous thumbnail load and
 * replaces both click listeners so they point at the current position. The list must be supplied
 * through setVideoList before the adapter is shown, since the count and every bind read it.
 */
package com.evdazo.f3.android.module.videob;

import android.content.Context;
import android.content.Intent;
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
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter
{
	private LayoutInflater inflater; // 视图容器
	private Context context;
	protected int video_id;
	/**
	 * One loader per adapter, so the thumbnails of all rows go through the same instance.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(160, 160);
	private List<VideoListItem> videoList;

	/**
	 * 初始化适配器
	 * 
	 * @param context
	 *            上下文
	 */
	public VideoListAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy of it.
	 */
	public void setVideoList(List<VideoListItem> list)
	{
		videoList = list;
	}

	public List<VideoListItem> getVideoList()
	{
		return videoList;
	}

	@Override
	public int getCount()
	{
		return videoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return videoList.get(position);
	}

	/**
	 * The id is the position, so it does not follow an item when the list is reordered or
	 * replaced.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 功能:重写getView方法 返回值:根据Position返回相应的View
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// 初始化ViewHolder类
		ViewHolder holder;

		// A null view means there is nothing to recycle: inflate the row and cache its child views
		// in a holder stored as the tag, which the else branch reads back.
		if (view == null)
		{
			holder = new ViewHolder();

			view = inflater
					.inflate(R.layout.module_videob_list_item, null);
			holder.videoIcon = (ImageView) view.findViewById(R.id.video_jietu);
			holder.videoTitle = (TextView) view.findViewById(R.id.video_name);
			holder.videoAddTime = (TextView) view
					.findViewById(R.id.video_addTime);
			holder.videoDescription = (TextView) view
					.findViewById(R.id.video_description);
			holder.videoDuration = (TextView) view
					.findViewById(R.id.video_duration);
			holder.videoCount = (TextView) view
					.findViewById(R.id.video_playcount);
			holder.playBtn = (RelativeLayout)view.findViewById(R.id.jietu_bg);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		holder.videoTitle.setText(videoList.get(position).getTitle());
		String longAddTime = videoList.get(position).getAddTime();
		String description = videoList.get(position).getDescription();
		holder.videoDescription.setText(description);
		int seconds = videoList.get(position).getDuration();
		// getShowTime keeps only the first 16 characters of the add time.
		String showTime = getShowTime(longAddTime);
		holder.videoAddTime.setText(showTime);
		String time = getTime(seconds); // 将秒数转换成小时：分：秒的格式
		holder.videoDuration.setText(time);
		String palycount = videoList.get(position).getPalycount();
		holder.videoCount.setText(palycount);

		loadImage(videoList.get(position).getThumbNail(), holder.videoIcon);
		// Listeners are set on every bind, not only on inflate, because a recycled view would
		// otherwise open the item it showed before. The thumbnail click and the row click build
		// the same one-item playlist; only the row click also passes the thumbnail as url.
		holder.playBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The shared static path is set before the player starts.
				Constants.VIDEOB_FIRST_PATH = videoList.get(position).getVodUrl();
				Intent intent = new Intent();
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(Constants.VIDEOB_FIRST_PATH);
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playlist);
				intent.putExtra("duration", videoList.get(position).getDuration());
				intent.putExtra("title", videoList.get(position).getTitle());
				intent.putExtra("play_url", videoList.get(position).getVodUrl());
				intent.putExtra("vid", videoList.get(position).getvId());
				intent.setClass(context, VideoPlayerUI.class);
				context.startActivity(intent);
			}
		});
		
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Constants.VIDEOB_FIRST_PATH = videoList.get(position).getVodUrl();
				Intent intent = new Intent();
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(Constants.VIDEOB_FIRST_PATH);
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playlist);
				intent.putExtra("duration", videoList.get(position).getDuration());
				intent.putExtra("title", videoList.get(position).getTitle());
				intent.putExtra("play_url", videoList.get(position).getVodUrl());
				intent.putExtra("vid", videoList.get(position).getvId());
				intent.putExtra("url", videoList.get(position).getThumbNail());
				intent.setClass(context, VideoPlayerUI.class);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Shows the loading drawable until the bitmap arrives, then the callback puts the bitmap into
	 * the ImageView captured from this bind.
	 */
	private void loadImage(String url, final ImageView img)
	{
		asyncImageLoader.loadDrawable(img,
				R.drawable.framework_img_loading_430_330,
				R.drawable.framework_img_loading_430_330, url, true,
				new AsyncImageLoader.ImageCallback()
				{
					public void imageLoaded(Bitmap imageBitmap)
					{
						img.setImageBitmap(imageBitmap);
					}
				});
	}

	/**
	 * Child views of one row, looked up once per inflated view.
	 */
	static class ViewHolder
	{
		ImageView videoIcon;
		TextView videoTitle;
		TextView videoAddTime;
		TextView videoDescription;
		TextView videoDuration;
		TextView videoSize;
		TextView videoCount;
		ImageView deleteBtn;
		ImageView editBtn;
		RelativeLayout playBtn;
	}

	/** 根据传进来的秒数，返回HH:MM:SS的格式 */
	private String getTime(int seconds)
	{
		int h, m, s;
		String time = "";

		// Under an hour the result is MM:SS, so 125 seconds gives 02:05. From an hour up it is
		// HH:MM:SS, so 3725 seconds is 1 h, 2 min and 5 s, giving 01:02:05.
		if (seconds < 3600)
		{
			s = seconds % 60;
			m = seconds / 60;
			time = leftPadding(m) + ":" + leftPadding(s);
		}
		else
		{
			s = seconds % 60;
			m = (seconds / 60) % 60;
			h = (seconds / 60) / 60;
			time = leftPadding(h) + ":" + leftPadding(m) + ":"
					+ leftPadding(s);
		}

		return time;
	}

	/** 分钟，秒不足两位补0 */
	String leftPadding(int number)
	{
		// Only single digits are padded, so 7 becomes 07; values of 10 or more, such as 100 hours,
		// are printed as they are.
		if (number < 10)
			return "0" + String.valueOf(number);
		return String.valueOf(number);
	}

	/** 显示制作视频时的时间 */
	private String getShowTime(String longAddTime)
	{
		// The add time must have at least 16 characters; otherwise substring throws
		// StringIndexOutOfBoundsException and the row cannot be drawn.
		String addTime = longAddTime.substring(0, 16);
		return addTime;
	}
}
