/*
 * Callback contract for login and signup results: a UserBean on success, an error string on
 * failure.
 */
package in.nortavan.registrations.listeners;

import in.nortavan.registrations.UserBean;

public interface OnRegistrationListener {
    void onLoginSuccess(UserBean userBean);
    void onLoginError(String error);

    void onSignupSuccess(UserBean userBean);
    void onSignupError(String error);

}
