// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Publishes one stream to a session. No camera or microphone is used: the view is a plain empty
 * View, and publishing audio or video only sets the flags the stream reports to subscribers.
 */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError exception);
    }

    private final BaseVideoRenderer renderer;
    volatile boolean publishAudio = true;
    volatile boolean publishVideo = true;
    volatile PublisherListener publisherListener;
    volatile Session session;
    volatile Stream stream;
    private volatile boolean destroyed;

    PublisherKit(Context context) {
        this.renderer = new BaseVideoRenderer(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    public View getView() {
        return renderer.getView();
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /**
     * Subscribers of the published stream are told through their video listener when the video
     * is turned off or on.
     */
    public void setPublishVideo(boolean publishVideo) {
        boolean changed = this.publishVideo != publishVideo;
        this.publishVideo = publishVideo;
        Stream current = stream;
        if (current != null) {
            current.hasVideo = publishVideo;
            if (changed && session != null) {
                session.notifyVideoChanged(current, publishVideo);
            }
        }
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        Stream current = stream;
        if (current != null) {
            current.hasAudio = publishAudio;
        }
    }

    /**
     * Unpublishes the stream if it is still published; the publisher can't be used afterwards.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        Session current = session;
        if (current != null && stream != null) {
            current.unpublish(this);
        }
    }
}
