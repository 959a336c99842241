/*
 * Splits a string into tokens in input order, transliterating each Han character through one
 * shared ICU Transliterator. get is synchronized, and so is the lazy getInstance, so all calls use
 * that transliterator one at a time.
 */
package com.zalrelin.methods.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 汉字转拼音：每个汉字一个PINYIN token（target为大写拼音），连续的其它字符合成一个LATIN/UNKNOWN token。
 * 拼音由系统ICU的"Han-Latin; Latin-ASCII"转换得到。
 */
public class HanziToPinyin {

    private static HanziToPinyin instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** 原文 */
        public String source;
        /** 拼音（PINYIN）或原文 */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public synchronized ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // A null input gives an empty list, and so does an empty string.
        if (input == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        int otherType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // This checks single chars, so a Han character outside the Basic Multilingual Plane
            // arrives as two surrogates. Neither is HAN and both are at or above 256, so they end
            // up in an UNKNOWN token.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                addOther(tokens, other, otherType);
                // trim drops any spaces the transform leaves around the single character.
                String pinyin = transliterator.transliterate(String.valueOf(c)).trim();
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin.toUpperCase(Locale.US)));
            } else {
                // Codes below 256 cover ASCII and Latin-1. Example: AB中1é€ gives LATIN AB, PINYIN
                // 中, LATIN 1é and UNKNOWN €.
                int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
                if (other.length() > 0 && type != otherType) {
                    addOther(tokens, other, otherType);
                }
                otherType = type;
                other.append(c);
            }
        }
        // Flushes the text still pending at the end of the input.
        addOther(tokens, other, otherType);
        return tokens;
    }

    private static void addOther(ArrayList<Token> tokens, StringBuilder sb, int type) {
        if (sb.length() > 0) {
            tokens.add(new Token(type, sb.toString(), sb.toString()));
            sb.setLength(0);
        }
    }
}
