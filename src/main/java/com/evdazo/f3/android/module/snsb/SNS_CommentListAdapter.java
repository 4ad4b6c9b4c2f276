/*
 * Turns a list of YYChat comments into list rows. An entry whose id is zero or below becomes a
 * single "more comments" row. Any other entry gets either a compact layout or a full layout with a
 * voice-clip play button, plus an avatar, name-prefixed text with emoticons, a relative time and
 * an optional picture. Voice playback goes through one static AsyncPlayer that is shared by every
 * adapter instance. Each tap stops that player and the last animating icon before it toggles the
 * per-adapter playFlag.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.DensityUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SNS_CommentListAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every adapter instance: each play tap leaves its view here, the
	 * only one that can be animating, so that the next tap can stop it.
	 */
	private static List<CustomView> customViews = new ArrayList<CustomView>();
	/**
	 * This player can be replaced through setAmrPlayer, and the replacement then serves every
	 * adapter instance, because the field is static.
	 */
	private static AsyncPlayer amrPlayer = new AsyncPlayer("yy");
	private LayoutInflater mInflater;
	private LinkedList<YYChat> itemList;
	private Context context;
	/**
	 * There is one flag per adapter, not one per row: true means the next tap starts playback. It
	 * turns false on start and back to true on the play-over callback or a second tap. Because of
	 * this, once one row is playing, a tap on any row of this adapter takes the stop branch.
	 */
	private boolean playFlag = true;
	/**
	 * When true, rows use the compact layout, which has no play button and no duration.
	 */
	private boolean isMini;
	/**
	 * Both loaders are reassigned for each row in getView, so these fields hold only the loader
	 * made for the latest row.
	 */
	private AsyncFileLoader asyncFileLoader;
	private SNSAsyncImageLoader asyncLoader;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(512, 512);

	public static List<CustomView> getCustomViews() {
		return customViews;
	}

	public static AsyncPlayer getAmrPlayer() {
		return amrPlayer;
	}

	public static void setAmrPlayer(AsyncPlayer amrPlayer) {
		SNS_CommentListAdapter.amrPlayer = amrPlayer;
	}

	/**
	 * The caller's list is kept by reference, not copied, so later edits to it show up once the
	 * list view refreshes.
	 */
	public SNS_CommentListAdapter(Context context, LinkedList<YYChat> itemList, boolean isMini) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.context = context;
		this.isMini = isMini;
	}

	public LinkedList<YYChat> getItemList() {
		return itemList;
	}

	public void setItemList(LinkedList<YYChat> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever items are inserted or removed ahead of a
		// row.
		return position;
	}

	/**
	 * A new view is inflated on every call and convertView is never reused, so the holder set as
	 * the tag is not read back here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YYChat item = (YYChat) getItem(position);
		if (item.getId() <= 0) {
			convertView = mInflater.inflate(R.layout.module_snsb_comment_list_more, null);
			ViewMoreHolder holder = new ViewMoreHolder();
			holder.moreDesc = (TextView) convertView.findViewById(R.id.tv_more_desc);
			convertView.setTag(holder);
			convertView.findViewById(R.id.frame).setVisibility(View.GONE);
			holder.moreDesc.setText("查看更多评论");
		} else {
			ViewHolder holder = new ViewHolder();
			if (isMini) {
				convertView = mInflater.inflate(R.layout.module_snsb_comment_list_item_mini, null);
			} else {
				convertView = mInflater.inflate(R.layout.module_snsb_comment_list_item, null);
				// The URL is captured here, so the click listener uses the URL of the row that was
				// built, not whatever the button's tag holds later.
				String fileURL = item.getVoiceUrl();
				holder.btnPlay = (RelativeLayout) convertView.findViewById(R.id.btn_play);
				holder.imgPlay = (CustomView) convertView.findViewById(R.id.img_play);
				holder.imgPlay.setBackgroundDrawable(context.getResources().getDrawable(R.anim.anim_voice_play));
				holder.btnPlay.setTag(item.getVoiceUrl());
				holder.btnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The player reads Constants.YY_FILE plus the MD5 of the voice URL, so a
						// given URL always resolves to the same local file.
						String fileName = StringUtil.toMD5(fileURL);
						String filePath = Constants.YY_FILE + fileName;
						AsyncPlayer.PlayOverCallback callback = new AsyncPlayer.PlayOverCallback() {
							@Override
							public void onPlayOver() {
								holder.imgPlay.stopAnimation();
								playFlag = true;
							}
						};

						// Stopping the player and every recorded animation first means that
						// customViews holds only this row's icon after the tap.
						amrPlayer.stop();
						for (int i = 0; i < customViews.size(); i++) {
							customViews.get(i).stopAnimation();
						}
						customViews.clear();
						customViews.add(holder.imgPlay);

						if (playFlag) {
							playFlag = false;
							amrPlayer.play(context, Uri.parse(filePath), false, AudioManager.STREAM_MUSIC, callback);
							holder.imgPlay.startAnimation(context);
						} else {
							holder.imgPlay.stopAnimation();
							playFlag = true;
						}

					}
				});
				// The play button is made visible only when checkFile reports success. Failure
				// does nothing, and a null or empty URL skips the check.
				if (item.getVoiceUrl() != null && !"".equals(item.getVoiceUrl())) {
					asyncFileLoader = new AsyncFileLoader();
					asyncFileLoader.checkFile(holder.btnPlay, fileURL, new AsyncFileLoader.LoadedCallback() {
						@Override
						public void loadSuccess(View view) {
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void loadFailure() {
						}
					});
				}
				holder.playDuration = (TextView) convertView.findViewById(R.id.tv_play_time);
				// The clip length is shown followed by two apostrophes.
				holder.playDuration.setText(item.getVideoTimeLength() + "''");
			}

			holder.icon = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.llPic = (LinearLayout) convertView.findViewById(R.id.ll_img);
			holder.pic = (ImageView) convertView.findViewById(R.id.img_pic);
			convertView.setTag(holder);
			// The first row always hides its avatar and, further down, gets 18sp text instead of
			// 16sp.
			if (position == 0) {
				holder.icon.setVisibility(View.GONE);
			}
			if (item.getNew_UAvatar() != null && !"".equals(item.getNew_UAvatar())) {
				holder.icon.setTag(item.getNew_UAvatar());
				asyncLoader = new SNSAsyncImageLoader(context);
				SNSAsyncImageLoader.ImageCallback callback = new SNSAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(ImageView view, Bitmap bitmap) {
						if (view == null) {
							return;
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else {
							view.setImageResource(R.drawable.module_snsb_default_avatar);
						}
					}
				};
				// When loadData returns a bitmap it is shown at once. Otherwise a loading image
				// stays until the callback sets the bitmap, or the default avatar if the bitmap is
				// null.
				Bitmap bitmap = asyncLoader.loadData(holder.icon, item.getNew_UAvatar(), callback);
				if (bitmap != null) {
					holder.icon.setImageBitmap(bitmap);
				} else {
					holder.icon.setImageResource(R.drawable.framework_img_loading_90_90);
				}
			} else {
				// With no avatar URL, the default avatar is set as the background, not as the
				// image.
				holder.icon.setBackgroundResource(R.drawable.module_snsb_default_avatar);
			}

			// The text is name + ":" + content, and only the name is coloured. For example, name
			// "Ann" and content "hi" give "Ann:hi" with the colour span over indices 0 to 3. An
			// empty name skips the span.
			SpannableString spannableString = new SpannableString(item.getNew_UName() + ":" + item.getContent());
			if (item.getNew_UName().length() > 0) {
				spannableString.setSpan(new ForegroundColorSpan(0xFF7B9AD8), 0, item.getNew_UName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// If emoticon conversion throws, the error is only printed, and the row still shows
			// the name-coloured text.
			try {
				FaceUtil faceUtil = new FaceUtil(context);
				faceUtil.changeStr2Face(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (position == 0) {
				holder.content.setTextSize(18);
			} else {
				holder.content.setTextSize(16);
			}
			holder.content.setText(spannableString);
			// Post time is stored in seconds. The 1000L makes the product a long, because a
			// seconds value such as 1,700,000,000 times 1000 would overflow int.
			holder.time.setText(DateTimeUtil.getCompareDateStr(item.getPostTime() * 1000L));
			if (item.getImgUrl() != null && !"".equals(item.getImgUrl())) {
				holder.llPic.setVisibility(View.VISIBLE);
				holder.pic.setTag(item.getImgUrl());
				// The square size is set before loading, so the placeholder already takes the full
				// picture area.
				setImgWidthHeight(holder.pic);
				Bitmap bitmap = loadImage(item.getImgUrl(), holder.pic);
				if (bitmap != null) {
					setImgWidthHeight(holder.pic);
					holder.pic.setImageBitmap(bitmap);
				} else {
					holder.pic.setImageResource(R.drawable.module_snsb_default_avatar_bg);
				}
				holder.pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the picture URL. Its MD5 plus ".jpg" under
						// TT_DOWNLOAD_ROOT is both the path that is checked and the download
						// target handed to Engine.viewImage.
						String fileName = StringUtil.toMD5((String) v.getTag()) + ".jpg";
						String filePath = Constants.TT_DOWNLOAD_ROOT + fileName;
						// A picture already saved there opens in the local viewer.
						if (new java.io.File(filePath).isFile()) {
							context.startActivity(new Intent(context, YYImageViewUI.class).putExtra("imgUrl", filePath));
						} else {
							Engine.viewImage(context, v.getTag().toString(), filePath);
						}
					}
				});
			} else {
				holder.llPic.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns whatever loadDrawable returns for the caller to show at once. The callback later
	 * sizes the view and sets the bitmap, or falls back to the default background image on null.
	 */
	private Bitmap loadImage(String imgUrl, final ImageView img) {
		return asyncImageLoader.loadDrawable(imgUrl, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					setImgWidthHeight(img);
					img.setImageBitmap(bitmap);
				} else {
					img.setImageResource(R.drawable.module_snsb_default_avatar_bg);
				}
			}
		});
	}

	/**
	 * Width becomes 256dp converted to pixels and height copies it, so the picture is always
	 * square.
	 */
	private void setImgWidthHeight(ImageView imgView) {
		ViewGroup.LayoutParams lp = imgView.getLayoutParams();
		lp.width = DensityUtil.dip2px(context, 256);
		lp.height = lp.width;
		imgView.setLayoutParams(lp);
	}

	/**
	 * imgPlay, btnPlay and playDuration are set only for the full layout and stay null in mini
	 * rows.
	 */
	class ViewHolder {
		ImageView icon;
		CustomView imgPlay;
		TextView content;
		TextView time;
		ImageView pic;
		LinearLayout llPic;
		RelativeLayout btnPlay;
		TextView playDuration;
	}

	class ViewProgressHolder {
		TextView text;
	}

	class ViewMoreHolder {
		TextView moreDesc;
	}
}
