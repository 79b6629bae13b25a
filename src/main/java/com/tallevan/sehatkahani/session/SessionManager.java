/*
 * Holds the signed-in user's profile as a string map in a singleton that init must create before
 * getInstance returns anything but null. The auth token lives separately in SessionPreferences
 * behind static accessors. The map is rebuilt from scratch by whichever of the doctor, patient or
 * login setters ran last. isPatient prefers the role saved in AppPreferences over the map. logout
 * clears the saved profile, the token, the WebView cookies and the map.
 */
package com.tallevan.sehatkahani.session;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.service.response.LoginResponse;
import com.tallevan.sehatkahani.utils.AppPreferences;

import java.util.HashMap;
import java.util.Objects;

public class SessionManager {

    private static SessionManager instance;
    private HashMap<String, String> userData;
    /**
     * Static context kept from the first init call; later init calls leave it unchanged.
     */
    private static Context context;

    private SessionManager() {

    }

    /**
     * Only the first call has an effect, and the context passed then is the one clearCookies uses.
     */
    public static void init(Context context) {

        if ( instance != null ) {
            return;
        }

        if ( null == instance ) {
            instance = new SessionManager();
            SessionManager.context = context;
        }
    }

    public static String getToken() {
        return SessionPreferences.getInstance().getAuthorization();
    }

    public static void setToken( String token ) {
        SessionPreferences.getInstance().setAuthorization(token);
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * False when no profile map is set, for example before any setter has run or after logout.
     */
    public boolean hasAttribute(String key) {
        if ( userData != null ) {
            return userData.containsKey(key);
        }

        return false;
    }

    public void clearCookies() {

        if ( context == null ) {
            return;
        }

        // Cookie removal runs on a new background thread, so it may finish after this method
        // returns. Nothing happens before init has stored a context.
        new Thread(() -> {
            // API 22 and later use removeAllCookies and flush. Older versions wrap removeAllCookie
            // and removeSessionCookie in a CookieSyncManager start, stop and sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                }
                else {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
            }).start();
    }

    public HashMap<String, String> getUserData() {
        return userData;
    }

    public boolean isPatient() {
        // A non-null saved role decides on its own, even when the map holds a different role.
        if ( AppPreferences.getRole()  != null ) {
            return Objects.equals(AppPreferences.getRole(), "patient");
        }
        // Returns false if userData is missing or has no "custom:role" entry or a null one.
        return this.userData != null && Objects.equals(this.userData.get("custom:role"), "patient");
    }

    /**
     * Order is saved profile, then token set to null, then cookies (asynchronously), then the map.
     */
    public void logout() {
        AppPreferences.clearProfile();
        setToken(null);
        clearCookies();

        userData = null;
    }

    public void setDoctorData(DoctorData data) {
        // Replaces the whole map, so keys that only setLoginData sets, such as the company and
        // employee ids, are gone afterwards.
        userData = new HashMap<>();
        userData.put("custom:role", AppPreferences.getRole());
        userData.put("given_name", data.getFirstName());
        userData.put("family_name", data.getLastName());
        userData.put("email", data.getEmail());
        userData.put("custom:PMDCLicenseNo", data.getPmdcLicense());
        userData.put("isProfileCreated", String.valueOf(data.getProfileCreated()));
        userData.put("cnic", data.getNic());
    }

    public void setPatientData(PatientData data) {
        userData = new HashMap<>();
        userData.put("custom:role", AppPreferences.getRole());
        userData.put("given_name", data.getFirstName());
        userData.put("family_name", data.getLastName());
        userData.put("email", data.getEmail());
        userData.put("isProfileCreated", String.valueOf(data.getProfileCreated()));
    }

    public void setLoginData(LoginResponse data, String companyId) {
        userData = new HashMap<>();
        userData.put("custom:role", data.getAuthData().getRole().getRole());
        userData.put("given_name", data.getAuthData().getUser().getFirstName());
        userData.put("family_name", data.getAuthData().getUser().getLastName());
        userData.put("email", data.getAuthData().getUser().getEmail());
        userData.put("isProfileCreated", String.valueOf(data.getAuthData().getUser().getProfileCreated()));
        // The company id comes from the caller, not from the login response.
        userData.put("custom:companyId", companyId);
        userData.put("custom:employeeId", data.getAuthData().getUser().getEmployeeId());

        // The licence number is added only for the doctor role and the CNIC only for the patient
        // role; other roles get neither key.
        if (data.getAuthData().getRole().getRole().equals("doctor")) {
            userData.put("custom:PMDCLicenseNo", data.getAuthData().getUser().getPmdcLicense());
        }
        if (data.getAuthData().getRole().getRole().equals("patient")) {
            userData.put("cnic", data.getAuthData().getUser().getCNIC());
        }
    }
}
