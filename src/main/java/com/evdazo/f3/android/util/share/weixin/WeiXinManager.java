/*
 * Shares a web link to WeChat. The constructor registers the app ID with the WeChat API.
 * share2Weixin checks that WeChat is installed, then builds a webpage message with a title, a
 * description and an optional thumbnail. It sends that message to a friend or to moments,
 * depending on scene. A calling context that implements WeiXinShareCallBack hears onSuccess once
 * WeChat has accepted the request.
 */
package com.evdazo.f3.android.util.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.ec602935.android.R;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：把链接分享给微信好友或朋友圈。The app is registered with WeChat under
 * ClientConfig.WEIXIN_APP_ID.
 */
public class WeiXinManager {

	/** 分享的内容类型 */
	public enum ShareType {
		/** 网页链接：标题、描述、缩略图和网址 */
		LINK
	}

	/** 分享成功的回调 */
	public interface WeiXinShareCallBack {
		public void onSuccess();
	}

	/** 缩略图边长，微信要求缩略图小于32K */
	private static final int THUMB_SIZE = 100;

	private IWXAPI api;

	public WeiXinManager(Context context) {
		api = WXAPIFactory.createWXAPI(context, ClientConfig.WEIXIN_APP_ID, true);
		api.registerApp(ClientConfig.WEIXIN_APP_ID);
	}

	/**
	 * 分享到微信。
	 * 
	 * @param context 发起分享的界面；它实现WeiXinShareCallBack时，请求交给微信后回调onSuccess
	 * @param scene 0：微信好友，1：朋友圈
	 */
	public void share2Weixin(Context context, String title, String text,
			String url, Bitmap thumb, ShareType type, int scene) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.share_weixin_not_installed,
					Toast.LENGTH_SHORT).show();
			return;
		}

		WXMediaMessage msg;
		// LINK is the only type and default builds the same webpage message, so msg is always
		// assigned.
		switch (type) {
		case LINK:
		default:
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			msg = new WXMediaMessage(webpage);
			break;
		}
		msg.title = title;
		msg.description = text;
		if (thumb != null) {
			msg.thumbData = toThumbData(thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request a different transaction label.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// WeChat's own answer comes to a callback activity this app does not have, so handing the
		// request over is what counts as success here.
		if (api.sendReq(req) && context instanceof WeiXinShareCallBack) {
			((WeiXinShareCallBack) context).onSuccess();
		}
	}

	private static byte[] toThumbData(Bitmap bitmap) {
		// Scaling to 100×100 ignores the aspect ratio, e.g. a 400×200 image is squeezed into a
		// square. PNG at 100 keeps the result lossless.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		// createScaledBitmap can return the source itself when it already has the target size, so
		// only a new copy is recycled and the caller's bitmap stays usable.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return out.toByteArray();
	}
}
