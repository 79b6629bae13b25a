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
}
