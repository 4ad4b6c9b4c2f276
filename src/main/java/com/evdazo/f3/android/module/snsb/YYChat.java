/*
 * A serializable data holder for one circle message, as the lists and feed pass it around. The
 * string fields start as empty strings and the numbers as zero, so a fresh instance can be shown
 * without null checks. Only setNew_UName turns a null argument into "", while the other setters
 * store what they are given.
 */
package com.evdazo.f3.android.module.snsb;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 圈子里的一条消息：话题 (parentId 0) 或评论 (parentId = 话题的 id)。
 * <p>
 * A new YYChat has id 0, which the lists take as the "more comments" row. postTime is in seconds.
 * commentList (feed rows only) starts with the chat itself, then its comments.
 */
public class YYChat implements Serializable {

	/**
	 * Fixed so that the serialized form changes only with incompatible field changes, not with
	 * every recompilation.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int ownerId;
	private String ownerName = "";
	private String ownerAvatar = "";
	private String new_UName = "";
	private String new_UAvatar = "";
	private String content = "";
	private int parentId;
	private long postTime;
	private String imgUrl = "";
	private String voiceUrl = "";
	private int videoTimeLength;
	private int cmtCount;
	private int cID;
	/**
	 * Unlike the string fields, this starts as null and stays null until set, so code reading a
	 * non-feed message must expect null.
	 */
	private LinkedList<YYChat> commentList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public String getNew_UName() {
		return new_UName;
	}

	public void setNew_UName(String new_UName) {
		// A null argument becomes "", so getNew_UName never returns null after this setter.
		this.new_UName = new_UName == null ? "" : new_UName;
	}

	public String getNew_UAvatar() {
		return new_UAvatar;
	}

	public void setNew_UAvatar(String new_UAvatar) {
		this.new_UAvatar = new_UAvatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getVideoTimeLength() {
		return videoTimeLength;
	}

	public void setVideoTimeLength(int videoTimeLength) {
		this.videoTimeLength = videoTimeLength;
	}

	public int getCmtCount() {
		return cmtCount;
	}

	public void setCmtCount(int cmtCount) {
		this.cmtCount = cmtCount;
	}

	public int getCID() {
		return cID;
	}

	public void setCID(int cID) {
		this.cID = cID;
	}

	public LinkedList<YYChat> getCommentList() {
		return commentList;
	}

	public void setCommentList(LinkedList<YYChat> commentList) {
		this.commentList = commentList;
	}
}
