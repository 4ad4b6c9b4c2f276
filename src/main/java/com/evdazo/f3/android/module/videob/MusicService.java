/*
 * Plays a list of music tracks in a started Service, controlled by intents that the static helpers
 * at the end build and that onStartCommand dispatches by the ACTION_NAME extra. The player, track
 * list, current index and star_id are static, so screens read them through static getters while
 * the service runs. Each track is prepared and started on a worker thread in the synchronized
 * playMusicUri. Completion and error callbacks advance the index cyclically and start the next
 * track. The main-thread Handler runs the change listener, shows failure toasts and runs the
 * delayed plays queued by next and previous.
 */
package com.evdazo.f3.android.module.videob;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MusicService extends Service {

	/**
	 * Static so the static getters and seekTo can reach it; null until the first track is prepared
	 * and again after stop.
	 */
	private static MediaPlayer player;
	public static final String ACTION_NAME = "action_type";
	public static final int ACTION_INVALID = 0;//无法运行
	public static final int ACTION_PLAY = 1;//播放音频
	public static final int ACTION_PAUSE = 2;//暂停播放
	public static final int ACTION_STOP = 3;//停止播放
	public static final int ACTION_NEXT = 4;//下一首
	public static final int ACTION_UP = 5;//上一首
	public static final int ACTION_GO_PLAY = 6;//继续播放
	public static final int ACTION_DATA_CHANGE = 7;//列表数据改变
	public static final String ACTION_MUSIC_SWITCH = "action_music_switch";
	
	private static ArrayList<Music> list = new ArrayList<Music>();
	
	/**
	 * Index into list of the current track; it wraps at both ends.
	 */
	private static int which;
	/**
	 * Identifies the list that list holds; startPlay compares it with the incoming value to tell a
	 * new request from a repeat.
	 */
	private static int star_id;
	private PowerManager.WakeLock mWakeLock;
	
	private static MusicChangeListener musicChangeListener;
	
	private static final int PLAY_MUSIC = 0;
	private static final int PLAY_MUSIC_CHANGE = 1;
	private static final int PLAY_MUSIC_FAIL = 2;
	private Toast toast;
	/**
	 * Created during service construction, so its messages run on the main thread even when posted
	 * from worker threads.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case PLAY_MUSIC:
				// PLAY_MUSIC is the delayed message from next and previous; playback is moved off
				// the main thread because prepare blocks.
				new Thread(){
					@Override
					public void run() {
						playMusicUri();
					}
				}.start();
				break;
			case PLAY_MUSIC_CHANGE:
				if(musicChangeListener != null)
					musicChangeListener.onMusicChange();
				break;
			case PLAY_MUSIC_FAIL:
				toast.setText("播放失败，请检查你的网络");
				toast.show();
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		player = null;
		// -1 and -100 match no real request, so the first startPlay always loads and plays.
		which = -1 ;
		star_id = -100;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer");
		mWakeLock.setReferenceCounted(false);
		// One Toast is reused through setText, so repeated failures replace its text instead of
		// stacking toasts.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// An intent without extras or without ACTION_NAME returns the default start mode, not
		// START_STICKY.
		if(intent == null)
		{
			return super.onStartCommand(intent, flags, startId);		
		}
		
		Bundle bundle = intent.getExtras();
		
		if(bundle == null)
		{
			return super.onStartCommand(intent, flags, startId);	
		}
		
		if (bundle != null && bundle.containsKey(ACTION_NAME))
		{
			// An unknown action value matches no case and leaves playback unchanged.
			switch (bundle.getInt(ACTION_NAME, ACTION_INVALID))
			{
				case ACTION_PLAY:
					startPlay(bundle);
					break;
				case ACTION_PAUSE:
					pauseMusicPlay();
					break;
				case ACTION_STOP:
					stopMusicPlay();
					break;
				case ACTION_NEXT:
					playNextMusic();
					break;
				case ACTION_UP:
					playUpMusic();
					break;
				case ACTION_GO_PLAY:
					playGo();
					break;
				case ACTION_DATA_CHANGE:
					// Swaps the list without touching which or the player, so the index may then
					// point into the new list.
					list = (ArrayList<Music>) bundle.get("music_list");
					break;
			}
		} else
			return super.onStartCommand(intent, flags, startId);

		// START_STICKY: the system may restart the service with a null intent;
		// the null check above handles that case.
		return START_STICKY;
	}
	
	private void playGo()
	{
		// Resumes after pause; it does nothing before a track has been prepared.
		if(player != null)
			player.start();
	}
	
	private void playUpMusic()
	{
		if(list != null)
		{
			which --;
			if(which<0)
			{
				// Wraps to the end: with 5 tracks, index 0 becomes 4.
				which = list.size()-1;
			}
			if(player != null && player.isPlaying())
				player.stop();
			handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
			// Dropping a pending play before posting a new one 1000 ms later means rapid presses
			// play only the last track chosen, while the listener is told at once.
			handler.removeMessages(PLAY_MUSIC);
			handler.sendEmptyMessageDelayed(PLAY_MUSIC, 1000);
		}
	}
	
	private void playNextMusic()
	{
		if(list != null)
		{
			which ++;
			// Wraps to the start: with 5 tracks, index 4 becomes 0.
			if(which >= list.size())
				which = 0;
			 
			if(player != null && player.isPlaying())
				player.stop();
			handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
			handler.removeMessages(PLAY_MUSIC);
			handler.sendEmptyMessageDelayed(PLAY_MUSIC, 1000);
			
		}
	}

	private void stopMusicPlay() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// Releasing the wake lock before stopSelf lets the device sleep once playback stops.
		mWakeLock.release();
		stopSelf();
	}

	private void pauseMusicPlay() {
		if (player != null) {
			player.pause();
		}
	}

	private void startPlay(Bundle bundle) {
		//这里要判断一下是不是同一首歌
		if(star_id != bundle.getInt("star_id") || which != bundle.getInt("which_music") || player == null)
		{
			list = (ArrayList<Music>) bundle.get("music_list");
			which = bundle.getInt("which_music");
			star_id = bundle.getInt("star_id");
			handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
			new Thread(){
				@Override
				public void run() {
					playMusicUri();
					
				}
			}.start();
		}
	}
	
	// Synchronized: the threads started for quick play requests or a track's completion take
	// turns, each releasing the player the one before it started.
	private synchronized void playMusicUri()
	{
		// The "com.android.music.musicservicecommand" broadcast with command "pause" asks the
		// platform music player to pause before this service starts sound.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		sendBroadcast(intent);
		String url;
		if(list == null || list.size() == 0)
			return ;
		// For star_id -12 the track is read from the cache file named from the hashCode of its URL
		// under Constants.TT_MUSIC.
		if(star_id == -12)
		{
			// 播放本地缓存的音乐文件
			url = Constants.TT_MUSIC + list.get(which).getMurl().hashCode()+".mp3";
			File file = new File(url);
			if(!file.exists())//文件被删了
			{
				// A deleted cache file skips ahead; playNextMusic schedules the next track 1000 ms
				// later.
				playNextMusic();
				return ;
			}
		}
		else
			url = list.get(which).getMurl();
		Uri uri = Uri.parse(url);
		final int mid = list.get(which).getMid();
		// The play count is reported on its own thread and its result is ignored, so a network
		// failure never blocks playback.
		new Thread(){
			@Override
			public void run() {
				try {
					//播放了歌曲以后， 自动统计一下歌曲播放数量，无需管返回结果成功不成功，因为这个不影响主功能
					new ServerAPI(MusicService.this).getMusicCount(mid);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
		if (uri != null)
		{
			try
			{
				// Each track gets a new MediaPlayer; the previous one is reset and released first,
				// which the synchronized method keeps ordered across threads.
				if(player != null)
				{
					player.reset();
					player.release();
					player = null;
				}
				if (player == null)
				{
					player = new android.media.MediaPlayer();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Advances the same way as playNextMusic, but with no 1000 ms delay.
							if(list != null)
							{
								which ++;
								if(which >= list.size())
									which = 0;
								handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
								new Thread(){
									@Override
									public void run() {
										playMusicUri();
									}
								}.start();
							}
						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							if(list != null)
							{
								which ++;
								if(which >= list.size())
									which = 0;
								handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
								new Thread(){
									@Override
									public void run() {
										playMusicUri();
									}
								}.start();
								// Returning true marks the error handled, so MediaPlayer does not
								// also call the completion listener; false, when list is null,
								// lets it.
								return true;
							}
							return false;
						}
					});
				}
				// prepare blocks until the source is ready, which is why this method runs on
				// worker threads.
				player.setDataSource(this, uri);
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			} catch (SecurityException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			}
			// Acquired for every track played, even when that track failed to start; not reference
			// counted, so one release on stop lets the device sleep again.
			mWakeLock.acquire();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static boolean isPlay()
	{
		boolean playing = false;
		if(player == null)
			return playing;
		try{
			// Exceptions from a player in an invalid state are swallowed and reported as not
			// playing.
			playing = player.isLooping() ||player.isPlaying();
		}catch(Exception e){
			
		}
		return playing;
	}
	
	public static int getWhichMusic()
	{
		return which;
	}
	
	public static int getStarID()
	{
		return star_id;
	}
	
	public static ArrayList<Music> getMusicList()
	{
		return list;
	}
	
	public static void setWhichMusic(int num)
	{
		which = num;
	}
	
	public static void setStarID(int num)
	{
		star_id = num;
	}
	
	public static int getCurrentPosition()
	{
		int n = 0;
		if(player == null)
			return n;
		try{
			 n = player.getCurrentPosition();
		}catch(Exception e){
		}
		return n;
	}
	
	public static int getDuration()
	{
		int n = 0;
		if(player == null)
			return n;
		try{
			n = player.getDuration();
		}catch(Exception e){
			
		}
		return n;
	}
	
	public static void seekTo(int time)
	{
		// Starts playback after seeking even when paused, and requires a player to exist.
		player.pause();
		player.seekTo(time);
		player.start();
	}
	
	public static void setMusicChange(MusicChangeListener listener)
	{
		// Only one listener is kept; a new call replaces the previous one, and it is invoked on
		// the main thread through the Handler.
		musicChangeListener = listener;
	}
	
	interface MusicChangeListener
	{
		public void onMusicChange();
	}
	
	
	//方法
	public static void playMusic(Context context,ArrayList<Music> list,int which,int star_id)
	{
		// The extra keys match what startPlay reads; the list goes in as a Serializable extra.
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra("music_list", list);
		intent.putExtra("which_music", which);
		intent.putExtra(ACTION_NAME, ACTION_PLAY);
		intent.putExtra("star_id", star_id);
		context.startService(intent);
	}
	public static void pauseMusic(Context context)
	{
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_PAUSE);
		context.startService(intent);
	}
	public static void stopMusic(Context context)
	{
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_STOP);
		context.startService(intent);
	}
	public static void playUp(Context context)
	{
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_UP);
		context.startService(intent);
	}
	public static void playNext(Context context)
	{
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_NEXT);
		context.startService(intent);
	}
	public static void goPlay(Context context)
	{
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_GO_PLAY);
		context.startService(intent);
	}
	public static void musicDataChange(Context context,ArrayList<Music> music_list)
	{
		Intent intent = new Intent(context,MusicService.class);
		intent.putExtra("music_list", music_list);
		intent.putExtra(ACTION_NAME, ACTION_DATA_CHANGE);
		context.startService(intent);
	}
}
