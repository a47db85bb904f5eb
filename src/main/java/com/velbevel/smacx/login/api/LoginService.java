/*
 * Declares the Retrofit endpoints for sign-in, sign-up, device registration and password reset.
 * Each one is a POST on a path relative to the base URL and carries the three fixed headers below.
 * Calls return a LoginResponse when Gson should parse the reply, or a raw ResponseBody when the
 * caller reads it itself.
 */
package com.velbevel.smacx.login.api;

import android.support.annotation.Nullable;

import com.velbevel.smacx.login.api.model.LoginResponse;
import com.velbevel.smacx.login.api.model.SignInRequestBody;
import com.velbevel.smacx.login.api.model.SignUpRequestBody;
import com.velbevel.smacx.login.model.DeviceDetails;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginService {

    public static final String PRODUCT_ID = "productid:YOUR_PRODUCT_ID";
    public static final String AUTH_HEADER =
            "YOUR_AUTH_KEY:YOUR_AUTH_SECRET";

    public static final String CONTENT_TYPE_JSON = "Content-Type:application/json";

    @POST("user/action/signin")
    @Headers({AUTH_HEADER, CONTENT_TYPE_JSON, PRODUCT_ID})
    Call<LoginResponse> doLogin(@Body SignInRequestBody body);

    @POST("user/action/signin")
    @Headers({AUTH_HEADER, CONTENT_TYPE_JSON, PRODUCT_ID})
    @FormUrlEncoded
    Call<ResponseBody> doLogin(
            @Field("device_id") String deviceId,
            @Field("platform") String platform,
            @Field("provider") String provider,
            @Field("access_token") @Nullable String token,
            @Field("password") @Nullable String password);

    @POST("profile/user")
    @Headers({AUTH_HEADER, CONTENT_TYPE_JSON, PRODUCT_ID})
    Call<LoginResponse> doSignUp(@Body SignUpRequestBody body);

    @POST("device/create")
    @Headers({AUTH_HEADER, CONTENT_TYPE_JSON, PRODUCT_ID})
    Call<ResponseBody> createDevice(@Body DeviceDetails body);

    @POST("user/device/add")
    @Headers({AUTH_HEADER, CONTENT_TYPE_JSON, PRODUCT_ID})
    Call<ResponseBody> addDevice(@Body DeviceDetails body);

    @POST("user/action/password/reset")
    @Headers({AUTH_HEADER, CONTENT_TYPE_JSON, PRODUCT_ID})
    Call<ResponseBody> forgotPassword(@Body SignInRequestBody body);

}
