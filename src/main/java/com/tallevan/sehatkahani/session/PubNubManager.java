/*
 * Lazily creates one PubNub client for the app, configured with linear reconnection, a custom
 * presence timeout and an optional origin read from a system property. When profile data exists,
 * construction registers the device's FCM token for push on the profile's PubNub channel,
 * subscribes to that channel with presence, and forwards status, message and presence events to a
 * single PubNubEventListener. unsubscribe leaves the channel, while unregisterPush removes push
 * registration and then destroys the client and clears the singleton, so the next getInstance
 * builds a fresh one. Every method reads the channel name from AppPreferences again rather than
 * keeping it.
 */
package com.tallevan.sehatkahani.session;

import android.text.TextUtils;

import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.listeners.PubNubEventListener;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;

import java.util.Collections;

public class PubNubManager {
    public static final String ORIGIN_PROPERTY = "sehatkahani.pubnub.origin";

    private static PubNubManager instance;

    private PubNubEventListener listener;
    private PubNub pubNub;

    private PubNubManager() {
        PNConfiguration configuration = new PNConfiguration();
        configuration.setSubscribeKey("PUBNUB_SUBSCRIBE_KEY_PLACEHOLDER");
        configuration.setPublishKey("PUBNUB_PUBLISH_KEY_PLACEHOLDER");
        configuration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        // Presence times out after 120 seconds, with a heartbeat sent every 59 seconds.
        configuration.setPresenceTimeoutWithCustomInterval(120, 59);

        // The origin is a setting: the system property sehatkahani.pubnub.origin (host:port, plain
        // http), where set, takes the place of PubNub's own.
        if (System.getProperty(ORIGIN_PROPERTY) != null) {
            configuration.setOrigin(System.getProperty(ORIGIN_PROPERTY));
            configuration.setSecure(false);
        }

        pubNub = new PubNub(configuration);

        // Called before the profile check below; registerPush returns early on its own when
        // profile data or the channel name is missing.
        registerPush();

        // Without profile data the constructor stops here, so this client subscribes to nothing
        // and gets no SubscribeCallback; a later setListener receives no events until
        // unregisterPush clears the instance and a new one is built.
        if (AppPreferences.getProfileData() == null) return;
        pubNub.subscribe().channels(Collections.singletonList(AppPreferences.getProfileData().getPubnubChannel()))
                .withPresence()
                .execute();

        // The listener field is read at each event, so setListener can replace or clear the target
        // at any time after construction.
        pubNub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                if (listener != null) {
                    listener.onStatus(pubnub, status);
                }
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                if (listener != null) {
                    listener.onMessage(pubnub, message);
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                if (listener != null) {
                    listener.onPresence(pubnub, presence);
                }
            }

            // Signal, user, space, membership and message-action events are ignored.
            @Override
            public void signal(PubNub pubnub, PNSignalResult signal) {
            }

            @Override
            public void user(PubNub pubnub, PNUserResult user) {
            }

            @Override
            public void space(PubNub pubnub, PNSpaceResult space) {
            }

            @Override
            public void membership(PubNub pubnub, PNMembershipResult membership) {
            }

            @Override
            public void messageAction(PubNub pubnub, PNMessageActionResult messageAction) {
            }
        });
    }

    public static PubNubManager getInstance() {
        // The same client is returned until unregisterPush sets instance back to null.
        if (instance == null) {
            instance = new PubNubManager();
        }
        return instance;
    }

    public void unsubscribe() {
        if (AppPreferences.getProfileData() == null) return;
        if (TextUtils.isEmpty(AppPreferences.getProfileData().getPubnubChannel())) return;

        if (pubNub != null) {
            pubNub.unsubscribe().channels(Collections.singletonList(AppPreferences.getProfileData().getPubnubChannel())).execute();
            // unsubscribeAll also leaves any other channels this client had joined.
            pubNub.unsubscribeAll();
        }
    }

    public void registerPush() {
        if (AppPreferences.getProfileData() == null) return;

        if (TextUtils.isEmpty(AppPreferences.getProfileData().getPubnubChannel())) return;

        // Registers with the GCM push type against the FCM token held in SessionPreferences; the
        // outcome goes to onPushChannelAdded.
        pubNub.addPushNotificationsOnChannels()
                .pushType(PNPushType.GCM)
                .channels(Collections.singletonList(AppPreferences.getProfileData().getPubnubChannel()))
                .deviceId(SessionPreferences.getInstance().getFcmToken())
                .async(new PNCallback<PNPushAddChannelResult>() {
                    @Override
                    public void onResponse(PNPushAddChannelResult result, PNStatus status) {
                        if (listener != null) {
                            listener.onPushChannelAdded(result, status);
                        }
                    }
                });
    }

    public void unregisterPush() {
        // Any exception thrown while building or sending the request is printed and swallowed, for
        // example when profile data is missing or pubNub is already null.
        try {
        pubNub.removePushNotificationsFromChannels()
                .pushType(PNPushType.GCM)
                .channels(Collections.singletonList(AppPreferences.getProfileData().getPubnubChannel()))
                .deviceId(SessionPreferences.getInstance().getFcmToken())
                .async(new PNCallback<PNPushRemoveChannelResult>() {
                    @Override
                    public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {
                        if (listener != null) {
                            // The listener hears onConnected whenever removal responds, whatever
                            // the returned status.
                            listener.onConnected();
                        }
                        // Tears down the client and the singleton once push is removed
                        if (pubNub != null) {
                            pubNub.destroy();
                        }
                        // With both cleared, the next getInstance constructs, subscribes and
                        // registers a new client.
                        pubNub = null;
                        instance = null;
                    }
                });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(PubNubEventListener listener) {
        this.listener = listener;
    }
}
