/*
 * Builds a JSON object holding a single "UserId" entry taken from the stored profile data. Any
 * JSONException from the put is printed, and the method carries on.
 */
package com.tallevan.sehatkahani.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.tallevan.sehatkahani.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserIdPayload {
    public static void addUserId(Context context, String model) {
        JSONObject modell = new JSONObject();
        // A non-empty profile id takes this branch. An empty id stores the literal "0" instead.
        if (!TextUtils.isEmpty(AppPreferences.getProfileData().getId())) {
            try {
                modell.put("UserId", AppPreferences.getProfileData().getId());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The fallback is the string "0", not the number 0, so the entry is a string in
                // both branches.
                modell.put("UserId", "0");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
