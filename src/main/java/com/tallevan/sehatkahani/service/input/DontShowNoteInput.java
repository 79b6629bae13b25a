package com.tallevan.sehatkahani.service.input;

import e.d.b.l_2;
import e.d.b.o;
import app.network.model.BaseModel;

/**
 * Body that records acceptance of the don't-show note. The value is fixed at 1 and nested under
 * "user".
 */
public class DontShowNoteInput extends BaseModel {

    @Override
    public l_2 getJson() {
        o jsonObject = new o();
        o user = new o();
        user.u("hasAcceptedDontShowNote", 1);
        jsonObject.s("user", user);
        return jsonObject;
    }

}
