package com.tallevan.sehatkahani.listeners;

import android.os.Bundle;

/**
 * Receives a bundle of values (e.g. search filters) from another screen or dialog.
 */
public interface BundleListener {
    void onBundleReceived(Bundle bundle);
}
