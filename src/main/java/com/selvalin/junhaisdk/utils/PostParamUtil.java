package com.selvalin.junhaisdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class PostParamUtil {
    /**
     * @return the map as JSON text
     */
    public static String mapJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * @return the map as JSON text, URL-encoded as UTF-8
     */
    public static String mapJsonURLEncodeString(Map<String, Object> map) {
        try {
            // Form encoding turns spaces into "+", and {"a":1} becomes %7B%22a%22%3A1%7D. UTF-8 is
            // always supported, so the catch is not reached.
            return URLEncoder.encode(mapJsonString(map), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
