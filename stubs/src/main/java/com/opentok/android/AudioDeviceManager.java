// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

/**
 * Holds the one audio device shared by every session in the process.
 */
public class AudioDeviceManager {
    private static BaseAudioDevice audioDevice;

    public static synchronized BaseAudioDevice getAudioDevice() {
        if (audioDevice == null) {
            audioDevice = new BaseAudioDevice() { };
        }
        return audioDevice;
    }
}
