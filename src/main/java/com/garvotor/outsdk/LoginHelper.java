/*
 * Sends synchronous form POSTs and carries a session cookie from one answer to the next request.
 * post sends the encoded form, reads the whole body as UTF-8 and keeps the name=value part of any
 * cookies the answer sets, then sends them on later calls. That is how an authorization after
 * login is tied to the login session. Any IOException yields null.
 */
package com.garvotor.outsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 与登录、授权服务器通信：POST 请求，保存登录应答的会话cookie并在之后的请求中带上
 */
public final class LoginHelper {
    private final String version;
    private String cookie;

    LoginHelper(String version) {
        this.version = version;
    }

    /**
     * POST 请求
     *
     * @param urlString 请求地址
     * @param params 表单参数，可为null
     * @return 应答内容，失败时为null
     */
    public final synchronized String post(String urlString, List<BasicNameValuePair> params) {
        Logger.log();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each give up after 15 seconds with an IOException, which ends
            // in null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "outsdk/" + version);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // post is synchronized, so the cookie one call saves is in place before the next call
            // reads it.
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }

            // Values are URL-encoded first, so an empty value stays empty and appendParam drops
            // that pair, as AppUtilsTest shows. Null params give an empty body.
            StringBuffer form = new StringBuffer();
            if (params != null) {
                for (BasicNameValuePair pair : params) {
                    AppUtils.appendParam(form, pair.getName(), UrlParamEncoder.encode(pair.getValue()));
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // An HTTP error status makes getInputStream throw, so those answers also come back as
            // null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();

            // 保存会话cookie
            StringBuilder sb = new StringBuilder();
            // Only the text before the first semicolon of each Set-Cookie is kept, and the parts
            // are joined by "; ". For example, Q=abc; path=/ becomes Q=abc.
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String setCookie : header.getValue()) {
                        if (sb.length() != 0) {
                            sb.append("; ");
                        }
                        sb.append(setCookie.split(";")[0]);
                    }
                }
            }
            // An answer with no Set-Cookie keeps the earlier cookie rather than clearing it.
            if (sb.length() != 0) {
                cookie = sb.toString();
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
