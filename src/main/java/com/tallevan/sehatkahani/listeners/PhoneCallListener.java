/*
 * Tracks one call at a time across broadcasts. onReceive turns each phone-state broadcast into a
 * call-state constant, and onCallStateChanged compares it with the previous state to choose which
 * abstract callback a subclass receives. The number, start time and incoming flag are kept in
 * fields between broadcasts. The outgoing number arrives only through the separate
 * new-outgoing-call broadcast, and the off-hook and idle events of an outgoing call report
 * whatever number that broadcast last stored.
 */
package com.tallevan.sehatkahani.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Receiver of the phone's call state (ACTION_NEW_OUTGOING_CALL and ACTION_PHONE_STATE_CHANGED)
 * that turns the state changes into started/ended events of incoming, outgoing and missed calls.
 */
public abstract class PhoneCallListener extends BroadcastReceiver {
    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private Date callStartTime;
    private boolean isIncoming;
    private String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This broadcast carries only the dialled number; it is stored for the later off-hook and
        // idle events, and no state change is handled.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateText = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else {
            // A missing or unknown state string counts as idle.
            state = TelephonyManager.CALL_STATE_IDLE;
        }
        onCallStateChanged(context, state, number);
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts of the same state are dropped, so each change fires at most one
        // callback; since lastState starts idle, a first idle broadcast fires nothing.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off hook without ringing first is an outgoing call.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Example: ringing then idle is a missed call; ringing, off hook, idle gives an
                // incoming start and then an incoming end carrying the ring time as start; idle,
                // off hook, idle gives an outgoing start and end.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        lastState = state;
    }

    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
