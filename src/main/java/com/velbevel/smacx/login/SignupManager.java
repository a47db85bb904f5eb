/*
 * Starts a Facebook or Google sign-up for an Activity, records the chosen provider in LoginHelper
 * under LOGIN_TYPE, and passes activity results to that provider's helper. performSignup does
 * nothing for a null type, a null activity or any other type. The activity must forward its
 * results to onActivityResult so that the helper's login can finish.
 */
package com.velbevel.smacx.login;

import android.app.Activity;
import android.content.Intent;

import com.velbevel.smacx.login.api.LoginService;
import com.velbevel.smacx.login.googleplus.GooglePlusSignupHelper;
import in.nortavan.registrations.RegistrationType;

public class SignupManager implements SMACxCallBackManager
{

	private Activity activity;
	private LoginService mService;
	private FacebookSignupHelper facebookHelper;
	private GooglePlusSignupHelper gPlusHelper;
	LoginHelper loginHelper;

	public SignupManager(Activity activity, LoginService service)
	{
		this.activity = activity;
		this.mService = service;
		loginHelper = new LoginHelper(activity);
	}



	public void performSignup(RegistrationType type)
	{

		if (type != null && activity != null)
		{
			if (type == RegistrationType.FACEBOOK)
			{
				// The login type is saved before the login starts, so it stays stored even when
				// the login is cancelled or fails.
				loginHelper.saveString(LoginHelper.LOGIN_TYPE, LoginHelper.FACEBOOK);
				facebookHelper = new FacebookSignupHelper(activity);
				facebookHelper.initFacebookLogin();
			}
			else if (type == RegistrationType.GPLUS)
			{
				loginHelper.saveString(LoginHelper.LOGIN_TYPE, LoginHelper.GOOGLE);
				// Cleared so that Google results skip the Facebook branch in onActivityResult.
				// gPlusHelper is not cleared on the Facebook path, but the Facebook branch is
				// checked first.
				facebookHelper = null;
				gPlusHelper = new GooglePlusSignupHelper(activity);
				gPlusHelper.initGooglePlusLogin();
			}
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to the helper of the flow started last. The helper's own return value is not
		// checked.
		if (facebookHelper != null)
		{
			facebookHelper.onActivityResult(requestCode, resultCode, data);
			return true;
		}
		else if (gPlusHelper != null)
		{
			gPlusHelper.onActivityResult(requestCode, resultCode, data);
			return true;
		}
		return false;
	}




}
