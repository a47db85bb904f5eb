package com.velbevel.smacx.login.listeners;

/**
 * Actions from the login screen. Implementers receive the raw field values as entered.
 */
public interface LoginCallBack {

    public void accountSignIn(String emailId, String password, String deviceMacID, String pushId);

    public void forgotPassword(String emailId, String deviceMacID, String pushId);

    public void fbLogin(String name);

    public void createAccount(String name, String dob, String emailId, String phoneNumber);
}
