/*
 * Supplies form parameters as a map of string keys to string values.
 */
package com.tallevan.sehatkahani.callbacks;

import java.util.HashMap;

public interface FormParamsProvider {
    HashMap<String, String> getParams();
}
