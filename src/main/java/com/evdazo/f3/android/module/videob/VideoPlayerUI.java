/*
 * Plays a video from a URL given in the launching intent, under a top and bottom control overlay
 * for seeking, jumping to the start or end, pausing and setting the music-stream volume. onCreate
 * finds the views, starts playback, wires the controls and then shows the overlay. Showing the
 * overlay starts a one-second Timer whose task reads the playback position on a background thread
 * and posts UPDATE_PROGRESS to the handler, which redraws the seek bar and time. After
 * menu_dissmiss_time a MENU_HIDE message hides the overlay and stops that timer, so progress
 * refreshes only while the overlay is shown. The fields play_progress and isFromUserSeek carry the
 * position between the timer task, the seek bar listener and the handler.
 */
package com.evdazo.f3.android.module.videob;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoPlayerUI extends Activity {

	private VideoView video;

	/**
	 * Shared position: the playback position read by the timer task while playing, or the dragged
	 * target while the user seeks, which onStopTrackingTouch passes to seekTo.
	 */
	private int play_progress = 0;

	private Button btn_pause, btn_back;

	private TextView tv_progress, tv_alltime, tv_video_error;

	private SeekBar seekBar_progress, seekBar_voice;

	private View menu_top, menu_bottom;

	private AudioManager audio_manager;

	private Button btn_tostart, btn_toend;
	
	private PreferencesManager manager;

	private String path_video;
	
	private int vid;

	private LinearLayout l_buffing;

	/**
	 * Filled from the default display in init; setVideoScale sizes the video from them, and
	 * onTouchEvent uses screenHeight as the bottom edge of the tap area.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;

	private Timer timer;
	/**
	 * Delay in milliseconds before MENU_HIDE hides the overlay; touching either seek bar cancels
	 * it, and letting go starts it again.
	 */
	private int menu_dissmiss_time = 6000;
	private final int MENU_HIDE = 0;
	private final int UPDATE_PROGRESS = 1;

	/**
	 * True while a drag on the progress bar is under way; it stops the timer task and the handler
	 * from overwriting the dragged target with the live position.
	 */
	private boolean isFromUserSeek;
	/**
	 * Set once the play-count request succeeds, which stops the timer task from sending it again.
	 */
	private boolean playFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.module_videob_play);
		manager = new PreferencesManager(getApplicationContext());
		// The order matters: init finds the views every later step uses, and getPath must set the
		// path before playVideo opens it.
		init();
		getPath();
		playVideo();
		menuTop();
		menuBottom();
		showMenu();
		// Music from MusicService is paused so it does not play over the video.
		if(MusicService.isPlay()){
			MusicService.pauseMusic(this);
		}
	}

	private void init() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		video = (VideoView) findViewById(R.id.module_video_play_video);
		tv_video_error=(TextView) findViewById(R.id.module_video_play_open_error);
		l_buffing = (LinearLayout) findViewById(R.id.module_video_play_buffing);
		menu_top = findViewById(R.id.module_video_play_menu_top);
		menu_bottom = findViewById(R.id.module_video_play_menu_bottom);

		btn_back = (Button) findViewById(R.id.play_video_progess_goback);
		tv_progress = (TextView) findViewById(R.id.play_video_progess_playtime);
		seekBar_progress = (SeekBar) findViewById(R.id.play_video_progess_seekbar);
		tv_alltime = (TextView) findViewById(R.id.play_video_progess_alltime);
		btn_tostart = (Button) findViewById(R.id.play_video_play_start);
		btn_pause = (Button) findViewById(R.id.play_video_play_pause);
		btn_toend = (Button) findViewById(R.id.play_video_play_end);
		seekBar_voice = (SeekBar) findViewById(R.id.play_video_play_voice);

		audio_manager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);// 获取音频管理
		Drawable drawable = getResources().getDrawable(
				R.drawable.module_videob_progress_full_bg);
		// Each bar is made as wide as its background drawable plus 20 pixels.
		seekBar_progress.getLayoutParams().width = drawable
				.getIntrinsicWidth() + 20;
		Drawable drawable_volume = getResources().getDrawable(
				R.drawable.module_videob_volume_bar_bg);
		seekBar_voice.getLayoutParams().width = drawable_volume
				.getIntrinsicWidth() + 20;

		
	}

	

	private void getPath() {
		path_video = getIntent().getStringExtra("play_url");
		// Defaults to 0 when the intent has no "vid" extra; it is sent as videoid in the
		// play-count request.
		vid=getIntent().getIntExtra("vid", 0);
		Log.i("info", "video_path " + " " + path_video);
	}

	private void playVideo() {
		video.setVideoPath(path_video);
		video.start();
		// Whenever the video view reports a size change, the video is fitted to the screen again.
		video.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

			@Override
			public void doMyThings() {
				setVideoScale(SCREEN_DEFAULT);
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("info", "onPrepared");
				l_buffing.setVisibility(View.GONE);
				// The seek bar's maximum becomes the duration, so bar progress and playback
				// position share one scale.
				seekBar_progress.setMax(video.getDuration());
				tv_alltime.setText(video.getTime(video.getDuration()));
				tv_progress.setText(video.getTime(video.getCurrentPosition()));
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// Shows the error text and stops playback; returning false reports the error as
				// not handled.
				l_buffing.setVisibility(View.GONE);
				tv_video_error.setVisibility(View.VISIBLE);
				video.stopPlayback();
				return false;
			}
		});
		video.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Only buffering start and end are acted on, toggling the buffering indicator;
				// other info codes are ignored.
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					l_buffing.setVisibility(View.VISIBLE);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					l_buffing.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	private void setVideoScale(int flag) {
		switch (flag) {
		case SCREEN_FULL:
			Log.i("info", "screenWidth: " + screenWidth + " screenHeight: "
					+ screenHeight);
			video.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = video.getVideoWidth();
			int videoHeight = video.getVideoHeight();
			int mWidth = screenWidth +25;
			int mHeight = screenHeight;
			// fit the video into the screen while keeping its aspect ratio
			if (videoWidth > 0 && videoHeight > 0) {
				// Compares the two aspect ratios by cross-multiplying and shrinks the side that
				// overflows. On an 800x480 screen the box is 825x480; a 1280x720 video gives
				// 614400 > 594000, so the height becomes 825*720/1280 = 464 in integer division.
				// If either video dimension is 0, the full box is used.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			video.setVideoScale(mWidth, mHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	private void menuTop() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Dragging only records the target; the actual seek happens once the finger is lifted.
		seekBar_progress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Clears the drag flag, restarts the auto-hide delay, seeks to the
						// recorded target and resumes playback if it was paused.
						isFromUserSeek = false;
						handler.sendEmptyMessageDelayed(MENU_HIDE,
								menu_dissmiss_time);
						video.seekTo(play_progress);
						if (!video.isPlaying()) {
							video.start();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						handler.removeMessages(MENU_HIDE);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						isFromUserSeek = fromUser;
						// A duration of -1 is treated as not yet known, and a drag is then not
						// recorded.
						if (fromUser && video.getDuration() != -1) {
							play_progress = progress;
						}
					}
				});
	}

	private void menuBottom() {
		// 播放开始
		btn_tostart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Seeks to the beginning and resumes playback if it was paused.
				video.seekTo(0);
				if (!video.isPlaying()) {
					video.start();
				}
			}
		});
		// 播放结束
		btn_toend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipped while the duration is -1; otherwise the bar and play_progress are both
				// moved to the end so they match the seek.
				if (video.getDuration() != -1) {
					video.seekTo(video.getDuration());
					seekBar_progress.setProgress(seekBar_progress.getMax());
					play_progress = seekBar_progress.getMax();
				}
			}
		});
		// 播放暂停开始
		btn_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles playback and swaps the button's artwork: the play artwork while paused,
				// the other one while playing.
				if (video.isPlaying()) {
					video.pause();
					btn_pause
							.setBackgroundResource(R.drawable.module_videob_play_button);
				} else {
					video.start();
					btn_pause
							.setBackgroundResource(R.drawable.module_videob_parse);
				}
			}
		});
		// 音量控制
		seekBar_voice.setMax(audio_manager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// The volume bar spans 0 to the music stream's maximum and starts at the current level;
		// only moves made by the user are written back, with flag 0 so no system volume panel
		// appears.
		seekBar_voice.setProgress(audio_manager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekBar_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.sendEmptyMessageDelayed(MENU_HIDE, menu_dissmiss_time);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeMessages(MENU_HIDE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC,
							progress, 0);
				}
			}
		});

	}
	

	/**
	 * Runs on the main thread, so every view change requested by the timer task happens here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MENU_HIDE:
				dissmissMenu();
				break;
			case UPDATE_PROGRESS:
				// While the user drags, the thumb stays where the finger put it.
				if (!isFromUserSeek) {
					seekBar_progress.setProgress(play_progress);
				}
				// Buffered amount as a position: a 200000 duration at 45 percent gives 90000.
				int bufferedPosition = video.getDuration() * video
						.getBufferPercentage() / 100;
				seekBar_progress.setSecondaryProgress(bufferedPosition);
				tv_progress
						.setText(video.getTime(video.getCurrentPosition()));
				break;
			}
		}
	};

	/**
	 * The server response sets playFlag only when "result" is true; a null reply, a false result
	 * or any exception leaves it unset, so the next timer tick sends the request again.
	 */
	protected void sendRequestToPlusOne() {
		try{
			JSONObject request = new JSONObject();
			request.put("ECID", "602935");
			request.put("Msisdn",manager.getUserId("9999"));
			request.put("IMEI", Constants.imei);
			request.put("videoid", vid);
			request.put("optype", 1);
			JSONObject results = new Response().execute(Constants.INTERFACE_VIDEOB_ADD_PLAYNUM, request);
			if(results!=null){
				LogUtil.d("ii", "返回数据："+results.toString());
				if(results.getBoolean("result")){
					LogUtil.d("ii", "添加成功");
					playFlag = true;
				}else{
					LogUtil.d("ii", "添加失败");
				}
			}else{
				LogUtil.d("ii", "添加失败");
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	class UpdateProgress extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread; the position is read and the play count posted
			// here (network stays off the main thread), and all view updates are handed to the
			// handler on the main thread. While the user drags, play_progress keeps the dragged
			// target for onStopTrackingTouch.
			if (!isFromUserSeek) {
				play_progress = video.getCurrentPosition();
				if(play_progress>0&&!playFlag){
					sendRequestToPlusOne();
				}
			}
			handler.sendEmptyMessage(UPDATE_PROGRESS);
		}
	}

	private void showMenu() {
		// Picks the pause button artwork from the current play state, because the overlay may
		// reappear after the state changed.
		if (video.isPlaying()) {
			btn_pause.setBackgroundResource(R.drawable.module_videob_parse);
		} else {
			btn_pause.setBackgroundResource(R.drawable.module_videob_play_button);
		}
		menu_top.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.top_in));
		menu_bottom.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bottom_in));
		menu_top.setVisibility(View.VISIBLE);
		menu_bottom.setVisibility(View.VISIBLE);

		int duration = video.getDuration();
		// The seek bar is synced only when the duration is known, i.e. not -1.
		if (duration != -1) {
			seekBar_progress.setMax(duration);
			seekBar_progress
					.setProgress(video.getCurrentPosition());
		}
		handler.sendEmptyMessageDelayed(MENU_HIDE, menu_dissmiss_time);
		// Any running timer is cancelled first so that only one progress task ever posts updates.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The first tick runs at once, then one follows every 1000 ms.
		timer.schedule(new UpdateProgress(), 0, 1000);
	}

	private void dissmissMenu() {
		Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.top_out);
		// The views are set to GONE only when the top slide-out ends, so both menus stay visible
		// while they animate.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menu_top.setVisibility(View.GONE);
				menu_bottom.setVisibility(View.GONE);
			}
		});
		menu_top.startAnimation(animation);
		menu_bottom.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bottom_out));
		// A pending auto-hide is dropped so a manual hide is not followed by a second one, and the
		// progress timer stops.
		handler.removeMessages(MENU_HIDE);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On release, a hidden overlay is shown; a visible one hides only when the tap lands
		// between the two menus, so taps on the controls leave it up.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (menu_top.getVisibility() == View.GONE) {
				showMenu();
			} else {
				if (event.getY() > menu_top.getHeight()
						&& event.getY() < screenHeight
								- menu_bottom.getHeight()) {
					dissmissMenu();
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Stops the progress timer a shown menu left running, then releases the player when the
		// activity goes away.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		video.stopPlayback();
		super.onDestroy();
	}

}
