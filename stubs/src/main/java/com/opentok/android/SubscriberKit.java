// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Subscribes to one stream of a session. No media arrives here: the view is a plain empty View,
 * no frames and no audio/video statistics are delivered, but connection and video on/off events
 * are.
 */
public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError exception);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        /**
         * This stub never calls onVideoDisableWarning or onVideoDisableWarningLifted; in the
         * OpenTok SDK they come from stream quality, which does not exist here.
         */
        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface StreamListener {
        void onReconnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);
    }

    public interface AudioStatsListener {
        void onAudioStats(SubscriberKit subscriber, SubscriberAudioStats stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public static class SubscriberAudioStats {
        public int audioPacketsLost;
        public int audioPacketsReceived;
        public int audioBytesReceived;
        public double timeStamp;
    }

    public static class SubscriberVideoStats {
        public int videoPacketsLost;
        public int videoPacketsReceived;
        public int videoBytesReceived;
        public double timeStamp;
    }

    private final BaseVideoRenderer renderer;
    final Stream stream;
    volatile Session session;
    volatile SubscriberListener subscriberListener;
    volatile VideoListener videoListener;
    volatile StreamListener streamListener;
    volatile AudioStatsListener audioStatsListener;
    volatile VideoStatsListener videoStatsListener;
    private volatile boolean destroyed;

    SubscriberKit(Context context, Stream stream) {
        this.renderer = new BaseVideoRenderer(context);
        this.stream = stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * The listener is only stored: nothing here calls onReconnected or onDisconnected. The OpenTok
     * SDK sends these when the subscribed stream's connection drops and recovers.
     */
    public void setStreamListener(StreamListener listener) {
        this.streamListener = listener;
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
        this.audioStatsListener = listener;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        this.videoStatsListener = listener;
    }

    public View getView() {
        return renderer.getView();
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /**
     * Unsubscribes if still subscribed; the subscriber can't be used afterwards.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        Session current = session;
        if (current != null) {
            current.unsubscribe(this);
        }
    }
}
