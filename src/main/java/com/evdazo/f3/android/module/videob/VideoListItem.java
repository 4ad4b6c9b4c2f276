/*
 * Mutable bean for one video entry, filled either all at once through the full constructor or
 * field by field through setters after the no-argument constructor. Most values are held as
 * strings, including size, play count and the start, end and add times, so numeric or date
 * handling falls to callers. Only the id and the duration are ints. xpvid has no getter or setter
 * and can be set only through the constructor.
 */
package com.evdazo.f3.android.module.videob;

/**
 * 视频列表项：服务端 GetVideoList 的一条视频，也是 video_list_table_&lt;moduleType&gt; 的一行
 */
public class VideoListItem
{
	// 视频ID
	private int vId;
	// 视频简介
	private String description;
	// 视频大小
	private String size;
	// 视频缩略图地址
	private String thumbNail;
	// 视频标题
	private String title;
	// 视频点播地址
	private String vodUrl;
	// 视频时长（秒）
	private int duration;
	// 视频开始时间
	private String startTime;
	// 视频结束时间
	private String endTime;
	// 视频内ID（服务端不下发，解析时填 "0"）
	private String xpvid;
	// 视频添加时间，yyyy-MM-dd HH:mm:ss
	private String addTime;
	// 播放次数
	private String playcount;

	/**
	 * Leaves the ints at 0 and the strings at null until setters run, so readers must allow for
	 * null text fields.
	 */
	public VideoListItem()
	{
	}

	public VideoListItem(int vId, String description, String size,
			String thumbNail, String title, String vodUrl, int duration,
			String startTime, String endTime, String xpvid, String addTime,
			String playcount)
	{
		this.vId = vId;
		this.description = description;
		this.size = size;
		this.thumbNail = thumbNail;
		this.title = title;
		this.vodUrl = vodUrl;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.xpvid = xpvid;
		this.addTime = addTime;
		this.playcount = playcount;
	}

	public int getvId()
	{
		return vId;
	}

	public void setvId(int vId)
	{
		this.vId = vId;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getThumbNail()
	{
		return thumbNail;
	}

	public void setThumbNail(String thumbNail)
	{
		this.thumbNail = thumbNail;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getVodUrl()
	{
		return vodUrl;
	}

	public void setVodUrl(String vodUrl)
	{
		this.vodUrl = vodUrl;
	}

	/**
	 * VideoView.getTime expects milliseconds, so multiply a duration from here by 1000 first. For
	 * example, 90 becomes 90000, which shows as 01:30.
	 */
	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	/**
	 * DateTimeUtil.stringToDate with the pattern "yyyy-MM-dd HH:mm:ss" turns this text into a
	 * Date, or returns null when the text does not match.
	 */
	public String getAddTime()
	{
		return addTime;
	}

	public void setAddTime(String addTime)
	{
		this.addTime = addTime;
	}

	/** 播放次数（callers spell the getter this way） */
	public String getPalycount()
	{
		return playcount;
	}

	/**
	 * The setter is spelled setPlaycount and the getter getPalycount, but both use the same
	 * playcount field.
	 */
	public void setPlaycount(String playcount)
	{
		this.playcount = playcount;
	}
}
