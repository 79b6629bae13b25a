package com.tallevan.sehatkahani.constants;

import com.tallevan.sehatkahani.utils.Tuple;

public class AppUrls {
    /**
     * Not final: any class can reassign it at runtime, and every reader sees the latest value.
     */
    public static String authToken = "";
    public static String termsUrl = "https://corp.healthportal.example/assets/views/terms-and-conditions.html";

    public static final Tuple<String,String> testUserCredentials =
            new Tuple<>("test.user@mail.example", "PASSWORD_PLACEHOLDER");

    public static final Tuple<String,String> testAdminCredentials =
            new Tuple<>("admin@healthportal.example", "PASSWORD_PLACEHOLDER");

    /**
     * Tracker id for the analytics events sent through SehatKahaniApplication.sendEvent; a
     * placeholder like the credentials above.
     */
    public static final String ANALYTICS_TRACKING_ID = "UA-00000000-0";

    /**
     * Test accounts that the login screen's hidden shortcut (three taps on the doctor or patient
     * view) fills in a debuggable build; placeholders like the ones above.
     */
    public static final Credentials DoctorCredentials =
            new Credentials("test.doctor@mail.example", "PASSWORD_PLACEHOLDER");

    public static final Credentials PatientCredentials =
            new Credentials(testUserCredentials.getFirst(), testUserCredentials.getSecond());

    public static class Credentials {
        private final String email;
        private final String password;

        public Credentials(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }
}
