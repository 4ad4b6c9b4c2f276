package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.evdazo.f3.ec602935.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：a face travels in the text as "[/fac=name]" (the form TTMsgManager.formatSubject knows)
 * and is shown as its picture.
 */
public class FaceUtil {

	/** The faces the input panel offers, by name. */
	public static final String[] FACE_NAMES = { "smile", "laugh", "sad", "angry", "surprise",
			"shy", "good", "bye" };
	/**
	 * FACE_RES[i] is the picture of FACE_NAMES[i]: both arrays must keep the same length and
	 * order.
	 */
	public static final int[] FACE_RES = { R.drawable.module_snsb_face_smile,
			R.drawable.module_snsb_face_laugh, R.drawable.module_snsb_face_sad,
			R.drawable.module_snsb_face_angry, R.drawable.module_snsb_face_surprise,
			R.drawable.module_snsb_face_shy, R.drawable.module_snsb_face_good,
			R.drawable.module_snsb_face_bye };

	/**
	 * Group 1 is the name. \w* also matches "[/fac=]", whose empty name matches no face and so
	 * stays text.
	 */
	private static final Pattern FACE = Pattern.compile("\\[/fac=(\\w*)\\]");

	private final Context context;

	public FaceUtil(Context context) {
		this.context = context;
	}

	/** The code of face i, e.g. "[/fac=smile]". */
	public static String getFaceCode(int i) {
		return "[/fac=" + FACE_NAMES[i] + "]";
	}

	/** Puts the picture over each known face code of the text; unknown codes stay text. */
	public void changeStr2Face(SpannableString text) {
		// The face is 20 dp square; e.g. density 1.5 gives 30 px.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			for (int i = 0; i < FACE_NAMES.length; i++) {
				if (FACE_NAMES[i].equals(m.group(1))) {
					Drawable face = context.getResources().getDrawable(FACE_RES[i]);
					// A Drawable starts with empty bounds, so without this the span would draw
					// nothing.
					face.setBounds(0, 0, size, size);
					text.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// A name matches at most one entry.
					break;
				}
			}
		}
	}
}
