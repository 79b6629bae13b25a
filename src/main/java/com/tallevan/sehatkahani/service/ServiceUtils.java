/*
 * Wraps each form value in a text/plain RequestBody keyed by its field name, ready to serve as the
 * part map of a multipart call.
 */
package com.tallevan.sehatkahani.service;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Turns form fields into the text parts of a multipart request.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    public static HashMap<String, RequestBody> convertHashMapToRequestBody(Map<String, String> fields) {
        HashMap<String, RequestBody> parts = new HashMap<>();
        MediaType text = MediaType.get("text/plain");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // A null value becomes an empty body, so a field left unset is still sent. A null map
            // throws at entrySet.
            parts.put(field.getKey(), RequestBody.create(text, field.getValue() == null ? "" : field.getValue()));
        }
        return parts;
    }
}
