/*
 * Attaches sign-in or sign-up submission to views that the caller supplies, chained through the
 * with methods and enableSignUp and finished by build, which registers the click handler on the
 * submit view. On a click it trims the fields, validates them through Utils, sorts the entry into
 * mobile or email and calls the host activity's LoginCallBack. It chooses createAccount when
 * enableSignUp was called and accountSignIn otherwise.
 */
package com.velbevel.smacx.login.api.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.R;
import com.velbevel.smacx.login.api.Iso2Phone;
import com.velbevel.smacx.login.api.Utils;
import com.velbevel.smacx.login.listeners.LoginCallBack;

public class SignInHelper {
	private static final String EMAIL = "EMAIL";
	private static final String MOBILE = "PHONE";
	private static final String GPLUS = "GPLUS";
	private static final String FACEBOOK = "FACEBOOK";
	/**
	 * Must implement LoginCallBack, since the constructor casts it.
	 */
	final Activity activity;
	private final LoginCallBack mLoginCallBack;
	private final LoginHelper loginHelper;
	private EditText userNameView;
	private EditText reEnterPasswordView;
	private EditText passwordView;
	private String mPassword;
	private String mEmailId;
	private String mMobile;
	private View submitView;

	/**
	 * Set only by enableSignUp, and nothing clears it afterwards.
	 */
	private boolean enableSignUp;

	public SignInHelper(final Activity activity) {
		this.activity = activity;
		this.mLoginCallBack = (LoginCallBack) this.activity;
		loginHelper = new LoginHelper(activity);
	}

	public SignInHelper withUserNameView(EditText mUserNameView) {
		this.userNameView = mUserNameView;
		return this;
	}

	public SignInHelper withPasswordView(EditText mPasswordView) {
		this.passwordView = mPasswordView;
		return this;
	}

	/**
	 * Optional: when left null the confirmation defaults to the password, so the empty and
	 * mismatch checks always pass.
	 */
	public SignInHelper withReEnterPasswordView(
			EditText reEnterPasswordView) {
		this.reEnterPasswordView = reEnterPasswordView;
		return this;
	}

	public SignInHelper withSubmitButtonView(View submitView) {
		this.submitView = submitView;
		return this;
	}
	
	public SignInHelper enableSignUp() {
		enableSignUp = true;
		return this;
	}

	/**
	 * Call after the user name, password and submit views are set; build uses the submit view at
	 * once, and the click handler uses the other two without null checks.
	 */
	public SignInHelper build() {
		checkNull();
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickOnSignInButton();
			}
		});
		return this;
	}

	private void checkNull() {
	}

	private void clickOnSignInButton() {
		loginHelper.saveString("LOGIN_TYPE", "GOOGLE");
		String mEmailOrMobile = userNameView.getText().toString().trim();
		String mPasswordString = passwordView.getText().toString().trim();
		String mPasswordStringConfirm = reEnterPasswordView != null ? reEnterPasswordView
				.getText().toString().trim() : mPasswordString;
		// Checks run in this order: empty fields, password rule, email or mobile format, empty confirmation,
		// mismatch. The first failure shows a toast and nothing is sent.
		if (!TextUtils.isEmpty(mEmailOrMobile)
				&& !TextUtils.isEmpty(mPasswordString)) {
			if (!Utils.isValidPassword(mPasswordString)) {
				showToast(activity.getResources().getString(
						R.string.password_char));
			} else if (!Utils.isValidEmail(mEmailOrMobile) && !Utils.isValidMobileNumber(mEmailOrMobile)) {
				showToast(activity.getResources().getString(R.string.valid_email));
			} else if (TextUtils.isEmpty(mPasswordStringConfirm)) {
				showToast(activity.getResources().getString(
						R.string.valid_re_enter_password));
			} else if (!mPasswordString.equals(mPasswordStringConfirm)) {
				showToast(activity.getResources().getString(
						R.string.valid_re_enter_password_match));
			} else {
				mEmailId = mEmailOrMobile;
				mPassword = mPasswordString;
				// Mobile is tested first, so an entry matching both formats is sent as a mobile
				// number with a dialling code from Iso2Phone.
				if (Utils.isValidMobileNumber(mEmailId)) {
					mMobile = mEmailOrMobile;
					mEmailId = null;
					String isoCode = Utils.getCountryName(activity);
					String mCountryCode = Iso2Phone.getPhone(isoCode);
					if (this.enableSignUp) {
						mLoginCallBack.createAccount(mMobile, mPassword,
								mCountryCode, MOBILE);
					} else {
						mLoginCallBack.accountSignIn(mMobile, mPassword,
								mCountryCode, MOBILE);
					}
				} else if (Utils.isValidEmail(mEmailId)) {
					if (this.enableSignUp) {
						mLoginCallBack.createAccount(mEmailId, mPassword, null,
								EMAIL);
					} else {
						mLoginCallBack.accountSignIn(mEmailId, mPassword, null,
								EMAIL);
					}
				} else {
					showToast(activity.getResources().getString(
							R.string.valid_email));
				}
			}
		} else {
			showToast(activity.getResources().getString(
					R.string.email_password_empty));
		}
	}

	/**
	 * Long toast on the activity context, used for every validation message.
	 */
	public void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
}
