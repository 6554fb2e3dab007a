/*
 * Spells a string in pinyin one char at a time with pinyin4j. The format drops tones and writes ü
 * as v, so 绿 becomes "lv".
 */
package com.ixtetra.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to lower-case pinyin without tones; every other character is kept.
 */
public class Cn2Spell {

    public static String getPinYin(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder spell = new StringBuilder();
        // Works on UTF-16 chars, so a character outside the BMP arrives as two surrogates and each
        // is kept unchanged.
        for (char c : chinese.toCharArray()) {
            String[] pinyins = null;
            try {
                // Returns null for a non-Chinese char, which is then appended as it is; for
                // example "A中" gives "Azhong".
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A character with several readings takes its first one.
            spell.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
        }
        return spell.toString();
    }
}
