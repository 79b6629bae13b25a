/*
 * Request model holding a list of doctor ids plus optional search filters; getJson writes only the
 * ids, as a "doctorIds" array.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;
import app.util.CollectionUtils;

import java.util.ArrayList;

public class DoctorStatusListInput extends BaseModel {

    private ArrayList<String> doctorIds;

    /**
     * The filters start as null and are set together through setSearchParameters; getJson does not
     * write them.
     */
    private String name = null;
    private Long specialityId = null;
    private Long symptomId = null;
    private Boolean favDoctor = null;
    private Boolean online = null;

    @Override
    public JsonElement getJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // A null or empty list still produces the key with an empty array, so doctorIds=null gives
        // {"doctorIds":[]}. Otherwise the ids are added in list order.
        if (!CollectionUtils.isCollectionEmpty(doctorIds)) {
            for (String doctorId : doctorIds) {
                jsonArray.add(doctorId);
            }
        }
        jsonObject.add("doctorIds", jsonArray);
        return jsonObject;
    }

    public void setDoctorIds(ArrayList<String> doctorIds) {
        this.doctorIds = doctorIds;
    }

    public void setSearchParameters(String name, Long specialityId, Long symptomId, boolean
            favDoctor, boolean online) {
        this.name = name;
        this.specialityId = specialityId;
        this.symptomId = symptomId;
        // The primitive boolean arguments are autoboxed, so after this call favDoctor and online
        // are never null.
        this.favDoctor = favDoctor;
        this.online = online;
    }
}
