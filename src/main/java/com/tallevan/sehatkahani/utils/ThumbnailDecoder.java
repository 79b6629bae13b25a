package com.tallevan.sehatkahani.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Loads an image message's thumbnail (a URL) into a bitmap for a notification. It blocks, so it
 * must run off the main thread.
 */
public final class ThumbnailDecoder {

    private ThumbnailDecoder() {
    }

    /**
     * Returns null when the thumbnail can't be loaded.
     */
    public static Bitmap decode(String thumbnailUrl) {
        try {
            return Picasso.get().load(thumbnailUrl).get();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
