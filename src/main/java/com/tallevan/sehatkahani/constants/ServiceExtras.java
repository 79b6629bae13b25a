package com.tallevan.sehatkahani.constants;

import java.util.HashMap;

public class ServiceExtras {
    /**
     * Keyed by pin so one host can carry several pins. A fresh map is built on every call; a
     * repeated key replaces its earlier entry.
     */
    public static HashMap<String, String> getPins(){
        HashMap<String, String> pinList = new HashMap<>() ;

        pinList.put("sha256/u1K6l8DPC2vuW/xtFebWQDV25p8YAepMDGdIqCqf18w=","healthportal.example");
        pinList.put("sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=","healthportal.example");
        pinList.put("sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=","healthportal.example");
        pinList.put("sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=","healthportal.example");


        return pinList ;
    }

    /**
     * Extra headers for the service factory; none are set, so the factory is initialized without
     * extras.
     */
    public static HashMap<String, String> getExtras() {
        return new HashMap<>();
    }
}
