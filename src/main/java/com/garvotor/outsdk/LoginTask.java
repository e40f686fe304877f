/*
 * Sends two login-related requests. startAuthorize builds an OAuth2 authorize URL from intent
 * extras and hands it to AuthorizeTask, while login signs a parameter map with md5 and posts it
 * through HttpPostTask. Credentials and tokens come from the setters and must be set before login,
 * which reads the fields at call time. The login type is static, so setLoginType affects every
 * instance. Each authorize call also bumps counters in the shared StateParamStore for login type
 * and network type.
 */
package com.garvotor.outsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public final class LoginTask {
    /**
     * Static, defaulting to "2"; startAuthorize reads it both for the request parameter and for
     * the recorded counter.
     */
    private static String oauth2LoginType = "2";
    LoginHelper loginHelper;
    private Context context;
    private Intent intent;
    private boolean keepAlive = false;
    private String password;

    private String scToken;

    private String ucToken;
    private String username;

    public LoginTask(Context context, Intent intent) {
        this.intent = intent;
        this.context = context;
        // A null intent selects helper "default"; otherwise the insdk_version extra is passed as
        // is, possibly null.
        loginHelper = LoginHelperFactory.create(this.context, this.intent == null ? "default" : this.intent
            .getStringExtra("insdk_version"));
    }

    public static void setLoginType(String loginType) {
        LoginTask.oauth2LoginType = loginType;
    }

    private void startAuthorize(LoginCallback callback) {
        Logger.log();

        String appKey = this.intent == null ? "default" : this.intent.getStringExtra("app_key");
        String version = this.intent == null ? "default" : this.intent.getStringExtra("insdk_version");
        String channel = this.intent == null ? "default" : this.intent.getStringExtra("app_channel");
        // Each extra falls back to "default" only when the intent itself is null; a missing extra
        // stays null.
        String imei = (this.intent == null ? "default" : this.intent.getStringExtra("app_imei"));

        // Values are concatenated without URL encoding. version must be non-null because concat
        // throws on null, and imei must be non-null because md5 calls getBytes on it.
        StringBuilder sb = new StringBuilder(
                "https://openapi.vendor.example/oauth2/authorize.json?client_id=" + appKey).append("&response_type=code")
            .append("&redirect_uri=oob").append("&state=test_state111").append("&scope=basic")
            .append("&version=" + "Qhopensdk-".concat(version)).append("&mid=" + AppUtils.md5(imei))
            .append("&DChannel=" + channel).append("&display=mobile.cli_v1");

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("authorize", "sdk_by_cookie"));
        paramList.add(new BasicNameValuePair("oauth2_login_type", LoginTask.oauth2LoginType));

        // 记录登录类型状态
        StateParamStore loginTypeStore = StateParamStore.getInstance();
        String loginType = LoginTask.oauth2LoginType;
        // Login types "1" to "4" map to their own counter keys; any other value records nothing.
        if ("1".equals(loginType)) {
            loginTypeStore.addStateParam("122-");
        } else if ("2".equals(loginType)) {
            loginTypeStore.addStateParam("123-");
        } else if ("3".equals(loginType)) {
            loginTypeStore.addStateParam("124-");
        } else if ("4".equals(loginType)) {
            loginTypeStore.addStateParam("125-");
        }

        // 记录网络类型状态
        StateParamStore networkStore = StateParamStore.getInstance();
        // Values 1, 2 and 3 get their own keys; -1 and any unlisted value fall to "95-".
        int networkType = AppUtils.getNetworkType(context);
        if (1 == networkType) {
            networkStore.addStateParam("90-");
        } else if (3 == networkType) {
            networkStore.addStateParam("92-");
        } else if (2 == networkType) {
            networkStore.addStateParam("91-");
        } else if (5 == networkType) {
            networkStore.addStateParam("94-");
        } else if (4 == networkType) {
            networkStore.addStateParam("93-");
        } else {
            networkStore.addStateParam("95-");
        }

        // The counters recorded above stay in memory until StateParamStore.saveStates is called.
        new AuthorizeTask(this).execute(sb.toString(), paramList, callback);
    }

    /**
     * 设置保持登录状态
     */
    public final void enableKeepAlive() {
        // Once set, the flag cannot be cleared.
        this.keepAlive = true;
    }

    /**
     * 授权
     *
     * @param callback
     */
    public final void authorize(LoginCallback callback) {
        startAuthorize(callback);
    }

    /**
     * 登录
     *
     * @param callback
     */
    public final void login(LoginCallback callback) {
        LoginRequestCallback requestCallback = new LoginRequestCallback(this, callback);

        Logger.log();
        String version = intent == null ? "default" : intent.getStringExtra("insdk_version");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "UserIntf.login");
        params.put("username", username);
        params.put("password", this.password);
        params.put("des", "0");
        params.put("debug", "1");
        if (this.keepAlive) {
            params.put("is_keep_alive", "1");
        }

        // 设置sc和uc的值
        if (!TextUtils.isEmpty(this.scToken) && !TextUtils.isEmpty(this.ucToken)) {
            params.put("sc", this.scToken);
            params.put("uc", this.ucToken);
        }

        params.put("v", "Qhopensdk-".concat(version));
        params.put("from", "open_ms");
        params.put("format", "json");

        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
            params.entrySet());
        // The signature depends on the order ParamComparator produces, not on HashMap order.
        Collections.sort(entries, new ParamComparator(this));

        // 计算sig
        String signSource = "";
        for (int i = 0; i < entries.size(); i++) {
            // Pairs are joined as key=value with no separator between them.
            signSource += entries.get(i).getKey() + "=" + entries.get(i).getValue();
        }

        // The salt is appended after the last pair before hashing; sig is uppercase hex.
        String sign = AppUtils.md5(signSource + "<sign-salt>");

        StringBuilder query = new StringBuilder();
        Iterator<String> keyIterator = params.keySet().iterator();

        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Of the keys put above, only "sc" starts with "sc", so exactly that key is skipped
            // here and appended below through URLEncoder instead of UrlParamEncoder.
            if (!key.startsWith("sc")) {
                // Query order follows HashMap iteration, which may differ from the signing order.
                query.append("&" + key + "=" + UrlParamEncoder.encode(params.get(key)));
            }
        }

        // 增加sc的编码操作
        String scString = params.get("sc");
        if (scString != null) {
            try {
                scString = URLEncoder.encode(scString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            query.append("&sc=" + scString);
        }

        // Every pair was prefixed with "&"; this removes the first one.
        query.delete(0, 1);

        // sig goes last and is not itself part of the signed string.
        query.append("&sig=" + sign);
        new HttpPostTask(this).execute("https://login.vendor.example/intf.php?" + query, requestCallback);
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setUcToken(String ucToken) {
        this.ucToken = ucToken;
    }

    public final void setScToken(String scToken) {
        this.scToken = scToken;
    }
}
