/*
 * Bridges a background HTTP call back to a callback on the handler's thread. The constructor
 * starts a MyHTTPThread at once. The worker reports through onSuccess or onError, which post
 * SUCCESS or ERROR messages, and handleMessage forwards them to the callback along with the
 * request code. Handler's no-argument constructor binds to the current thread's Looper, so this
 * must be built on a thread that has one.
 */
package quamerex.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import okhttp3.RequestBody;

public class MyHandler extends Handler {

    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    /**
     * Held weakly so a pending request does not keep the callback alive; if it has been collected,
     * the result is dropped silently.
     */
    private WeakReference<IHTTPCallBack> callback;
    private int code;
    private RequestBody reqBody;

    public MyHandler(IHTTPCallBack callback, String url, int method, String input, int code, RequestBody reqBody, Context context) {
        this.callback = new WeakReference<>(callback);
        this.code = code;
        MyHTTPThread myHTTPThread = new MyHTTPThread(this, url, input, method, code, reqBody, context);
        new Thread(myHTTPThread).start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg != null) {
            switch (msg.what) {
                case SUCCESS:
                    if (msg.obj != null && callback != null && callback.get() != null) {
                        callback.get().resultService(msg.obj.toString(), code);
                    }
                    break;
                case ERROR:
                    if (msg.obj != null && callback != null && callback.get() != null) {
                        callback.get().error(msg.obj.toString());
                    }
                    break;
            }
        }
    }

    public void onSuccess(String result) {
        Message msg = new Message();
        msg.what = SUCCESS;
        msg.obj = result;
        sendMessage(msg);
    }

    public void onError(String error) {
        Message msg = new Message();
        msg.what = ERROR;
        msg.obj = error;
        sendMessage(msg);
    }
}
