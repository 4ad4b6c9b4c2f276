/*
 * Value object for one song. Every field is set once through the constructor, and there are no
 * setters, so an instance does not change while it is passed between components. Only some fields
 * have getters: time and type are stored and serialized, but they have no accessor here.
 */
package com.evdazo.f3.android.module.videob;

import java.io.Serializable;

/**
 * 歌曲：music_fav 表的一行，也是 MusicService 的播放列表项（放在 Intent 里传递，所以可序列化）
 */
public class Music implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
	 * class. Changing it makes previously serialized Music objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int sid;			//歌手id
	private int mid;			//歌曲id
	private String mname;		//歌曲名
	private String actor;		//歌手名
	private int count;			//热度（播放次数）
	private String murl;		//歌曲播放地址
	private String mlrc;		//歌词地址
	private String img01;
	private String img02;
	private String img03;
	private long time;			//加入时间
	private int down_status;	//下载状态
	/**
	 * These values follow the type column of music_fav, whose DEFAULT 0 matches none of them.
	 */
	private int type;			//1：收藏,2：下载,3：我的JOY歌曲库

	public Music(int sid, int mid, String mname, String actor, int count, String murl, String mlrc,
			String img01, String img02, String img03, long time, int down_status, int type) {
		this.sid = sid;
		this.mid = mid;
		this.mname = mname;
		this.actor = actor;
		this.count = count;
		this.murl = murl;
		this.mlrc = mlrc;
		this.img01 = img01;
		this.img02 = img02;
		this.img03 = img03;
		this.time = time;
		this.down_status = down_status;
		this.type = type;
	}

	public int getSid() {
		return sid;
	}

	public int getMid() {
		return mid;
	}

	public String getMname() {
		return mname;
	}

	public String getActor() {
		return actor;
	}

	public int getCount() {
		return count;
	}

	public String getMurl() {
		return murl;
	}

	public String getMlrc() {
		return mlrc;
	}

	public String getImg01() {
		return img01;
	}

	public String getImg02() {
		return img02;
	}

	public String getImg03() {
		return img03;
	}

	public int getDown_status() {
		return down_status;
	}
}
