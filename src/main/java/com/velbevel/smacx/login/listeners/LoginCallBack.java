/*
 * Callbacks a login screen invokes for password sign-in, password reset, Facebook login and
 * account creation, each carrying a provider string.
 */
package com.velbevel.smacx.login.listeners;

public interface LoginCallBack {

    public void accountSignIn(String id, String password, String countryCode, String provider);

    public void forgotPassword(String id, String countryCode, String provider);

    public void fbLogin(String provider);

    public void createAccount(String id, String password, String countryCode, String provider);
}
