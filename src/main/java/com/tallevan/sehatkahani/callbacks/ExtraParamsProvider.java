/*
 * Supplies an extra map of string keys to string values on request.
 */
package com.tallevan.sehatkahani.callbacks;

import java.util.HashMap;

public interface ExtraParamsProvider {
    HashMap<String, String> getExtraParams();
}
