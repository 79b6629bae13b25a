/*
 * Supplies a map of string field keys to string values on request.
 */
package com.tallevan.sehatkahani.callbacks;

import java.util.HashMap;

public interface FieldsProvider {

    HashMap<String, String> getFields();

}
