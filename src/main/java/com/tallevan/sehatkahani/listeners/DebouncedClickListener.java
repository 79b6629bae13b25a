package com.tallevan.sehatkahani.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores taps coming again within a short interval of the last handled one.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long DEBOUNCE_INTERVAL_MS = 1000;
    private long lastClickTime = 0;

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < DEBOUNCE_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(view);
    }
}
