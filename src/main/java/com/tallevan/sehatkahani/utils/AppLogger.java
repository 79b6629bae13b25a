/*
 * Static entry points for debug and error logging, each taking a message and format arguments.
 */
package com.tallevan.sehatkahani.utils;

public class AppLogger {

    public static void logDebug(String message, Object... arguments) {
    }

    public static void logError(String message, Object... arguments) {
    }
}
