/*
 * Checks the SMS registration view through its action classes. The resend action must send the
 * view's number and text through the shadowed SmsManager. State-code actions must add counts that
 * a save writes as key-count pairs. setUp first saves pending counts and clears the stored string.
 */
package com.garvotor.outsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;

import com.garvotor.outsdk.register.view.RegisterSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class RegisterSMSTest {
    private Context context;
    private RegisterSMS view;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StateParamStore.getInstance().saveStates(context);
        StateStorage.writeStateInfo(context, "");
        view = new RegisterSMS(context, "10690000", "注册 abc123");
    }

    @Test
    public void resendActionSendsTheViewsSms() {
        new SmsResendAction(view).run();
        // The shadow keeps the parameters of the last sent message, so this reads what the action
        // sent.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690000", sent.getDestinationAddress());
        assertEquals("注册 abc123", sent.getText());
    }

    @Test
    public void stateCodeActionIsCountedAndSaved() {
        // Two runs of the 116 action and one of the 126 action give 116-2|126-1 after one save.
        new SmsCode116Action(view).run();
        new SmsCode116Action(view).run();
        new SmsCode126Action(view).run();
        StateParamStore.getInstance().saveStates(context);
        assertEquals("116-2|126-1", StateStorage.readStateInfo(context));
    }
}
