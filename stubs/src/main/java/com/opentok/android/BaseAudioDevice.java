// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

/**
 * The audio device calls use. No audio is played or recorded here; only the chosen output route
 * is kept.
 */
public abstract class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    private OutputMode outputMode = OutputMode.SpeakerPhone;

    public boolean setOutputMode(OutputMode mode) {
        this.outputMode = mode;
        return true;
    }
}
