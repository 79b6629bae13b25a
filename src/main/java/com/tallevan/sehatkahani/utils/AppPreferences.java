package com.tallevan.sehatkahani.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.service.input.SignupInput;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Static wrapper over one private preferences file. Most getters read prefs directly, so
 * initPreferences must run first.
 */
public class AppPreferences {
    private static SharedPreferences prefs;
    /**
     * Storage keys for the signup data and phone number, kept as a pair.
     */
    private final static Pair <String,String> signupKeys = new Pair<>("1_KEY_SIGNUP_IN","2_KEY_SIGNUP_IN");

    /**
     * Initialize shared preferences.
     */
    public static void initPreferences(){
        prefs = SehatKahaniApplication.getInstance().getSharedPreferences("common_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Check if shared preferences are initialized, if not, the initialize them.
     */
    private static void ensurePreferencesInitialized(){
        if(prefs==null){
            initPreferences();
        }
    }

    /**
     * Deletes the stored profile data and role.
     */
    public static void clearProfile() {
        saveProfile(null,null);
    }

    /**
     * Get shared preferences instance.
     * @return Returns shared preferences instance.
     */
    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Get phone number stored in shared preferences.
     * @return Returns phone number stored in shared preferences.
     */
    public static String getPhoneNumber() {
        return prefs.getString("phno","");
    }

    /**
     * Get new case flag stored in shared preferences.
     * @return Returns new case flag stored in shared preferences.
     */
    public static String getNewCase() {
        return prefs.getString("newcase","newcase");
    }

    /**
     * Get role stored in shared preferences.
     * @return Returns role stored in shared preferences.
     */
    public  static  String getRole() {
        return prefs.getString("role","");
    }

    /**
     * Get list of notification ids from shared preferences
     * @return Returns list of notification ids from shared preferences
     */
    private static ArrayList<Integer> notificationIds = new ArrayList<>();
    public static ArrayList<Integer> getNotificationIds() {
        ensurePreferencesInitialized();
        // Loads from storage only while the in-memory list is empty. The stored form is
        // comma-joined ints, such as "12,345". A non-numeric entry makes parseInt throw.
        if(notificationIds==null || notificationIds.size()==0){
            String ids = prefs.getString("noti_ids","");
            if(!ids.isEmpty()){
                String [] splitted = ids.split(",");
                notificationIds = new ArrayList<>();
                for(String s :splitted){
                    notificationIds.add(Integer.parseInt(s));
                }
            }
        }
        return notificationIds;
    }

    /**
     * Get language from shared preferences
     * @return Returns language from shared preferences
     */
    public static String getLanguage() {
        return prefs.getString("lang","English");
    }

    /**
     * Get Profile Model class stored in shared preferences.
     * @return Returns Profile Model class stored in shared preferences.
     */
    private static ProfileData profileData = null;
    /**
     * Cached after the first read. Roles other than doctor or patient return null.
     */
    public static ProfileData getProfileData() {
        if (profileData != null)
            return profileData;

        String role = getRole();

        if (role != null) {
            switch (role) {
                case "doctor":
                    profileData = prefs.contains("ProfileData") ?
                            new Gson().fromJson(prefs.getString("ProfileData", null), DoctorData.class) : null;
                    break;
                case "patient":
                    profileData = prefs.contains("ProfileData") ?
                            new Gson().fromJson(prefs.getString("ProfileData", null), PatientData.class) : null;
                    break;
            }
        }

        return profileData;
    }

    /**
     * Get signup data stored in shared preferences.
     * @return Returns signup data stored in shared preferences.
     */
    public static Pair<SignupInput,String>  getSignupData() {
        // Returns null unless both the signup data and the phone number are stored.
        final SignupInput signupData = new Gson().fromJson(prefs.getString(signupKeys.first,null),SignupInput.class);
        final String phoneNumber = prefs.getString(signupKeys.second,null);
        if (signupData != null && phoneNumber != null) {
            return new Pair<>(signupData,phoneNumber);
        } else {
            return null;
        }
    }

    /**
     * Stores user presence in shared preferences.
     * @param isPresence User Presence check.
     */
    public static void saveUserPresence(boolean isPresence) {
        prefs.edit().putBoolean("userPresence",isPresence).apply();
    }

    /**
     * Stores caseId and its status in shared preferences.
     * @param caseId Id of the case.
     * @param status status of the case.
     */
    public static void saveCaseStatus(int caseId,boolean status){
        Tuple<Integer,Boolean> tuple = new Tuple<>(caseId,status);
        // Stored as JSON of a Tuple; only one case status is kept at a time.
        prefs.edit().putString("caseStatus",new Gson().toJson(tuple)).apply();
    }

    /**
     * Stores phone number in shared preferences.
     * @param phoneNumber phone number.
     */
    public static void savePhoneNumber(String phoneNumber) {
        if (phoneNumber != null) {
            prefs.edit().putString("phno", phoneNumber).apply();
        } else {
            prefs.edit().remove("phno").apply();
        }
    }

    /**
     * Stores new case flag in shared preferences.
     * @param isNewChat new case flag.
     */
    public static void saveNewCase(String isNewChat) {
        prefs.edit().putString("newcase", isNewChat).apply();
    }

    /**
     * Stores language in shared preferences.
     * @param lang language selected by user.
     */
    public static void saveLanguage(String lang) {
        prefs.edit().putString("lang", lang).apply();
    }

    /**
     * Stores role in shared preferences.
     * @param role role selected by user.
     */
    public static void saveRole(String role) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("role",role);
        editor.apply();
    }

    /**
     * Stores patient profile in shared preferences.
     * @param profileModel patient profileModel.
     */
    public static void savePatientProfile(PatientData profileModel) {
        saveProfile(profileModel,"patient");
    }

    /**
     * Stores doctor profile in shared preferences.
     * @param profileModel doctor profileModel.
     */
    public static void saveDoctorProfile(DoctorData profileModel) {
        saveProfile(profileModel,"doctor");
    }

    /**
     * Stores profile in shared preferences.
     * @param profileModel user profileModel.
     * @param role user role.
     */
    private static void saveProfile(ProfileData profileModel, String role) {
        // Updates the in-memory cache together with storage, so getProfileData stays in step.
        profileData = profileModel;
        final SharedPreferences.Editor editor = prefs.edit();
        if (profileModel == null) {
            editor.remove("ProfileData");
            editor.remove("role");
        } else {
            editor.putString("ProfileData", new Gson().toJson(profileModel)).apply();
        }
        editor.apply();
    }

    /**
     * Stores notification id in shared preferences.
     * @param noti_Id notification id.
     */
    public static void addNotificationId(int noti_Id){
        // Loads the stored ids first, so adding an id keeps the existing ones instead of
        // overwriting them.
        getNotificationIds();
        notificationIds.add(noti_Id);
        // Duplicates are kept, so a repeated consultation id is stored twice.
        String latestIdString = StringUtils.join(notificationIds,',');
        prefs.edit().putString("noti_ids",latestIdString).apply();
    }

    /**
     * Stores signup data in shared preferences.
     * @param signupData user signup data.
     * @param phoneNumber user phone number.
     */
    public static void saveSignupData(SignupInput signupData,String phoneNumber){
        if(signupData!=null && phoneNumber!=null){
            String signup = new Gson().toJson(signupData);
            prefs.edit().putString(signupKeys.first,signup).putString(signupKeys.second,phoneNumber).apply();
        }else{
            prefs.edit().remove(signupKeys.first).remove(signupKeys.second).apply();
        }
    }

    /**
     * Clears case status from preferences if it belongs to the given case.
     */
    public static void clearCaseStatusIfMatches(int caseId) {
        String caseResult = prefs.getString("caseStatus", null);
        if (caseResult!=null){
            // Gson reads the untyped Tuple back with the number as a Double. For example, 42
            // becomes 42.0, so the comparison is numeric.
            Tuple<Double,Boolean> caseData = new Gson().fromJson(caseResult, Tuple.class);
            if(caseId == caseData.getFirst()){
                prefs.edit().remove("caseStatus").apply();
            }
        }
    }

    /**
     * Clears notification ids from preferences.
     */
    public static void clearNotificationIds() {
        ensurePreferencesInitialized();
        // Clears both the stored string and the in-memory list, so the next read does not reload
        // old ids.
        prefs.edit().putString("noti_ids","").apply();
        notificationIds.clear();
    }

    /**
     * Get stored case status from preferences.
     */
    public static Boolean getCaseStatusFlag(int caseId){
        String caseResult = prefs.getString("caseStatus", null);
        Boolean caseStatus = null;
        if(caseResult!=null){
            Tuple<Double,Boolean> caseData = new Gson().fromJson(caseResult, Tuple.class);
            if(caseId == caseData.getFirst()){
                caseStatus = caseData.getSecond();
            }
        }
        return caseStatus;
    }


    public static boolean isUserPresent(){
        return prefs.getBoolean("userPresence",false);
    }

}
