package com.tallevan.sehatkahani.service.response;

import app.network.base.BaseListHolder;
import app.util.JsonUtils;
import e.d.b.l_2;
import e.d.b.o;

/**
 * Hand-parsed response that reads status and message from "meta" and keeps "data" only when it is
 * an object.
 */
public class SKBaseResponse extends BaseListHolder {
    o data;
    String message;
    String status;

    @Override
    public void loadJson(l_2 root) {
        // Throws if the root element is not a JSON object.
        o mainJO = root.i();

        o meta = mainJO.A("meta");
        status = JsonUtils.getString(meta, "status");
        message = JsonUtils.getString(meta, "message");

        // Any other shape of "data", such as an array or null, leaves the data field null.
        if (mainJO.A("data").p()) {
            data = mainJO.A("data");
        }
    }

    public o getDataObject() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
