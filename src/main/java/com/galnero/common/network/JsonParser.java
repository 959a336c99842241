/*
 * Base for JSON parsers: subclasses implement parser(JSONObject), and parser(String) builds a
 * JSONObject from the text and calls it, printing and swallowing any parse or subclass exception.
 * Two static helpers check keys in an object.
 */
package com.galnero.common.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {
    public abstract void parser(JSONObject json)throws Exception;
    public void parser(String str){
        try {
            JSONObject json=new JSONObject(str);
            parser(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the key maps to a JSONObject whose text is not empty and not "null".
     * A missing key or a non-object value gives true, so {"a":"x"} gives true and {"a":{}} gives
     * false.
     */
    public static final boolean isEmpty(JSONObject jsonObject, String key) {
        boolean isEmpty = true;
        try {
            final JSONObject object = jsonObject.optJSONObject(key);
            if (object != null) {
                String value = object.toString().trim();
                isEmpty = TextUtils.isEmpty(value);
                if (!isEmpty) {
                    isEmpty = "null".equalsIgnoreCase(value);
                }
            }
        } catch (Exception e) {
            isEmpty = true;
            e.printStackTrace();
        }
        return isEmpty;
    }


    /**
     * json中可能存在多个相同含义但key不相同的key，通过此方法返回其中第一个存在的key，都不存在时返回null。
     */
    public static final String findKey(final JSONObject jsonObject, final String... keys) {
        // Keys are tried in the given order. has() also counts a key whose value is JSON null, and
        // an empty key list returns null.
        for(String key: keys) {
            if(jsonObject.has(key)) {
                return key;
            }
        }
        return null;
    }
}
