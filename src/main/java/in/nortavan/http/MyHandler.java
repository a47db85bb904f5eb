/*
 * Starts an HTTP request on a new thread and delivers its outcome to an IHTTPCallBack on the
 * thread whose Looper this handler is bound to. The worker calls onSuccess or onError, each of
 * which queues a message, and handleMessage turns that message into resultService with the request
 * code given at construction, or into error.
 */
package in.nortavan.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import okhttp3.RequestBody;

/**
 * Handler for posting results of the http request back to the creating thread
 * 
 */
@SuppressLint("HandlerLeak")
public class MyHandler extends Handler {

	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	/**
	 * Weak, so a pending request does not keep the callback alive; once it is collected, results
	 * are dropped silently.
	 */
	private WeakReference<IHTTPCallBack> callback;
	@SuppressWarnings("unused")
	private RequestBody reqBody;
	/**
	 * Returned with each result so a caller running several requests can tell them apart.
	 */
	private int code;

	public MyHandler(IHTTPCallBack ref, String url, int method, String input,
			int code, RequestBody reqBody, Context context) {
		this.callback = new WeakReference<IHTTPCallBack>(ref);
		this.code = code;
		Runnable runnable = new MyHTTPThread(this, url, input, method, code,
				reqBody, context);
		// The request begins as soon as the handler is built; creating one is what issues the
		// request.
		new Thread(runnable).start();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null) {
			switch (msg.what) {
			case SUCCESS:
				if (msg.obj != null)
					if (callback != null) {
						if (callback.get() != null) {
							callback.get().resultService(msg.obj.toString(),
                                    code);
						}
					}
				break;

			case ERROR:
				if (msg.obj != null)
					if (callback != null) {
						if (callback.get() != null) {
							callback.get().error(msg.obj.toString());
						}
					}
				break;
			default:
				break;
			}
		}
	}

	/** To be called after successful operation **/
	public void onSuccess(String result) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = result;
		// Called from the worker thread; the message is queued and handleMessage runs later on the
		// handler's own thread.
		MyHandler.this.sendMessage(msg);
	}

	/** To be called if error occurs **/
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		MyHandler.this.sendMessage(msg);
	}

}
