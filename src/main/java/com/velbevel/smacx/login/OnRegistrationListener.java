/*
 * Callbacks an Activity implements to receive login and sign-up results or error messages.
 */
package com.velbevel.smacx.login;

import in.nortavan.registrations.UserBean;

public interface OnRegistrationListener
{
	void onLoginSuccess(UserBean user);
	void onLoginError(String error);
	void onSignUpSuccess(UserBean user);
	void onSignUpError(String error);
}
