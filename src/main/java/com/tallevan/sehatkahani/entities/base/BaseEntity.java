/*
 * Base type for entities that fill their own fields from a Gson JSON tree through loadJson.
 */
package com.tallevan.sehatkahani.entities.base;

import app.view.JsonLoadable;
import com.google.gson.JsonElement;

public abstract class BaseEntity implements JsonLoadable {

    @Override
    public abstract void loadJson(JsonElement json);
}
