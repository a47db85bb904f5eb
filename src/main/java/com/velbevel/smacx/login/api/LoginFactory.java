/*
 * Builds the HTTP client for the login API and hands out Retrofit services bound to the base URL
 * as returned by ServerConstants.at. Both constructors give the client a logging interceptor set
 * to NONE and 30-second connect, read and write timeouts. The Context constructor also adds an
 * interceptor that sends a stored session cookie. getFactory lazily keeps one instance made with
 * the no-argument constructor, while callers may still construct their own factories.
 */
package com.velbevel.smacx.login.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoginFactory {

    public static final String BULBUL_BASE_URL = "https://login.example/api/v1/";
    public static final String BULBUL_PROD_URL = in.nortavan.http.ServerConstants.at("https://login.example/api/v1/");

    public static final String BULBUL_DEV_URL =in.nortavan.http.ServerConstants.at("http://login-staging.example/api/v1/");

    /**
     * Assigned only inside synchronized getFactory, so concurrent first calls still create a
     * single instance.
     */
    private static LoginFactory instance;

    final OkHttpClient defaultHttpClient;

    public static synchronized LoginFactory getFactory() {
        if (instance == null) {
            instance = new LoginFactory();
        }
        return instance;
    }

    final LoginApi mLoginApi;

    public LoginFactory() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but logs nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        defaultHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();

        mLoginApi = new LoginApi(in.nortavan.http.ServerConstants.at(BULBUL_BASE_URL), defaultHttpClient);
    }

    public LoginFactory(Context context) {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder defaultHttpClientBuilder = new OkHttpClient.Builder();

        // Read once here from the default shared preferences and captured by the interceptor, so a
        // sessionId saved later is not sent until a new factory is built.
        final String sessionId = getFromSharedPreference(context, "sessionId");

        defaultHttpClient= defaultHttpClientBuilder.addInterceptor(interceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Attach the stored session cookie, if any, to every request
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        // With a null or empty id the request passes through unchanged; otherwise
                        // a header such as Cookie: sessionId=abc is added.
                        if (!TextUtils.isEmpty(sessionId)) {
                            builder.addHeader("Cookie", "sessionId=" + sessionId);
                        }
                        Request newRequest = builder.build();
                        return chain.proceed(newRequest);
                    }
                })
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();


        mLoginApi = new LoginApi(in.nortavan.http.ServerConstants.at(BULBUL_BASE_URL), defaultHttpClient);
    }

    public LoginService newLoginService() {
        return mLoginApi.getLoginService();
    }

    /**
     * Builds any service interface on the same client and base URL as newLoginService, creating a
     * fresh Retrofit adapter each time.
     */
    public <T> T createService(final Class<T> type) {
        return mLoginApi.buildAdapter(in.nortavan.http.ServerConstants.at(BULBUL_BASE_URL), type);
    }

    public String getFromSharedPreference(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key has never been stored.
        return preferences.getString(key, null);
    }

}
