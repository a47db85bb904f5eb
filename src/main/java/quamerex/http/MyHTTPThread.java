/*
 * Performs one blocking HTTP call off the main thread and hands the outcome to a MyHandler. run
 * picks GET, POST or multipart from the method code. Each path builds a fresh OkHttpClient with
 * 60-second connect, write and read timeouts and reads the whole body as a string. An IOException
 * is logged and leaves the result null, so the handler receives onError instead of onSuccess. The
 * GET path also stores a session value from the Set-Cookie header through
 * ApiConstants.setSessionID, which is why a Context is passed in.
 */
package quamerex.http;

import quamerex.util.ApiConstants;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyHTTPThread implements Runnable {

    private static final String TAG = MyHTTPThread.class.getSimpleName();
    private MyHandler mHandler;
    private String url;
    private String input;
    private int method, code;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private RequestBody reqBody;
    private Context context;

    public MyHTTPThread(MyHandler mHandler, String url, String input, int method, int code, RequestBody reqBody, Context context) {
        this.mHandler = mHandler;
        this.url = url;
        this.method = method;
        this.input = input;
        this.code = code;
        this.reqBody = reqBody;
        this.context = context;
    }

    public void run() {
        String result = null;
        Log.e("INPUT URL: ", url);
        // Any method value other than the three ApiConstants cases falls to default, leaves result
        // null and ends in onError.
        switch (method) {
            case ApiConstants.GET:
                try {
                    result = run(url, context);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            case ApiConstants.POST:
                try {
                    result = runPost(url, input, reqBody);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            case ApiConstants.MULTIPART:
                try {
                    result = runMultiPart(url, input, reqBody);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            default:
                break;
        }
        // A blank body or a failed call counts as a failure, reported once here, so callers never
        // receive an empty success string.
        if (result != null && !TextUtils.isEmpty(result)) {
            // onSuccess only posts a message, so the callback runs later on the handler's looper
            // thread, not on this worker thread.
            mHandler.onSuccess(result);
            Log.e(TAG, result);
        } else {
            mHandler.onError(EMPTY_RESPONSE);
        }
    }

    private static final String EMPTY_RESPONSE = "Empty response";

    /**
     * The context is used only to store the session id, and the productid header is sent on every
     * GET.
     */
    private String run(String url, Context context) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("productid", "YOUR_PRODUCT_ID")
                .build();

        // execute blocks this worker thread until a response arrives or a 60-second timeout fires;
        // network failures throw IOException back to run.
        Response response = client.newCall(request).execute();
        try {
            // OkHttp's header returns the last value of that name, so when several Set-Cookie
            // headers arrive only the last one is parsed.
            String cookies = response.header("Set-Cookie");
            if (cookies != null) {
                // Takes the text between the first '=' and the first ';' (or the end), e.g.
                // "sid=abc; Path=/" gives "abc". A ';' before the '=' makes substring throw and no
                // session id is stored.
                int end = cookies.indexOf(';');
                String sessionInfo = cookies.substring((cookies.indexOf('=') + 1), end < 0 ? cookies.length() : end);
                ApiConstants.setSessionID(context, sessionInfo);
            }

        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // The HTTP status is not checked, so a non-empty body from an error response is still
        // passed on to onSuccess.
        return response.body().string();
    }

    private String runPost(String url, String typeName, RequestBody body) throws IOException {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The input string acts as a type name here: "reports" in any letter case sends the
        // request without the productid header, while null or any other value adds it.
        if ((typeName != null) && typeName.equalsIgnoreCase("REPORTS")) {
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("productid", "YOUR_PRODUCT_ID")
                    .build();

            Response response = client.newCall(request).execute();
            return response.body().string();
        }

    }

    /**
     * Unlike runPost, typeName does not change the request here: the caller's body is always
     * posted with the productid header.
     */
    private String runMultiPart(String url, String typeName, RequestBody body) throws IOException {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("productid", "YOUR_PRODUCT_ID")
                .build();


        Response response = client.newCall(request).execute();
        return response.body().string();

    }

}
