package com.syvidor.adaniemployee.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS (registered in the manifest) and hands each message body to the bound
 * listener, so the registration screen can fill in the OTP by itself.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static because the receiver instance is created by the system for each broadcast. The screen
     * binds the listener once, and it stays bound until replaced; binding null stops delivery.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long SMS arrives as several parts, and each part's body is passed on separately.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage smsMessage : messages) {
            if (smsMessage != null && mListener != null) {
                mListener.messageReceived(smsMessage.getMessageBody());
            }
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
