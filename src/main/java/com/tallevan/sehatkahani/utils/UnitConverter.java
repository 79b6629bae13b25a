/*
 * Converts centimeters to whole inches (rounded) or whole feet (truncated), and feet to inches.
 * For example, 170 cm gives 67 inches and 5 feet.
 */
package com.tallevan.sehatkahani.utils;

public class UnitConverter {

    public static int centimetersToInches(float cm) {
        return Math.round(cm * 0.393701f);
    }

    public static int centimetersToFeet(float cm) {
        return (int) (cm * 0.032808399f);
    }

    public static int feetToInches(int feet) {
        return feet * 12;
    }
}
