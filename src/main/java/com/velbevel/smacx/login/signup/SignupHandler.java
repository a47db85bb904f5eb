/*
 * Carries sign-up results onto the thread that created the handler and passes them to the context
 * when it implements OnRegistrationListener. onSuccess and onError wrap a UserBean or a String in
 * a Message whose what is SUCCESS or ERROR, and handleMessage casts obj back according to that
 * code. A message is dropped if its obj is null, its code is unknown, or the context lacks the
 * listener.
 */
package com.velbevel.smacx.login.signup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velbevel.smacx.login.OnRegistrationListener;
import in.nortavan.registrations.UserBean;

public class SignupHandler extends Handler{
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    private Context context = null;

    /**
     * The implicit no-argument Handler constructor binds to the calling thread's Looper, so this
     * must be created on a thread that has one, such as the UI thread.
     */
    public SignupHandler(Context activityContext) {
        context = activityContext;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        if(message != null && context != null) {
            switch (message.what) {
                case SUCCESS: {
                    if(message.obj != null && context instanceof OnRegistrationListener) {
                        ((OnRegistrationListener) context).onSignUpSuccess((UserBean) message.obj);
                    }
                }
                break;
                case ERROR: {
                    if(message.obj != null && context instanceof OnRegistrationListener) {
                        ((OnRegistrationListener) context).onSignUpError((String) message.obj);
                    }
                }
                break;
            }
        }
    }

    public void onSuccess(UserBean registrationBean) {
        Message successMessage = new Message();
        successMessage.what = SUCCESS;
        successMessage.obj = registrationBean;
        sendMessage(successMessage);
    }

    public void onError(String message) {
        Message errorMessage = new Message();
        errorMessage.what = ERROR;
        errorMessage.obj = message;
        sendMessage(errorMessage);
    }
}
