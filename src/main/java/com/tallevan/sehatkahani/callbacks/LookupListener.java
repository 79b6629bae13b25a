/*
 * Receives loaded LookupData items plus an info string; LookupFragment always passes an empty
 * string.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.entities.models.LookupData;

import java.util.ArrayList;

public interface LookupListener {
    void onLookupsLoaded(ArrayList<LookupData> lookups, String info);
}
