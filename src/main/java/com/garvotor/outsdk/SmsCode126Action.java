/*
 * Action callback that, when run, passes state code "126-" and the RegisterSMS view it holds to
 * RegisterSMS.handleStateCode.
 */
package com.garvotor.outsdk;

import com.garvotor.outsdk.register.view.RegisterSMS;

/**
 * 将状态码 126- 交给短信注册界面处理
 */
public final class SmsCode126Action implements ActionCallback {
    final RegisterSMS smsView;

    public SmsCode126Action(RegisterSMS smsView) {
        this.smsView = smsView;
    }

    @Override
    public final void run() {
        RegisterSMS.handleStateCode(smsView, "126-");
    }
}
