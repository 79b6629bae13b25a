package com.tallevan.sehatkahani.entities.chat;

import com.tenpearls.android.entities.BaseEntity;

import e.d.b.l_2;
import e.d.b.o;
import app.util.JsonUtils;
import app.util.StringUtils;

/**
 * Takes data.message when present; otherwise the raw "data" value is used as the message.
 */
public class StringResponse extends BaseEntity {
    String message;

    public String getMessage() {
        return message;
    }

    @Override
    public void loadJson(l_2 json) {
        // Any parse failure is swallowed and leaves message as it was.
        try {
            if (JsonUtils.isNull(json))
                return;
            o root = json.i();
            o dataObject = JsonUtils.getObject(root, "data");
            message = JsonUtils.getString(dataObject, "message");
            if (StringUtils.isBlank(message))
                message = root.y("data").l();
        } catch (Exception e) {
        }

    }
}
