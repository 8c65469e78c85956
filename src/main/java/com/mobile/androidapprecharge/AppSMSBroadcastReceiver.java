/*
 * Takes the SMS Retriever broadcast and, only when its status code is SUCCESS, passes the message
 * text to the listener set through setOnSmsReceiveListener. Broadcasts with another action, a
 * non-success status or no listener yet set are dropped without effect.
 */
package com.mobile.androidapprecharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class AppSMSBroadcastReceiver extends BroadcastReceiver {

    private OnSmsReceiveListener onSmsReceiveListener;

    public void setOnSmsReceiveListener(OnSmsReceiveListener onSmsReceiveListener) {
        this.onSmsReceiveListener = onSmsReceiveListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Expects the extras bundle to carry EXTRA_STATUS, so timeouts and other status codes
            // deliver nothing to the listener.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (onSmsReceiveListener != null) {
                    onSmsReceiveListener.onReceive(message);
                }
            }
        }
    }

    public interface OnSmsReceiveListener {
        void onReceive(String message);
    }
}
