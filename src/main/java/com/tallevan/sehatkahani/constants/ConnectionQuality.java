/*
 * Three connection-quality levels whose toString returns a lowercase label, for example "poor" for
 * POOR.
 */
package com.tallevan.sehatkahani.constants;

public enum ConnectionQuality {

    GOOD("good"),
    AVERAGE("average"),
    POOR("poor");

    private final String label;

    private ConnectionQuality(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
