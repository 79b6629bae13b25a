/*
 * Three call kinds whose toString returns a lowercase label, such as "video" for VIDEO.
 */
package com.tallevan.sehatkahani.constants;

public enum CallType {

    VOICE("voice"),
    VIDEO("video"),
    TEXT("text");

    private final String label;

    private CallType(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        return label;
    }
}
