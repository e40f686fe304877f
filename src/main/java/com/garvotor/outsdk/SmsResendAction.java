/*
 * Action callback that, when run, calls RegisterSMS.retrySend with the RegisterSMS view given at
 * construction.
 */
package com.garvotor.outsdk;

import com.garvotor.outsdk.register.view.RegisterSMS;

/**
 * 短信发送重试Action
 */
public final class SmsResendAction implements ActionCallback {
    final RegisterSMS smsView;

    public SmsResendAction(RegisterSMS smsView) {
        this.smsView = smsView;
    }

    @Override
    public final void run() {
        RegisterSMS.retrySend(smsView);
    }
}
