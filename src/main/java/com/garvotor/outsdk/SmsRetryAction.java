/*
 * Action callback that, when run, calls RegisterSMS.retrySend with its held view, the same call
 * SmsResendAction makes.
 */
package com.garvotor.outsdk;

import com.garvotor.outsdk.register.view.RegisterSMS;

/**
 * 短信发送重试Action
 */
public final class SmsRetryAction implements ActionCallback {
    final RegisterSMS smsView;

    public SmsRetryAction(RegisterSMS smsView) {
        this.smsView = smsView;
    }

    @Override
    public final void run() {
        RegisterSMS.retrySend(smsView);
    }
}
