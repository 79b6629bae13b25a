/*
 * Lazily created singleton that sends info messages to android.util.Log and errors to AppLogger,
 * each only after passing the isLoggingEnabled gate. Because that gate returns false, every call
 * here writes nothing, and logSuccess is just logInfo with the message "Success".
 */
package com.tallevan.sehatkahani.tasks;

import android.util.Log;

import com.tallevan.sehatkahani.utils.AppLogger;

public class Logger {
    private static Logger instance;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }

        return instance;
    }

    public void logSuccess(String tag) {
        logInfo(tag, "Success");
    }

    public void logInfo(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.i(tag, message);
        }
    }

    public void logError(String tag, String message) {
        if (isLoggingEnabled()) {
            AppLogger.logError(tag, message);
        }
    }

    // Logging is switched off.
    private boolean isLoggingEnabled() {
        return false;
    }
}
