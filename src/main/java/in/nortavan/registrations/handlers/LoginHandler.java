/*
 * Carries login outcomes from the thread that calls onSuccess or showError to the thread whose
 * looper this handler was created on. On that thread, handleMessage passes them to a
 * RegistrationActivity context. Each call wraps its data in a Message tagged SUCCESS or ERROR, and
 * the dispatch does nothing when the context is null or is not that activity.
 */
package in.nortavan.registrations.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.nortavan.registrations.RegistrationActivity;
import in.nortavan.registrations.UserBean;

/**
 * Handler that delivers login results to the calling activity on its thread.
 */
public class LoginHandler extends Handler {

    /**
     * Message codes shared only by the two senders and the switch below; any other what value
     * matches no case and is ignored.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    private Context context = null;

    /**
     * Constructor
     *
     * @param context Calling context.
     */
    public LoginHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg != null && context != null) {
            switch (msg.what) {
                case SUCCESS:
                    // A success without a user object is dropped.
                    if (msg.obj != null && context instanceof RegistrationActivity) {
                        ((RegistrationActivity) context).onLoginSuccess((UserBean) msg.obj);
                    }
                    break;

                case ERROR:
                    // The error path always passes the same fixed text to onLoginError, whatever
                    // the message carries.
                    if (context instanceof RegistrationActivity) {
                        ((RegistrationActivity) context)
                                .onLoginError("Could not perform this operation. Please try again");
                    }
                    break;
            }
        }
    }

    public void showError(int messageId) {
        Message message = new Message();
        message.what = ERROR;
        sendMessage(message);
    }

    public void onSuccess(UserBean userBean) {
        Message message = new Message();
        message.what = SUCCESS;
        message.obj = userBean;
        this.sendMessage(message);
    }
}
