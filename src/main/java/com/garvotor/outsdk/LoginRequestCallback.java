/*
 * Turns a login answer into a LoginCallback call. Null gives the fixed network error message, JSON
 * with errno 0 gives success carrying the whole answer, other JSON gives errmsg, and a body that
 * is not JSON is passed on as the error.
 */
package com.garvotor.outsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登录应答，通知 LoginCallback
 */
public final class LoginRequestCallback {
    final LoginTask loginTask;
    final LoginCallback callback;

    public LoginRequestCallback(LoginTask loginTask, LoginCallback callback) {
        this.loginTask = loginTask;
        this.callback = callback;
    }

    /**
     * @param answer 登录应答，无应答时为null
     */
    public final void onResult(String answer) {
        Logger.log();
        if (answer == null) {
            callback.onError("网络错误");
            return;
        }

        try {
            JSONObject json = new JSONObject(answer);
            // A missing errno reads as -1, so such an answer is treated as a failure.
            if (json.optInt("errno", -1) == 0) {
                callback.onSuccess(answer);
            } else {
                callback.onError(json.optString("errmsg"));
            }
        } catch (JSONException e) {
            callback.onError(answer);
        }
    }
}
