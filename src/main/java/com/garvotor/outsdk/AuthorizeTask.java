/*
 * Sends an authorization POST off the main thread and reports the outcome to a LoginCallback on
 * the main thread. It goes through the owning LoginTask's LoginHelper, so the session cookie saved
 * by an earlier login is sent with it.
 */
package com.garvotor.outsdk;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台发送授权请求，在主线程把授权码或错误交给 LoginCallback
 */
public final class AuthorizeTask extends AsyncTask<Object, Void, String> {
    final LoginTask loginTask;
    private LoginCallback callback;

    public AuthorizeTask(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final String doInBackground(Object... params) {
        // The params must be the URL, the form pair list and the callback, in that order. The
        // callback is kept here because onPostExecute needs it.
        callback = (LoginCallback) params[2];
        return loginTask.loginHelper.post((String) params[0], (List<BasicNameValuePair>) params[1]);
    }

    @Override
    protected final void onPostExecute(String answer) {
        Logger.log();
        if (answer == null) {
            callback.onError("网络错误");
            return;
        }

        try {
            JSONObject json = new JSONObject(answer);
            String code = json.optString("code");
            // A non-empty code is a success. Otherwise error_description, or error when that is
            // missing, becomes the message, and a body that is not JSON is passed on unchanged.
            if (code.length() != 0) {
                callback.onSuccess(code);
            } else {
                callback.onError(json.optString("error_description", json.optString("error")));
            }
        } catch (JSONException e) {
            callback.onError(answer);
        }
    }
}
