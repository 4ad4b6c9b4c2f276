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
	 *            false: the first letter of each syllable, e.g. "zs". Latin letters and digits
	 *            are kept (lower case); other characters are dropped.
	 */
	public static String getSpell(String text, boolean fullSpell) {
		if (text == null || text.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String spell;
			if (c < 0x80) {
				spell = Character.isLetterOrDigit(c) ? String.valueOf(c) : "";
			} else {
				spell = toLatin(String.valueOf(c));
			}
			spell = spell.toLowerCase(Locale.US);
			if (spell.length() == 0) {
				continue;
			}
			sb.append(fullSpell ? spell : spell.substring(0, 1));
		}
		return sb.toString();
	}

	private static synchronized String toLatin(String text) {
		try {
			if (transliterator == null) {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			String latin = transliterator.transliterate(text);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < latin.length(); i++) {
				char c = latin.charAt(i);
				if (c < 0x80 && Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
