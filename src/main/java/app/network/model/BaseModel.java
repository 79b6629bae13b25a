package app.network.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A request body. Subclasses supply all fields, and may build their JSON by hand in getJson.
 */
public abstract class BaseModel {

    public JsonElement getJson() {
        return new Gson().toJsonTree(this);
    }
}
