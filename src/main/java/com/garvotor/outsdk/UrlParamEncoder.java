/*
 * URL-encodes a value as UTF-8 form data, so "a b/c" becomes a+b%2Fc. If encoding fails, the value
 * is returned unchanged.
 */
package com.garvotor.outsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 参数值的URL编码
 */
public final class UrlParamEncoder {
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }
}
