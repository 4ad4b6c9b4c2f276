package com.evdazo.f3.android.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音 (ICU "Han-Latin")。
 */
public class LetterParser {

	private static Transliterator transliterator;

	/**
	 * @param fullSpell true: the whole spelling without tones, e.g. "张三" gives "zhangsan";
	 *            false: the first letter of each syllable or word, e.g. "zs". Letters and digits
	 *            are kept (lower case); other characters are dropped.
	 */
	public static String getSpell(String text, boolean fullSpell) {
		if (text == null || text.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String word : toLatin(text).split("\\s+")) {
			StringBuilder clean = new StringBuilder();
			for (int i = 0; i < word.length(); i++) {
				char c = word.charAt(i);
				// Latin-ASCII has already removed tone marks; this check drops whatever it could
				// not map.
				if (c < 0x80 && Character.isLetterOrDigit(c)) {
					clean.append(c);
				}
			}
			if (clean.length() == 0) {
				continue;
			}
			String spell = clean.toString().toLowerCase(Locale.US);
			// First-letter mode takes one letter per space-separated word of the transliteration.
			sb.append(fullSpell ? spell : spell.substring(0, 1));
		}
		return sb.toString();
	}

	/**
	 * Synchronized because the one Transliterator is shared across threads. If ICU cannot build
	 * it, the text comes back unchanged and the check above drops Han characters.
	 */
	private static synchronized String toLatin(String text) {
		try {
			if (transliterator == null) {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return transliterator.transliterate(text);
		} catch (Exception e) {
			return text;
		}
	}
}
