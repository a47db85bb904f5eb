package com.velbevel.smacx.login.api.model;

/** Body of a failed sign-in or of a password reset answer. */
public class LoginErrorResponse {

    private String error;
    private String message;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
