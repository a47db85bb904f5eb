/*
 * Hosts the login screen and carries out its actions: account sign-in, sign-up, password reset and
 * Facebook sign-up. The three form actions each show the progress dialog, enqueue a call on the
 * LoginService created in onCreate, and dismiss the dialog in the callback. A successful sign-in
 * or sign-up saves the user id, name and entered password through LoginHelper, sets RESULT_OK and
 * finishes. Failures show a toast and leave the screen open.
 */
package com.velbevel.smacx.login.api.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.OnRegistrationListener;
import com.velbevel.smacx.login.R;
import com.velbevel.smacx.login.SignupManager;
import in.nortavan.registrations.UserBean;
import com.velbevel.smacx.login.api.LoginFactory;
import com.velbevel.smacx.login.api.LoginService;
import com.velbevel.smacx.login.api.Utils;
import com.velbevel.smacx.login.api.model.Accounts;
import com.velbevel.smacx.login.api.model.LoginErrorResponse;
import com.velbevel.smacx.login.api.model.LoginResponse;
import com.velbevel.smacx.login.api.model.SignInRequestBody;
import com.velbevel.smacx.login.api.model.SignUpRequestBody;
import com.velbevel.smacx.login.listeners.LoginCallBack;
import in.nortavan.registrations.RegistrationType;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements LoginCallBack, OnRegistrationListener {

    private ProgressDialog progressDialog;
    private LoginHelper mLoginHelper;
    private LoginViewHolder holder;
    private LoginService mService;
    private SignupManager signupManager;
    /**
     * Set by accountSignIn and createAccount so the success handlers can save it under PASSWORD;
     * it is null until one of those runs.
     */
    private String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_new);

        holder = new LoginViewHolder(this);
        mLoginHelper = new LoginHelper(this);
        // Comes from a fresh factory built with the no-argument constructor, so requests carry no
        // session cookie; signupManager below shares this service, so the service must exist
        // first.
        mService = new LoginFactory().newLoginService();
        signupManager = new SignupManager(this, mService);
    }

    @Override
    public void onBackPressed() {
        // The view holder gets the first chance at the back key; only when it does not consume the
        // key does the activity handle it normally.
        if(!holder.onBackPressConsume()) {
            super.onBackPressed();
        }
    }

    @Override
    public void accountSignIn(final String mobile, final String password, final String countryCode, String provider) {

        SignInRequestBody body = new SignInRequestBody();

        body.setCountryCode(countryCode);
        body.setUid(mobile);
        body.setPassword(password);
        this.password = password;
        body.setProvider(provider);
        body.setDeviceId(Utils.getDeviceUniqueId(LoginActivity.this));
        body.setPlatform("ANDROID");

        showProgressDialog();

        // enqueue runs the call off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so the dialog and toasts can be touched here.
        mService.doLogin(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                dismissDialog();

                if (response.isSuccessful()) {
                    // A successful status with an empty body closes the dialog but saves nothing
                    // and keeps the screen open.
                    if (response.body() != null) {
                        String userId = response.body().getUserId();
                        mLoginHelper.saveString("user_id", userId);
                        // The typed mobile value, not a name from the server, is stored as
                        // user_name.
                        mLoginHelper.saveString("user_name", mobile);
                        mLoginHelper.saveString("PASSWORD", password);
                        holder.showToast("Login success.");
                        setResult(RESULT_OK);
                        finish();
                    }


                } else {
                    Gson gson = new Gson();
                    LoginErrorResponse token = null;
                    try {
                        // The error body is read as JSON, and unparseable text falls back to the
                        // generic message. For example, a server error Invalid password shows as
                        // Login failed, Invalid password.
                        token = gson.fromJson(new InputStreamReader(response.errorBody().byteStream()), LoginErrorResponse.class);
                    } catch (JsonParseException e) {
                        token = null;
                    }
                    String error = token != null ? token.getError() : "Please try again.";
                    Toast.makeText(LoginActivity.this, "Login failed, " + error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                dismissDialog();
                Toast.makeText(LoginActivity.this, "Login failed, Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void forgotPassword(String id, String countrycode, String provider) {

        SignInRequestBody body = new SignInRequestBody();

        // Any casing of email, such as EMAIL, sends the id as emailId; every other provider sends
        // it as a phone number together with the country code.
        if(provider.equalsIgnoreCase("email"))
            body.setEmailId(id);
        else {
            body.setPhoneNumber(id);
            body.setCountryCode(countrycode);
        }

        body.setProvider(provider);
        body.setDeviceId(Utils.getDeviceUniqueId(LoginActivity.this));
        body.setPlatform("ANDROID");

        showProgressDialog();
        mService.forgotPassword(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog();

                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // The success body is parsed with the same error model and its message field
                    // is shown.
                    LoginErrorResponse token = gson.fromJson(new InputStreamReader(response.body().byteStream()), LoginErrorResponse.class);
                    Toast.makeText(LoginActivity.this, "Password reset: " + token.getMessage(), Toast.LENGTH_SHORT).show();

                } else {
                    Gson gson = new Gson();
                    LoginErrorResponse token = null;
                    try {
                        token = gson.fromJson(new InputStreamReader(response.errorBody().byteStream()), LoginErrorResponse.class);
                    } catch (JsonParseException e) {
                        token = null;
                    }
                    // With a parsed error the toast reads Password reset failed: followed by the
                    // error; otherwise the message ends with a full stop.
                    Toast.makeText(LoginActivity.this, "Password reset failed" + (token != null ? ": " + token.getError() : "."), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "Password reset failed.", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    @Override
    public void createAccount(String id, final String password, String countryCode, String provider) {

        SignUpRequestBody body = new SignUpRequestBody();
        body.setPlatform("ANDROID");
        body.setDeviceId(Utils.getDeviceUniqueId(LoginActivity.this));

        List<Accounts> accounts = new ArrayList<Accounts>();
        Accounts account = new Accounts();
        account.setProvider(provider);
        // The check is case-sensitive: only PHONE puts the id in uid, and any other provider,
        // including phone, treats the id as an email address.
        if ("PHONE".equals(provider))
            account.setUid(id);
        else //normal email sign up
            account.setEmailId(id);
        account.setPassword(password);
        this.password = password;

        accounts.add(account);

        // The request always holds exactly one account.
        body.setAccounts(accounts);

        showProgressDialog();
        mService.doSignUp(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                dismissDialog();
                if (response.isSuccessful()) {

                    UserBean bean = new UserBean();
                    // Only a non-empty userId counts as success, and the bean carries just that id
                    // into onSignUpSuccess; otherwise the server message is shown.
                    if (!TextUtils.isEmpty(response.body().getUserId())) {
                        bean.setUserId(response.body().getUserId());
                        onSignUpSuccess(bean);
                    } else
                        onSignUpError(response.body().getMessage());
                } else {
                    try {
                        // The raw error body text is shown as it is; reading it can throw
                        // IOException, which falls back to a fixed message.
                        onSignUpError(response.errorBody().string());
                    } catch (IOException e) {
                        onSignUpError("Error in registration.");
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                dismissDialog();
                onSignUpError("Error in registration. Message: " + t.getMessage());
            }
        });
    }

    @Override
    public void fbLogin(String id) {

        // Initialises the Facebook SDK with the application context before the sign-up flow uses
        // it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        showProgressDialog();

        // The connectivity check runs on a new thread, and both outcomes return to the UI thread
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null signupManager is handled like having no connection: the dialog closes and
                // the connection-error string is shown.
                if (Utils.checkConnectivity(LoginActivity.this) && signupManager != null) {
                    // The login shows its screen, so it starts on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signupManager.performSignup(RegistrationType.FACEBOOK);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            Toast.makeText(LoginActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to SignupManager unchanged.
        if (signupManager != null)
            signupManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        // A null bean or an empty id leaves everything as it is, the dialog included; otherwise
        // the profile picture URL is saved too, which accountSignIn does not do.
        if(userBean != null && !TextUtils.isEmpty(userBean.getUserId())) {
            mLoginHelper.saveString("user_id", userBean.getUserId());
            mLoginHelper.saveString("user_name", userBean.getName());
            mLoginHelper.saveString("user_profile_pic", userBean.getProfilePicURL());
            mLoginHelper.saveString("PASSWORD", password);
            holder.showToast("Login success.");
            dismissDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoginError(String error) {
        dismissDialog();
        // The error text is ignored and the same message is shown every time.
        holder.showToast("Login failed.");
    }

    @Override
    public void onSignUpSuccess(UserBean bean) {
        if(bean != null && !TextUtils.isEmpty(bean.getUserId())) {
            mLoginHelper.saveString("user_id", bean.getUserId());
            mLoginHelper.saveString("user_name", bean.getName());
            mLoginHelper.saveString("user_profile_pic", bean.getProfilePicURL());
            mLoginHelper.saveString("PASSWORD", password);
            holder.showToast("Sign up success.");
            dismissDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSignUpError(String error) {
        dismissDialog();

        // A null or empty error gives a fixed message; any other text, such as a raw server body,
        // is shown as it is.
        if(TextUtils.isEmpty(error)) {
            holder.showToast("Sign up failed. ");
        }
        else {
            holder.showToast(error);
        }
    }

    private void showProgressDialog() {
        // The guard makes repeated actions reuse the open dialog instead of stacking new ones.
        if (progressDialog == null) {
            // The arguments are no title, the message, not indeterminate, and cancelable, so the
            // back key can close the dialog while taps outside, disabled on the next line, cannot.
            progressDialog = ProgressDialog.show(this, null, "Please wait..", false, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a new dialog and makes a
            // second dismissDialog call do nothing.
            progressDialog = null;
        }
    }

}
