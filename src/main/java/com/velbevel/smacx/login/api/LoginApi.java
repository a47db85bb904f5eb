/*
 * Turns Retrofit service interfaces into working clients that share one OkHttpClient and one base
 * URL; getLoginService is buildAdapter applied to LoginService.
 */
package com.velbevel.smacx.login.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginApi {

    final OkHttpClient defaultHttpClient;
    final String baseUrl;

    public LoginApi(String url, OkHttpClient defaultHttpClient) {
        this.baseUrl = url;
        this.defaultHttpClient = defaultHttpClient;
    }

    public LoginService getLoginService() {
        return buildAdapter(baseUrl, LoginService.class);
    }

    <T> T buildAdapter(final String baseUrl, Class<T> type) {
        // A new Retrofit instance is built on every call, reusing the shared client, with Gson
        // converting bodies; Retrofit rejects a base URL that does not end in a slash.
        final Retrofit adapter = new Retrofit.Builder()
                .client(defaultHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return adapter.create(type);
    }
}
