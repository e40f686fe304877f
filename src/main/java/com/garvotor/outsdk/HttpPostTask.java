/*
 * Sends a login POST with an empty form body off the main thread, through the owning LoginTask's
 * LoginHelper. It then passes the raw answer, or null on failure, to a LoginRequestCallback on the
 * main thread.
 */
package com.garvotor.outsdk;

import android.os.AsyncTask;

/**
 * 在后台发送登录请求，在主线程把应答交给 LoginRequestCallback
 */
public final class HttpPostTask extends AsyncTask<Object, Void, String> {
    final LoginTask loginTask;
    private LoginRequestCallback callback;

    public HttpPostTask(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    protected final String doInBackground(Object... params) {
        callback = (LoginRequestCallback) params[1];
        return loginTask.loginHelper.post((String) params[0], null);
    }

    @Override
    protected final void onPostExecute(String answer) {
        callback.onResult(answer);
    }
}
