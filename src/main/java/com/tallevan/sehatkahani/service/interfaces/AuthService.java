/*
 * Declares the Retrofit endpoints under the auth path: sign-up, login and their social variants,
 * password recovery, change and set, logout, and a ping. Retrofit builds the implementation from
 * these annotations, and each @Body input is serialized by the configured converter. All four
 * sign-up and login calls decode into the same LoginResponse. Every method except ping returns the
 * project's ServiceCall wrapper.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.service.input.ChangePasswordInput;
import com.tallevan.sehatkahani.service.input.ForgotPasswordInput;
import com.tallevan.sehatkahani.service.input.SetPasswordInput;
import com.tallevan.sehatkahani.service.input.SigninInput;
import com.tallevan.sehatkahani.service.input.SignupInput;
import com.tallevan.sehatkahani.service.response.LoginResponse;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;

import app.network.ServiceCall;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthService {

    /**
     * The only endpoint here that returns a plain Retrofit Call instead of ServiceCall, so callers
     * execute or enqueue it directly; it sends no body.
     */
    @GET("auth/ping")
    Call<SuccessEmptyResponseSK> ping();

    /**
     * For Signup user
     */
    @POST("auth/signup")
    ServiceCall<LoginResponse> signupUser(@Body SignupInput signupInput);

    /**
     * For Login user
     */
    @POST("auth/login")
    ServiceCall<LoginResponse> signinUser(@Body SigninInput signinInput);

    /**
     * For Social Login
     */

    @POST("auth/social-login")
    ServiceCall<LoginResponse> socialSigninUser(@Body SigninInput signinInput);


    /**
     * For Social Signup
     */

    @POST("auth/social-signup")
    ServiceCall<LoginResponse> socialSignupUser(@Body SignupInput signupInput);

    /**
     * Forgot password services
     */
    @POST("auth/forgot-password")
    ServiceCall<SuccessEmptyResponseSK> forgotPassword(@Body ForgotPasswordInput forgotPasswordInput);

    /**
     * Logout Services
     */

    @POST("auth/logout")
    ServiceCall<Void> onUserLogout();

    /**
     * Sends the ChangePasswordInput as the body and decodes into the same SuccessEmptyResponseSK
     * type as forgotPassword and setPassword.
     */
    @POST("auth/change-password")
    ServiceCall<SuccessEmptyResponseSK> changePassword(@Body ChangePasswordInput changePasswordInput);

    /**
     * Uses a separate path from change-password, with its own SetPasswordInput body.
     */
    @POST("auth/set-password")
    ServiceCall<SuccessEmptyResponseSK> setPassword(@Body SetPasswordInput setPasswordInput);
}
