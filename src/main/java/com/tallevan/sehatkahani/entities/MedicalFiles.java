package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

/**
 * File reference; signedUrl maps to signedURL here.
 */
public class MedicalFiles {
    @c_2("id")
    private String id;
    @c_2("fileKey")
    private String fileKey;
    @c_2("signedUrl")
    private String signedURL;
    @c_2("thumbnail")
    private String thumbnail;

    public String getFileKey() {
        return fileKey;
    }

    public String getId() {
        return id;
    }

    public String getSignedURL() {
        return signedURL;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
