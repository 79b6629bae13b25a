/*
 * Describes a lab or pharmacy by logo URL, display name, website and an optional tint string, and
 * supplies a fixed list of them through getList. Every entry is built in code rather than parsed
 * from JSON.
 */
package com.tallevan.sehatkahani.entities;

import java.util.ArrayList;
import java.util.List;

public class LabPharmacy {
    String logoUrl;
    String name;
    String website;
    String tint;

    /**
     * The three-argument form leaves tint null; the four-argument form sets it, for example to a
     * hex string such as "#10847E".
     */
    public LabPharmacy(String logoUrl, String name, String website) {
        this.logoUrl = logoUrl;
        this.name = name;
        this.website = website;
        this.tint = null;
    }

    public LabPharmacy(String logoUrl, String name, String website, String tint) {
        this.logoUrl = logoUrl;
        this.name = name;
        this.website = website;
        this.tint = tint;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getTint() {
        return tint;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Builds a new list on each call, so a caller can modify the result without affecting any
     * other caller. The double-brace initializer makes the list an anonymous ArrayList subclass.
     * Only the first of the six entries sets a tint, and the rest leave it null.
     */
    public static List<LabPharmacy> getList() {
        List<LabPharmacy> labPharmacies = new ArrayList<LabPharmacy>() {{

            add(new LabPharmacy("https://easymed.pk/wp-content/uploads/2020/01/easy-med-logo.png",
                    "Easy Med",
                    "https://easymed.pk",
                    "#10847E"));
            add(new LabPharmacy("https://cdn.shopify.com/s/files/1/0088/4758/9476/files/dvago-logo_204x48.png",
                    "Dvago",
                    "https://dvago.pk"));
            add(new LabPharmacy("https://i.ibb.co/NK6RKkn/Opera-Snapshot-2021-03-07-011420-www-pharmed-com.png",
                    "PHARMED",
                    "https://www.pharmed.com"));
            add(new LabPharmacy("https://www.medask.com.pk/Image/logo1.jpg",
                    "Medask",
                    "https://www.medask.com.pk"));
            add(new LabPharmacy("https://i.ibb.co/X7N1P9S/esss.png",
                    "Essa Lab",
                    "https://reporting.essalab.org"));
            add(new LabPharmacy("https://i.ibb.co/VW26RLj/Opera-Snapshot-2021-03-07-012709-chughtailab-com.png",
                    "Chughtai Lab",
                    "https://chughtailab.com"));

        }};
        return labPharmacies;
    }
}
