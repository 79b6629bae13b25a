package com.tallevan.sehatkahani.utils;

import java.util.HashMap;

public class MapUtils {

    /**
     * Null maps are skipped. With duplicate keys the later map wins. The result is a new map and
     * the inputs are left unchanged.
     */
    @SafeVarargs
    public static HashMap<String, String> mergeMaps(HashMap<String, String>... maps) {
        HashMap<String, String> result = new HashMap<>();
        for (HashMap<String, String> map : maps) {
            if (map == null) {
                continue;
            }
            //Logic: Map's that come later in the parameter list will override the values of the entries in
            //earlier parameter list maps

            for (String key : map.keySet()) {
                result.put(key, map.get(key));
            }
        }
        return result;
    }
}
