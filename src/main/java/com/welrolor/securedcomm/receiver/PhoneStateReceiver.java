/*
 * Turns phone broadcasts into calls on a listener. The outgoing-call action triggers
 * onOutgoingCall, and any other action is read as a phone-state change whose EXTRA_STATE picks
 * ringing, picked or rejected. The listener sits in a static field, so an instance built with the
 * no-argument constructor still reports to the listener stored by the last listener-taking
 * constructor.
 */
package com.welrolor.securedcomm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
     private String number;
    /**
     * This field is shared by all instances, and each listener-taking construction replaces it. A
     * null check before every callback makes an unset listener a no-op.
     */
    private static CallStateListener callStateListener;

     private static final String TAG = "PhoneStateReceiver";

    public PhoneStateReceiver()
    {

    }
    public PhoneStateReceiver(CallStateListener listener)
    {
        callStateListener=listener;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action falls to the else branch, which expects an EXTRA_STATE string. A
        // missing state would make state.equals throw.
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
        {
            number = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            Log.e(TAG,"Outgoing Call");
            if(callStateListener!=null)
            callStateListener.onOutgoingCall();
        }
        else
        {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.e(TAG, "Ringing");
                if(callStateListener!=null)
                callStateListener.onCallRinging();

            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.e(TAG, "Call Picked");
                if(callStateListener!=null)
                callStateListener.onCallPicked();

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // The idle state is reported as onCallRejected, and a state matching none of the
                // three checks triggers no callback.
                Log.e(TAG, "Call Rejected");
                if(callStateListener!=null)
                callStateListener.onCallRejected();

            }
        }
    }



    /**
     * It handles call state change callbacks
     */
    public interface CallStateListener {

        void onCallRinging();
        void onCallPicked();
        void onCallRejected();
        void onOutgoingCall();
    }

}
