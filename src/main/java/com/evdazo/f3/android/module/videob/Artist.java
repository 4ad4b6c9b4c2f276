/*
 * Immutable holder for one singer record: the constructor sets all five values and the getters
 * only read them back, so changing a singer means building a new object.
 */
package com.evdazo.f3.android.module.videob;

/**
 * 歌手：music_star_title 表的一行，服务端 toplist / hotlist / starlist 的一项
 */
public class Artist {

	private String starname;	//歌手名
	/**
	 * Kept as an int to match the INTEGER starid column of music_star_title.
	 */
	private int starid;			//歌手id
	private String img01;
	private String img02;
	private String img03;

	public Artist(String starname, int starid, String img01, String img02, String img03) {
		this.starname = starname;
		this.starid = starid;
		this.img01 = img01;
		this.img02 = img02;
		this.img03 = img03;
	}

	public String getStarname() {
		return starname;
	}

	public int getStarid() {
		return starid;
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
}
