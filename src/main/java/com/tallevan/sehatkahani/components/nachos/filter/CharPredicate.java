/*
 * Single-method test that reports whether a given character counts as a delimiter.
 */
package com.tallevan.sehatkahani.components.nachos.filter;

public interface CharPredicate {
    boolean isDelimiter(Character character);
}
