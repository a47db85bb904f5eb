/*
 * Moves signup outcomes onto the looper of the thread that created the handler, since the implicit
 * super call is the no-argument Handler constructor. It passes them to the context when that
 * context implements OnRegistrationListener. onSuccess sends a UserBean and onError sends a text,
 * each tagged SUCCESS or ERROR for the switch in handleMessage.
 */
package in.nortavan.registrations.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.nortavan.registrations.UserBean;
import in.nortavan.registrations.listeners.OnRegistrationListener;

/**
 * Handler that delivers signup results to the calling context on its thread.
 */
public class SignupHandler extends Handler {

    private Context context = null;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    /**
     * Constructor
     *
     * @param context Calling context.
     */
    public SignupHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg != null && context != null) {
            switch (msg.what) {
                case SUCCESS:
                    // Both branches need a non-null obj, so onSuccess(null) or onError(null)
                    // reaches no listener at all.
                    if (msg.obj != null && context instanceof OnRegistrationListener) {
                        ((OnRegistrationListener) context).onSignupSuccess((UserBean) msg.obj);
                    }
                    break;

                case ERROR:
                    if (msg.obj != null && context instanceof OnRegistrationListener) {
                        ((OnRegistrationListener) context).onSignupError((String) msg.obj);
                    }
                    break;
            }
        }
    }

    public void onSuccess(UserBean userBean) {
        Message message = new Message();
        message.what = SUCCESS;
        message.obj = userBean;
        this.sendMessage(message);
    }

    public void onError(String message1) {
        Message message = new Message();
        message.what = ERROR;
        message.obj = message1;
        this.sendMessage(message);
    }
}
