package com.garvotor.outsdk;

/**
 * 登录、授权结果回调
 */
public interface LoginCallback {
    /**
     * @param result 服务器的应答（授权时为授权码）
     */
    void onSuccess(String result);

    /**
     * @param errorMessage 出错信息
     */
    void onError(String errorMessage);
}
