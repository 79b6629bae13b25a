/*
 * Holds a medical file's id, storage key, signed URL and thumbnail as read by Gson. The signedUrl
 * key maps to the signedURL field, and the class offers no setters.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

public class MedicalFiles {
    @SerializedName("id")
    private String id;
    @SerializedName("fileKey")
    private String fileKey;
    @SerializedName("signedUrl")
    private String signedURL;
    @SerializedName("thumbnail")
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
