/*
 * Stopwatch that reads the wall clock. start records the current time, and each getter derives its
 * part from the time since then, returning 0 while stopped. The format methods pad each part to
 * two digits.
 */
package com.tallevan.sehatkahani.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ElapsedTimer {
    private long startTime;
    private boolean running;
    NumberFormat f = new DecimalFormat("00");

    public String formatElapsed() {
        return f.format(getHours()) + ":" + f.format(getMinutes()) + ":" + f.format(getSeconds());
    }

    public long getHours() {
        // Hours are not wrapped: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, formatted as
        // 01:02:05.
        return running ? ((System.currentTimeMillis() - startTime) / 1000) / 60/60 : 0;
    }

    public long getTenths() {
        // Tenths are not wrapped at 10, and toString keeps only the last digit: 12,345 ms gives
        // 123, shown as 12.3.
        return running ? ((System.currentTimeMillis() - startTime) / 100) % 1000 : 0;
    }

    public long getMinutes() {
        return running ? ((System.currentTimeMillis() - startTime) / 1000) / 60 % 60 : 0;
    }

    public long getSeconds() {
        return running ? ((System.currentTimeMillis() - startTime) / 1000) % 60 : 0;
    }

    public String formatShort() {
        if (getHours() != 0)
            return f.format(getHours()) + ":" + f.format(getMinutes()) + ":" + f.format(getSeconds());
        else {
            return f.format(getMinutes()) + ":" + f.format(getSeconds());
        }
    }

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        running = false;
        startTime = 0;
    }

    @Override
    public String toString() {
        return getHours() + " : " + getMinutes() + " : " + getSeconds() + "." + (getTenths() % 10);
    }
}
