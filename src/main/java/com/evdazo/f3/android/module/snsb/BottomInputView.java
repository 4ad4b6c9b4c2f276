package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evdazo.f3.ec602935.android.R;

import java.io.File;

/**
 * 圈子输入栏：text with faces, a picture button, send, and push-to-talk.
 * <p>
 * The voice button toggles between the text field and the "按住说话" button. Holding that button
 * records an AMR clip into the voice folder (onRecordStart), the action view shows while recording.
 * Letting go ends the clip (onRecordEnd with its length). A clip still running after 50 s turns the
 * auto-send flag on and is reported to onRecordTimeCount, whose owner counts the last 10 s down and
 * ends it with setAutoSendSuccess(true); letting go after that starts nothing new.
 */
public class BottomInputView extends LinearLayout {

	public interface OnRecordOverListener {
		void onRecordStart();

		/** The clip has run 50 s; it will be ended in 10 s. */
		void onRecordTimeCount(String filePath);

		/** @param millis how long the clip is */
		void onRecordEnd(String filePath, long millis);
	}

	/** Told when a recording starts, so playing voice can be stopped. */
	public interface CallBack {
		void callBack();
	}

	/** A clip is reported to onRecordTimeCount after this long. */
	private static final long TIME_COUNT_AFTER = 50 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private EditText etInput;
	private Button btnSay;
	private View btnVoice, btnInsertPic, btnSubmit, btnInsertFaceIcon, scrollTabLayout;
	private View btnAction;
	private String voiceFolder = "";
	private OnRecordOverListener recordListener;
	private CallBack callBack;

	private MediaRecorder recorder;
	private String filePath;
	private long startTime;
	private volatile boolean autoSendMsgFlag = false;
	private boolean autoSendSuccess = false;

	private final Runnable timeCount = new Runnable() {
		public void run() {
			// Checks recorder so a run after the clip has ended changes nothing.
			if (recorder != null) {
				autoSendMsgFlag = true;
				if (recordListener != null) {
					recordListener.onRecordTimeCount(filePath);
				}
			}
		}
	};

	public BottomInputView(Context context) {
		super(context);
		init(context);
	}

	public BottomInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.module_snsb_bottom_input, this, true);
		etInput = (EditText) findViewById(R.id.et_input);
		btnSay = (Button) findViewById(R.id.btn_say);
		btnVoice = findViewById(R.id.btn_voice);
		btnInsertPic = findViewById(R.id.btn_insert_pic);
		btnSubmit = findViewById(R.id.btn_submit);
		btnInsertFaceIcon = findViewById(R.id.btn_face);
		scrollTabLayout = findViewById(R.id.face_panel);

		// 语音 / 键盘
		btnVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Voice mode is entered when the talk button was hidden before the click.
				boolean voice = btnSay.getVisibility() != View.VISIBLE;
				btnSay.setVisibility(voice ? View.VISIBLE : View.GONE);
				etInput.setVisibility(voice ? View.GONE : View.VISIBLE);
				btnSubmit.setVisibility(voice ? View.GONE : View.VISIBLE);
				((Button) btnVoice).setText(voice ? R.string.module_snsb_keyboard
						: R.string.module_snsb_voice);
				// The face panel is hidden in voice mode and not shown again on returning to the
				// keyboard.
				if (voice) {
					scrollTabLayout.setVisibility(View.GONE);
				}
			}
		});

		btnSay.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord(context);
					break;
				case MotionEvent.ACTION_UP:
					// After the countdown sent the clip, the flag must be cleared here; otherwise
					// the release after the next clip would also skip endRecord and leave that
					// recording running.
					if (autoSendSuccess) {
						// the clip was already ended and sent by the countdown
						autoSendSuccess = false;
						btnSay.setClickable(true);
					} else {
						endRecord(true);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled touch drops the clip and deletes its file.
					autoSendSuccess = false;
					btnSay.setClickable(true);
					endRecord(false);
					break;
				}
				// Consuming ACTION_DOWN is what makes the later UP and CANCEL events reach this
				// listener.
				return true;
			}
		});

		// 表情面板
		final FaceUtil faceUtil = new FaceUtil(context);
		LinearLayout faces = (LinearLayout) findViewById(R.id.face_list);
		// 40 dp in pixels, e.g. 60 at density 1.5, with 7 px padding on each side.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < FaceUtil.FACE_NAMES.length; i++) {
			final int index = i;
			ImageView face = new ImageView(context);
			face.setImageResource(FaceUtil.FACE_RES[i]);
			face.setContentDescription(FaceUtil.FACE_NAMES[i]);
			face.setPadding(size / 8, size / 8, size / 8, size / 8);
			face.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SpannableString code = new SpannableString(FaceUtil.getFaceCode(index));
					faceUtil.changeStr2Face(code);
					// Selection start is -1 when the field has no cursor, so the face then goes to
					// the front.
					int at = Math.max(etInput.getSelectionStart(), 0);
					etInput.getText().insert(at, code);
				}
			});
			faces.addView(face, new LinearLayout.LayoutParams(size, size));
		}
	}

	private void startRecord(Context context) {
		// A second DOWN while a clip is recording is ignored.
		if (recorder != null) {
			return;
		}
		// Called before the mic is opened.
		if (callBack != null) {
			callBack.callBack();
		}
		File folder = new File(voiceFolder);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		filePath = new File(folder, System.currentTimeMillis() + ".amr").getPath();
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(filePath);
			r.prepare();
			r.start();
		} catch (Exception e) {
			// On failure recorder stays null, so the later release finds nothing to end and
			// reports nothing.
			r.release();
			Toast.makeText(context, R.string.module_snsb_record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set only after start() succeeded.
		recorder = r;
		startTime = SystemClock.elapsedRealtime();
		autoSendMsgFlag = false;
		btnSay.setText(R.string.module_snsb_release_to_send);
		if (btnAction != null) {
			btnAction.setVisibility(View.VISIBLE);
		}
		startAnimation();
		// Removed in stopRecorder, so it fires only for a clip still running after 50 s.
		handler.postDelayed(timeCount, TIME_COUNT_AFTER);
		if (recordListener != null) {
			recordListener.onRecordStart();
		}
	}

	/** @param report false drops the clip */
	private void endRecord(boolean report) {
		if (!stopRecorder()) {
			return;
		}
		// elapsedRealtime is unaffected by clock changes; a 3 s hold gives about 3000.
		long millis = SystemClock.elapsedRealtime() - startTime;
		btnSay.setText(R.string.module_snsb_hold_to_talk);
		if (btnAction != null) {
			btnAction.setVisibility(View.GONE);
		}
		stopAnimation();
		if (!report) {
			new File(filePath).delete();
		} else if (recordListener != null) {
			recordListener.onRecordEnd(filePath, millis);
		}
	}

	/** @return false when nothing was recording */
	private boolean stopRecorder() {
		// The timer is removed first so timeCount cannot fire for a stopped clip.
		handler.removeCallbacks(timeCount);
		autoSendMsgFlag = false;
		MediaRecorder r = recorder;
		// Cleared before stop, so the view counts as idle even if stop throws.
		recorder = null;
		if (r == null) {
			return false;
		}
		try {
			r.stop();
		} catch (RuntimeException e) {
			// stopped right after start: the file has no sound
		}
		r.release();
		return true;
	}

	private AnimationDrawable actionAnimation() {
		// Without an action view or an animated img_mic, starting and stopping the animation do
		// nothing.
		View img = btnAction == null ? null : btnAction.findViewById(R.id.img_mic);
		Drawable d = img instanceof ImageView ? ((ImageView) img).getDrawable() : null;
		return d instanceof AnimationDrawable ? (AnimationDrawable) d : null;
	}

	private void startAnimation() {
		AnimationDrawable a = actionAnimation();
		if (a != null) {
			a.start();
		}
	}

	/** Stops the recording animation of the action view. */
	public void stopAnimation() {
		AnimationDrawable a = actionAnimation();
		if (a != null) {
			a.stop();
		}
	}

	/** true: the countdown has ended the clip and sends it; the recorder is stopped now. */
	public void setAutoSendSuccess(boolean success) {
		autoSendSuccess = success;
		if (success) {
			// With the recorder already stopped, the later ACTION_UP only clears the flag, so
			// onRecordEnd is never reported for this clip; the owner sends it.
			stopRecorder();
		}
	}

	/** true while a clip runs past 50 s. */
	public boolean isAutoSendMsgFlag() {
		return autoSendMsgFlag;
	}

	public void setVoiceFolder(String folder) {
		this.voiceFolder = folder;
	}

	/** The view shown while recording (it may hold an animated ImageView img_mic). */
	public void setBtnAction(View view) {
		this.btnAction = view;
	}

	public void setOnRecordListener(OnRecordOverListener listener) {
		this.recordListener = listener;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public View getBtnInsertPic() {
		return btnInsertPic;
	}

	public View getBtnSubmit() {
		return btnSubmit;
	}

	public View getBtnInsertFaceIcon() {
		return btnInsertFaceIcon;
	}

	public EditText getEtInput() {
		return etInput;
	}

	/** 表情面板 */
	public View getScrollTabLayout() {
		return scrollTabLayout;
	}

	public Button getBtnSay() {
		return btnSay;
	}
}
