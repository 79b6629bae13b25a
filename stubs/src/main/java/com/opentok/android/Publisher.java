// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

import android.content.Context;

/**
 * A publisher using the device camera and microphone; here neither is opened.
 */
public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private int cameraIndex;

    Publisher(Context context) {
        super(context);
    }

    /**
     * Switches to the next camera; with no camera here only the index moves.
     */
    public void cycleCamera() {
        cameraIndex = (cameraIndex + 1) % 2;
    }
}
