// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

/**
 * A stream published to a session by one connection. It carries no media here; only whether the
 * publisher sends audio and video.
 */
public class Stream {
    volatile boolean hasAudio;
    volatile boolean hasVideo;

    Stream(boolean hasAudio, boolean hasVideo) {
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
