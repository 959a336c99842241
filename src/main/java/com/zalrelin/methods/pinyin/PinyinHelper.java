/*
 * Turns Chinese text into pinyin, as either full syllables or one letter per syllable. Both public
 * methods first look for a fixed entry in the static list of polyphonic city names, matched by
 * prefix. They fall back to HanziToPinyin tokens only when no entry matches and the JVM lists a
 * Chinese collator locale. When neither path applies, the input comes back unchanged.
 */
package com.zalrelin.methods.pinyin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * <p/>
 * 通过HanziToPinyin将中文转换为对应拼音
 */

public class PinyinHelper {
    /**
     * 多音字城市名的固定拼音
     */
    private static ArrayList<CityPinyin> cityPinyinList = new ArrayList<CityPinyin>();

    static {
        // The list is filled in this order and findCityIndex returns the first prefix match, so
        // order decides ties; none of these five names is a prefix of another.
        CityPinyin changsha = new CityPinyin("长沙", "changsha", "cs");
        CityPinyin xiamen = new CityPinyin("厦门", "xiamen", "xm");
        CityPinyin chongqing = new CityPinyin("重庆", "chongqing", "cq");
        CityPinyin chaoyang = new CityPinyin("朝阳", "chaoyang", "cy");
        CityPinyin leshan = new CityPinyin("乐山", "leshan", "ls");

        cityPinyinList.add(changsha);
        cityPinyinList.add(xiamen);
        cityPinyinList.add(chongqing);
        cityPinyinList.add(chaoyang);
        cityPinyinList.add(leshan);
    }

    /**
     * 返回对应拼音 "ASCII字符不变,汉字变成拼音"
     */
    public static String getFullPinYin(String string) {
        int position = findCityIndex(string);
        // A match replaces the whole input, so "长沙路" yields "changsha" and anything after the city
        // name is dropped.
        if (position >= 0) {
            string = cityPinyinList.get(position).fullPinyin;
        } else {
            if (Arrays.asList(Collator.getAvailableLocales()).contains(
                    Locale.CHINESE)) {// 检查是否支持中文
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
                        string);
                // A null or empty token list leaves the input as it was.
                if (tokens != null && tokens.size() != 0) {
                    StringBuffer sb = new StringBuffer();
                    for (HanziToPinyin.Token token : tokens) {
                        // Pinyin tokens contribute their target and all others their source, so
                        // non-pinyin text passes through before the whole result is lowercased.
                        if (token.type == HanziToPinyin.Token.PINYIN) {
                            sb.append(token.target);
                        } else {
                            sb.append(token.source);
                        }
                    }
                    string = sb.toString().toLowerCase();
                }
            }
        }
        return string;
    }

    /**
     * 返回对应拼音 "ASCII字符变为#,汉字变成第一个拼音字母"
     */
    public static String getFirstPinYin(String string) {
        int position = findCityIndex(string);
        if (position >= 0) {
            string = cityPinyinList.get(position).fristPinyin;
        } else {
            if (Arrays.asList(Collator.getAvailableLocales()).contains(
                    Locale.CHINESE)) {// 检查是否支持中文
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
                        string);
                if (tokens != null && tokens.size() != 0) {
                    StringBuffer sb = new StringBuffer();
                    for (HanziToPinyin.Token token : tokens) {
                        if (token.type == HanziToPinyin.Token.PINYIN) {
                            // Each pinyin token adds its first letter and each other token adds
                            // one "#", e.g. tokens [pinyin "bei", other "A", pinyin "jing"] give
                            // "b#j".
                            sb.append(token.target.charAt(0));
                        } else {
                            sb.append("#");
                        }
                    }
                    string = sb.toString().toLowerCase();
                }
            }
        }
        return string;
    }

    private static int findCityIndex(String name) {
        for (int i = 0; i < cityPinyinList.size(); i++) {
            CityPinyin cityPinyin = cityPinyinList.get(i);
            // startsWith throws NullPointerException on a null name, so both public methods fail
            // on null input.
            if (name.startsWith(cityPinyin.cityName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds one fixed city reading: the name matched as a prefix, the full pinyin, and the
     * initials returned by getFirstPinYin.
     */
    private static class CityPinyin {
        private String cityName;
        private String fullPinyin;
        private String fristPinyin;

        public CityPinyin(String name, String fullpy, String firstpy) {
            this.cityName = name;
            this.fullPinyin = fullpy;
            this.fristPinyin = firstpy;
        }
    }
}
