/*
 * Supplies a text value, and turns a given original string into its formatted version.
 */
package com.tallevan.sehatkahani.callbacks;

public interface TextProvider {
    String getText();

    String formatText(String original);
}
