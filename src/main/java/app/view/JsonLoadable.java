package app.view;

import com.google.gson.JsonElement;

/**
 * Implemented by views that receive JSON data.
 */
public interface JsonLoadable {
    /**
     * Loads the given JSON data.
     */
    void loadJson(JsonElement json);
}
