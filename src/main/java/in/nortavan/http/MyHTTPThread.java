/*
 * Performs one blocking HTTP request on a worker thread and hands the response text to a
 * MyHandler. run() picks a helper by the method code, each helper builds its own OkHttpClient with
 * 60-second connect, write and read timeouts and returns the body as a string, and run() then
 * calls onSuccess for a non-empty body or onError otherwise. The GET helper stores a session id
 * taken from the Set-Cookie header through AppPropertiesUtil, and the PUT and OPTIONS helpers send
 * whatever id was last stored in their Authorization header.
 */
package in.nortavan.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import in.nortavan.registrations.AppPropertiesUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyHTTPThread implements Runnable {
    private static final String TAG = MyHTTPThread.class.getSimpleName();
    /**
     * Content type of the bodies that the PUT and OPTIONS helpers build from input.
     */
    public static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * One of the ServerConstants codes GET, POST, PUT, OPTIONS or MULTIPART; any other value
     * leaves the response null, so run() reports an error.
     */
    private int method;
    private String url;
    /**
     * JSON body text for PUT and OPTIONS; for POST it is only compared with "REPORTS" to choose
     * the headers, and the body sent is reqBody.
     */
    private String input;
    @SuppressWarnings("unused")
    private int code;

    /**
     * Receives the outcome; its onSuccess and onError post a message, so the callback runs on the
     * handler's thread rather than this worker.
     */
    private MyHandler mHandler;
    /**
     * Prebuilt body sent by the POST and MULTIPART helpers.
     */
    private RequestBody reqBody;
    private Context context;


    public MyHTTPThread(MyHandler ref, String url, String input, int method, int code, RequestBody reqBody, Context context) {
        this.mHandler = ref;
        this.url = url;
        this.input = input;
        this.method = method;
        this.code = code;
        this.reqBody = reqBody;
        this.context = context;
    }

    /**
     * Also reported when a helper throws, because the exception is only logged and leaves the
     * response null.
     */
    private static final String EMPTY_RESPONSE = "Empty response";

    @Override
    public void run() {
        // Stays null when the helper throws an IOException or the method code matches no case.
        String response = null;
        Log.e("INPUT URL: ", url);
        switch (this.method) {
            case ServerConstants.GET:
                try {
                    response = run(this.url, context);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            case ServerConstants.POST:
                try {
                    response = runPost(this.url, this.input, reqBody);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            case ServerConstants.PUT:
                try {
                    response = runPUT(this.url, context);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            case ServerConstants.OPTIONS:
                try {
                    response = runOptions(this.url, context);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            case ServerConstants.MULTIPART:
                try {

                    response = runMultiPart(this.url, this.input, reqBody);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
                }
                break;
            default:
                break;
        }

        // An empty string counts as a failure too, so the callback's error method is called, not
        // resultService.
        if (response != null && !TextUtils.isEmpty(response)) {

            mHandler.onSuccess(response);

            Log.e(TAG, response);
        } else {
            mHandler.onError(EMPTY_RESPONSE);
        }
    }

    private String runPUT(String url, Context context) throws IOException {
        RequestBody body = RequestBody.create(JSON, this.input);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The Authorization header carries the session id that the GET helper saved from a
        // Set-Cookie header.
        Request request = new Request.Builder()
                .url(url)
                .addHeader(ServerConstants.AUTHORIZATION, AppPropertiesUtil.getSessionId(context))
                .put(body)
                .build();
        Call call = client.newCall(request);

        // Blocks this worker thread until the server answers or a 60-second timeout raises an
        // IOException.
        Response response = call.execute();
        return response.body().string();
    }

    private String runOptions(String url, Context context) throws IOException {
        RequestBody body = RequestBody.create(JSON, this.input);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader(ServerConstants.AUTHORIZATION, AppPropertiesUtil.getSessionId(context))
                .method("OPTIONS", body)
                .build();

        Call call = client.newCall(request);

        Response response = call.execute();
        return response.body().string();
    }

    private String run(String url, Context context) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Plain GET with no body; the productid header is added on every request except report
        // posts.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("productid","YOUR_PRODUCT_ID")
                .build();
        Call call = client.newCall(request);
        Response response = call.execute();

        try {
            // Session id is the value between '=' and ';' (or the end) of the cookie
            String cookie = response.header(ServerConstants.RESPONSE_SET_COOKIE);
            if (cookie != null) {
                // For "sid=abc123; Path=/" the id is "abc123"; for "sid=abc123" there is no ';',
                // so the end is the cookie length and the id is again "abc123".
                int end = cookie.indexOf(';');
                String sesId = cookie.substring(cookie.indexOf('=') + 1, end < 0 ? cookie.length() : end);
                // Overwrites any stored id, so later PUT and OPTIONS calls send the newest one.
                AppPropertiesUtil.setSessionID(context, sesId);
            }
        } catch (IndexOutOfBoundsException e) {
            // If ';' comes before the first '=', substring gets a begin index past its end and
            // throws; the error is only logged and the body is still returned.
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return response.body().string();
    }


    private String runPost(String url, String input, RequestBody reqBody) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Report posts (input equal to "REPORTS", any case) go out without the productid header;
        // all other posts carry it.
        Response response;
        // Reports are posted without the product id header
        if (input != null && input.equalsIgnoreCase("REPORTS"))
            response = client.newCall(
                    new Request.Builder()
                            .url(url)
                            .post(reqBody)
                            .build()
            ).execute();
        else
            response = client.newCall(
                    new Request.Builder()
                            .url(url)
                            .post(reqBody)
                            .addHeader("productid","YOUR_PRODUCT_ID")
                            .build()
            ).execute();

        // A non-2xx status is turned into an IOException after closing the response, which run()
        // logs and reports as "Empty response".
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response.code());
        }

        return response.body().string();
    }

    private String runMultiPart(String url, String input, RequestBody reqBody) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The status is not checked here, so a non-empty error body reaches onSuccess like a
        // normal result.
        Response response = client.newCall(
                new Request.Builder()
                        .url(url)
                        .post(reqBody)
                        .addHeader("productid","YOUR_PRODUCT_ID")
                        .build()
        ).execute();

        return response.body().string();
    }

}
