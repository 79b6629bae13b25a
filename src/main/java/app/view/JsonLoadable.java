package app.view;

import e.d.b.l_2;

/**
 * Implemented by views that receive JSON data.
 */
public interface JsonLoadable {
    /**
     * Loads the given JSON data.
     */
    void loadJson(l_2 json);
}
