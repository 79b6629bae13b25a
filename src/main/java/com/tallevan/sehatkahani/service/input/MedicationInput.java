/*
 * Request model for a medication entry with an id, drug name, dosage and comments. It can be built
 * empty and filled through setters, or filled at once with the four-argument constructor.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class MedicationInput extends BaseModel {
    private Integer id;
    private String drugName;
    private String dosage;
    private String comments;


    public MedicationInput(Integer id, String drugName, String dosage, String comments) {
        this.id = id;
        this.drugName = drugName;
        this.dosage = dosage;
        this.comments = comments;
    }

    public MedicationInput() {

    }

    public String getComments() {
        return comments;
    }

    public String getDosage() {
        return dosage;
    }

    public String getDrugName() {
        return drugName;
    }

    public JsonElement getJson() {
        // Only the three text fields go into this object, and any that are null are written as
        // JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("drugName", drugName);
        jsonObject.addProperty("dosage", dosage);
        jsonObject.addProperty("comments", comments);
        return jsonObject;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }
}
