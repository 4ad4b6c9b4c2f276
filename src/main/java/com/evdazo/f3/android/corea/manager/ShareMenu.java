/*
 * Builds the share text for one item and lets the user pick a target from a dialog. showShareMenu
 * fills two parallel lists, target codes and their labels, in the same order, so the clicked
 * position selects the code passed to share. share then rebuilds the text and hands it to SMS,
 * ShareActivity or WeChat.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evdazo.f3.android.corea.ui.ShareActivity;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.share.weixin.WeiXinManager;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享菜单：把一条内容 (消息、商品...) 分享到短信、新浪微博、腾讯微博或微信。
 * <p>
 * The share text is "【typeLabel】title summary content" (empty parts left out). SMS is always
 * offered; Sina and Tencent Weibo only when their client key is set in ClientConfig (they open
 * ShareActivity to edit and send); WeChat only when WEIXIN_APP_ID is set and the summary is a link.
 */
public class ShareMenu {

	private static final int WAY_SMS = 0;
	private static final int WAY_SINA_WEIBO = 1;
	private static final int WAY_TENCENT_WEIBO = 2;
	private static final int WAY_WEIXIN_FRIEND = 3;
	private static final int WAY_WEIXIN_CIRCLE = 4;

	private Activity activity;
	private String title;
	private String id;
	private String summary;
	private String content;
	/** 分享内容的类别，如 "消息"、"商品" */
	private String typeLabel;
	private int type;

	public ShareMenu(Activity activity, String title, String id, String summary, String content,
			String typeLabel, int type) {
		this.activity = activity;
		this.title = title;
		this.id = id;
		this.summary = summary;
		this.content = content;
		this.typeLabel = typeLabel;
		this.type = type;
	}

	/** 分享的文字 */
	public String getShareText() {
		// Example: typeLabel "消息", title "A", an empty summary and content "B" give "【消息】A B".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(typeLabel)) {
			sb.append("【").append(typeLabel).append("】");
		}
		for (String part : new String[] { title, summary, content }) {
			if (!TextUtils.isEmpty(part)) {
				// Parts are separated by a space, except right after a closing 】, whether it comes
				// from the label or from the end of a previous part.
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '】') {
					sb.append(' ');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/** 显示分享方式的选择框 */
	public void showShareMenu() {
		final List<Integer> ways = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		// SMS is always listed first, so the dialog is never empty.
		ways.add(WAY_SMS);
		names.add("短信");
		if (!TextUtils.isEmpty(ClientConfig.SINA_WEIBO_KEY)) {
			ways.add(WAY_SINA_WEIBO);
			names.add("新浪微博");
		}
		// The default key "0" counts as unset, as does an empty key.
		if (!TextUtils.isEmpty(ClientConfig.TENCENT_WEIBO_CONSUME_KEY)
				&& !"0".equals(ClientConfig.TENCENT_WEIBO_CONSUME_KEY)) {
			ways.add(WAY_TENCENT_WEIBO);
			names.add("腾讯微博");
		}
		// Both WeChat entries need a link, so they appear only when the summary is a URL.
		if (!TextUtils.isEmpty(ClientConfig.WEIXIN_APP_ID) && getLink() != null) {
			ways.add(WAY_WEIXIN_FRIEND);
			names.add("微信好友");
			ways.add(WAY_WEIXIN_CIRCLE);
			names.add("微信朋友圈");
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position among the visible entries; the parallel list maps
						// it back to a target code.
						share(ways.get(which));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void share(int way) {
		String text = getShareText();
		switch (way) {
		case WAY_SMS:
			SmsUtil.openSmsEdit(activity, text);
			break;
		case WAY_SINA_WEIBO:
			ShareActivity.goShareAcitivity(text, activity, null);
			break;
		case WAY_TENCENT_WEIBO:
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("share_text", text);
			intent.putExtra("imageUrl", "");
			intent.putExtra("share_way", ShareActivity.SHARE_TO_TENCENT_WEIBO);
			activity.startActivity(intent);
			break;
		case WAY_WEIXIN_FRIEND:
		case WAY_WEIXIN_CIRCLE:
			// The app icon is the thumbnail. The last argument picks the destination: 0 for a
			// friend, 1 for the moments feed.
			new WeiXinManager(activity).share2Weixin(activity, title, text, getLink(),
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon),
					WeiXinManager.ShareType.LINK, way == WAY_WEIXIN_FRIEND ? 0 : 1);
			break;
		default:
			break;
		}
	}

	/** 摘要为网址时即分享的链接，否则为 null */
	private String getLink() {
		return summary != null && summary.startsWith("http") ? summary : null;
	}
}
