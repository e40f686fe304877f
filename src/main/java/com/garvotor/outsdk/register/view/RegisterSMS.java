/*
 * Shows the registration SMS text in a padded vertical layout. It keeps the destination number and
 * the text so that retrySend can send the same message again through the default SmsManager.
 * handleStateCode adds a state code to the shared StateParamStore.
 */
package com.garvotor.outsdk.register.view;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvotor.outsdk.AppUtils;
import com.garvotor.outsdk.Logger;
import com.garvotor.outsdk.StateParamStore;

/**
 * 短信注册界面：向用户显示注册短信的内容
 */
public final class RegisterSMS extends LinearLayout {
    private final String number;
    private final String smsText;

    public RegisterSMS(Context context, String number, String smsText) {
        super(context);
        this.number = number;
        this.smsText = smsText;

        setOrientation(LinearLayout.VERTICAL);
        // The 10 dp is converted for the screen density; AppUtilsTest expects 15 px on hdpi.
        int padding = AppUtils.dipToPx(context, 10);
        setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(context);
        textView.setText(smsText);
        addView(textView);
    }

    /**
     * 重新发送注册短信
     */
    public static void retrySend(RegisterSMS view) {
        Logger.log();
        // No sent or delivery intents are passed, so the result of the send is not reported back.
        SmsManager.getDefault().sendTextMessage(view.number, null, view.smsText, null, null);
    }

    /**
     * 记录状态码
     */
    public static void handleStateCode(RegisterSMS view, String stateCode) {
        Logger.log();
        StateParamStore.getInstance().addStateParam(stateCode);
    }
}
