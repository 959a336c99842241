/*
 * A lazily created singleton that turns a Chinese string into its full pinyin by handing it to
 * PinyinHelper.getFullPinYin.
 */
package com.galnero.common.utils;

import com.zalrelin.methods.pinyin.PinyinHelper;

/**
 * 汉字转拼音
 */
public class CharacterParser {

	private static CharacterParser instance;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 返回整句的拼音，如"深圳" -> "shenzhen"
	 */
	public String getSelling(String chs) {
		return PinyinHelper.getFullPinYin(chs);
	}
}
