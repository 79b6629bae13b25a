/*
 * Callbacks for PubNub events: the client's status changes, messages and presence events, the
 * result of adding a push channel with its status, and a call once connected.
 */
package com.tallevan.sehatkahani.listeners;

import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

/**
 * Events of the PubNub client forwarded by the PubNub manager.
 */
public interface PubNubEventListener {
    void onStatus(PubNub pubnub, PNStatus status);

    void onMessage(PubNub pubnub, PNMessageResult message);

    void onPresence(PubNub pubnub, PNPresenceEventResult presence);

    void onPushChannelAdded(PNPushAddChannelResult result, PNStatus status);

    void onConnected();
}
