/*
 * Keeps the app's session state in a lazily created singleton. Login tokens, flags, the FCM token,
 * per-consultation chat drafts and a per-profile message counter are persisted through
 * PreferenceUtils. Status, poll and sync times, the OpenTokSession, the consultation and the
 * RoasterData and SpecialEditData lists live only in memory. clearSession wipes credentials,
 * drafts, the FCM token, the session and web storage, then logs out through SessionManager.
 */
package com.tallevan.sehatkahani.device;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebStorage;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.entities.chat.OpenTokSession;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sehatkahani.corp.app.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tenpearls.android.utilities.PreferenceUtils;
import app.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionPreferences {
    /**
     * Set to the application context.
     */
    private Context context;

    private static SessionPreferences instance = null;

    private ArrayList<RoasterData> roasterData;
    private ArrayList<SpecialEditData> specialEditData;
    private OpenTokSession session;
    private Consultation consultation;

    /**
     * This field and the ones below it up to lastSync are memory-only, so they return to these
     * defaults whenever the process restarts.
     */
    private int status = -1;
    private long lastPoll = 0;
    private long lastSync = 0;

    public void setConsultation(Consultation consultation) {
        this.consultation = consultation;
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * Cache set by saveDraftMessages; loadDraftMessages returns it when present, and otherwise
     * parses the stored JSON without caching the result.
     */
    private Map<Integer, String> draftMessages;

    private void saveDraftMessages(Map<Integer, String> draftMessages) {
        this.draftMessages = draftMessages;
        // A null or empty map deletes the stored JSON instead of saving an empty object.
        if (draftMessages == null || draftMessages.isEmpty()) {
            PreferenceUtils.remove(context, "draftChatMessages");
            return;
        }
        PreferenceUtils.saveString(context, "draftChatMessages", new Gson().toJson(draftMessages));
    }

    private Map<Integer, String> loadDraftMessages() {
        if (draftMessages != null) {
            return draftMessages;
        }

        Type type = new TypeToken<Map<Integer, String>>() {
        }.getType();
        // The TypeToken makes Gson rebuild the JSON keys as Integer consultation ids. When nothing
        // is stored, the empty default string can parse to null, which setDraftMessage replaces
        // with a new map.
        return new Gson().fromJson(PreferenceUtils.getString(context, "draftChatMessages", ""), type);
    }

    public static SessionPreferences getInstance() {
        if (instance == null) {
            instance = new SessionPreferences();
        }
        // Reassigned on every call, so preference access does not depend on who first created the
        // singleton.
        instance.context = SehatKahaniApplication.getInstance();
        return instance;
    }

    public void setAuthStatus(Boolean value) {
        saveBooleanPref("authStatus", value);
    }

    public void setRead(Boolean value) {
        saveBooleanPref("isRead", value);
    }

    public void setAuthorization(String value) {
        saveStringPref("Authorization", value);
    }

    public String getAuthorization() {
        return getStoredString("Authorization");
    }

    public Boolean isRead() {
        // Defaults to true when the flag was never saved.
        return getBooleanPrefOrDefault("isRead", true);
    }

    public void setDraftMessage(int consultationId, String value) {
        Map<Integer, String> all = loadDraftMessages();
        // Example: setDraftMessage(12, "hi") stores {12: "hi"}. A later blank value for 12 removes
        // that entry, and once the map is empty the stored key is deleted.
        if (all == null) all = new HashMap<>();
        if (StringUtils.isBlank(value)) {
            all.remove(consultationId);
        } else {
            all.put(consultationId, value);
        }
        saveDraftMessages(all);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setFcmToken(String value) {
        PreferenceUtils.saveString(context, "fcmtoken", value);
    }

    public String getFcmToken() {
        String value = PreferenceUtils.getString(context, "fcmtoken", null);
        if (TextUtils.isEmpty(value)) {
            // Falls back to Firebase and saves whatever it returns, which can be null before token
            // registration completes.
            value = FirebaseInstanceId.getInstance().getToken();
            PreferenceUtils.saveString(context, "fcmtoken", value);
        }
        if (TextUtils.isEmpty(value)) {
            // When neither storage nor Firebase has a token, the dummy_token string resource is
            // returned instead.
            return context.getString(R.string.dummy_token);
        }
        return value;
    }

    public void setLastPoll(long value) {
        lastPoll = value;
    }

    public long getLastPoll() {
        return lastPoll;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public long getLastSync() {
        return lastSync;
    }

    public ProfileData getProfile() {
        return AppPreferences.getProfileData();
    }

    public void setSession(OpenTokSession session) {
        this.session = session;
    }

    public OpenTokSession getSession() {
        return session;
    }

    public void setRefreshToken(String value) {
        saveStringPref("refreshToken", value);
    }

    public void setRoasterData(ArrayList<RoasterData> roasterData) {
        this.roasterData = roasterData;
    }

    public ArrayList<RoasterData> getRoasterData() {
        // A missing list yields a new empty list that is not stored, so items added to it are not
        // kept; setRoasterData is needed for that.
        if (roasterData == null)
            return new ArrayList<>();
        return roasterData;
    }

    public void setSpecialEditData(ArrayList<SpecialEditData> specialEditData) {
        this.specialEditData = specialEditData;
    }

    public ArrayList<SpecialEditData> getSpecialEditData() {
        if (specialEditData == null)
            return new ArrayList<>();
        return specialEditData;
    }

    public void setPendingConsultation(boolean value) {
        saveBooleanPref("pendingConsultation", value);
    }

    public boolean hasPendingConsultation() {
        return getBooleanPref("pendingConsultation");
    }

    /**
     * Clears the stored session data.
     */
    public void clearSession() {
        // The authStatus, isRead and pendingConsultation flags and the in-memory status, poll and
        // sync values are left untouched here.
        setAuthorization(null);
        setRefreshToken(null);
        saveDraftMessages(null);
        // getFcmToken asks Firebase again whenever the stored value is empty.
        setFcmToken(null);
        setSession(null);

        // Clear Session data
        WebStorage.getInstance().deleteAllData();
        SessionManager.getInstance().logout();
    }

    private String getStoredString(String key) {
        String value = PreferenceUtils.getString(context, key, "");
        filterStoredValue(value);
        return value;
    }


    private boolean getBooleanPref(String key) {

        return PreferenceUtils.getBoolean(context, key, false);
    }

    private boolean getBooleanPrefOrDefault(String key, boolean defaultValue) {

        return PreferenceUtils.getBoolean(context, key, defaultValue);
    }

    private void saveStringPref(String key, String value) {

        filterValueToStore(value);

        PreferenceUtils.saveString(context, key, value);
    }

    private void saveBooleanPref(String key, boolean value) {

        PreferenceUtils.saveBoolean(context, key, value);
    }

    // Returns the read value unchanged.
    private String filterStoredValue(String value) {
        return value;
    }

    // Returns the value to store unchanged.
    private String filterValueToStore(String value) {
        return value;
    }

    public static void incrementMessageCount() {
        if (AppPreferences.getProfileData() == null) return;
        // The counter key is the profile id plus "_Messages", so id 42 uses "42_Messages" and each
        // profile counts separately from 0.
        int count = PreferenceUtils.getInt(SehatKahaniApplication.getInstance(), AppPreferences.getProfileData().getId() + "_Messages", 0) + 1;
        PreferenceUtils.saveInt(SehatKahaniApplication.getInstance(), AppPreferences.getProfileData().getId() + "_Messages", count);
    }

    public static void decrementMessageCount(int val) {
        if (AppPreferences.getProfileData() == null) return;
        int count = PreferenceUtils.getInt(SehatKahaniApplication.getInstance(), AppPreferences.getProfileData().getId() + "_Messages", 0);
        // Example: a count of 3 minus 5 gives -2, which is saved as 0; a count already at 0 stays
        // 0.
        count = count == 0 ? 0 : count - val;
        PreferenceUtils.saveInt(SehatKahaniApplication.getInstance(), AppPreferences.getProfileData().getId() + "_Messages", count >= 0 ? count : 0);
    }
}
