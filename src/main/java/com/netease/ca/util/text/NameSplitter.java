package com.netease.ca.util.text;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Gives a contact name's index letter and pinyin, by which the contact lists are sorted,
 * indexed and searched.
 */
public final class NameSplitter {
	private static final NameSplitter instance = new NameSplitter();
	/**
	 * Configured once and shared by all calls; splitName is synchronized around its use.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private NameSplitter() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Writes ü as v, e.g. 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static NameSplitter getInstance() {
		return instance;
	}

	/**
	 * @return { first letter, pinyin }: the pinyin is the name with each hanzi written as its
	 *         (first) pinyin, in lower case; the first letter is the pinyin's first letter in
	 *         upper case, or "#" when it is not a letter A to Z. Null for an empty name.
	 */
	public synchronized String[] splitName(String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		StringBuilder pinyin = new StringBuilder();
		// Trimmed, so leading spaces do not decide the first letter.
		String text = name.trim();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			if (readings != null && readings.length > 0) {
				// A character with several readings takes only the first.
				pinyin.append(readings[0]);
			} else {
				// Characters with no reading are kept, lower-cased, e.g. "Tom" gives "tom" and
				// first letter "T".
				pinyin.append(Character.toLowerCase(c));
			}
		}
		// Never empty, since blank names returned earlier; e.g. "张三" gives {"Z", "zhangsan"}, "1a"
		// gives {"#", "1a"}.
		char first = Character.toUpperCase(pinyin.charAt(0));
		String firstLetter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
		return new String[] { firstLetter, pinyin.toString() };
	}
}
