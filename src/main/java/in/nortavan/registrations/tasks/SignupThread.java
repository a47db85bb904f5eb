/*
 * Sends a signup request on a background thread and reports the outcome to a SignupHandler. run
 * builds a JSON body from the RegistrationBean, posts it to the signup endpoint, and can store a
 * session id taken from the first Set-Cookie header. It then parses the reply to choose between
 * handler.onSuccess and handler.onError. Every failure, thrown exceptions included, goes through
 * sendError, which drops empty messages, and the connection is released in a finally block once
 * perform has returned.
 */
package in.nortavan.registrations.tasks;

import android.content.Context;
import android.text.TextUtils;

import in.nortavan.registrations.AppPropertiesUtil;
import in.nortavan.registrations.Constants;
import in.nortavan.registrations.HttpRequestWrapper;
import in.nortavan.registrations.RegistrationBean;
import in.nortavan.registrations.UserBean;
import in.nortavan.registrations.handlers.SignupHandler;
import in.nortavan.registrations.logger.Logger;
import in.nortavan.registrations.tasks.helpers.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupThread extends Thread{
    private static final String TAG = "SignupThread";
    private Context context= null;
    private SignupHandler handler = null;
    private RegistrationBean registrationBean;


    /**
     * All three arguments must be non-null for run to do anything; if any is null, the thread
     * exits without calling the handler.
     */
    public SignupThread(Context context, SignupHandler handler,RegistrationBean registrationBean)
    {
        this.context = context;
        this.handler = handler;
        this.registrationBean = registrationBean;
    }

    /**
     * Handler callbacks are invoked directly from this worker thread, not from the thread that
     * started it.
     */
    @Override
    public void run() {


        if(context!=null && handler!=null && registrationBean!=null)
        {
            if(registrationBean.getUserBean()!=null){
                UserBean userBean = registrationBean.getUserBean();
                JSONObject requestJsonObject = buildRequestJSON();
                // The request carries the access token, so its contents are not logged
                Logger.info("requst json built");
                if(requestJsonObject!=null){
                    try{
                        HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
                        // The full URL is the base plus the signup path, wrapped by
                        // in.nortavan.http.ServerConstants.at, which is a different class from
                        // this package's ServerConstants.
                        httpRequestWrapper.setServerUrl(in.nortavan.http.ServerConstants.at(ServerConstants.BULBUL_BASE_URL+ServerConstants.USER_SIGNUP));
                        httpRequestWrapper.setConnectionTimeout(ServerConstants.CONNECTION_TIMEOUT);
                        httpRequestWrapper.setRequestType("POST");
                        httpRequestWrapper.setHttpRequestObject(requestJsonObject);
                        httpRequestWrapper.setHttpRequestContentType(ServerConstants.CONTENT_TYPE_JSON);
                        HttpResponse httpResponse = httpRequestWrapper.perform();
                        // This inner try makes releaseConnections run whether parsing succeeds,
                        // breaks out early, or throws into the outer catch blocks.
                        try{
                        if(httpResponse!=null){
                            HttpEntity entity = httpResponse.getEntity();
                            int statusCode  = httpResponse.getStatusLine().getStatusCode();

                            Logger.info(TAG,"status code is:"+statusCode);

                            String responseContent = null;
                            // Session capture runs only when the global flag is on. Only the first
                            // header named exactly Set-Cookie (the match is case-sensitive) is
                            // used, and the loop stops there even if parsing it fails.
                            if(Constants.IS_SESSION_ENABLED){

                                Header[] headers = httpResponse.getAllHeaders();
                                if(headers !=null && headers.length >0){
                                    for (Header header : headers) {
                                        if(header !=null && header.getName().equals("Set-Cookie")){
                                            String sessionSt = header.getValue();
                                            try{
                                                // Takes the text between the first '=' and the first
                                                // ';', or the end of the value if there is no ';'.
                                                // Example: for "SID=abc123; Path=/", j=3 and k=10,
                                                // so the id is "abc123". If there is no '=', j is -1
                                                // and everything up to ';' is kept.
                                                int j = sessionSt.indexOf('=');
                                                int k = sessionSt.indexOf(';');
                                                if(k < 0) k = sessionSt.length();
                                                // If ';' comes before '=', as in "a;b=c",
                                                // substring(4, 1) throws; the exception is swallowed
                                                // and no session id is stored.
                                                String sessionID = sessionSt.substring( j + 1 , k);
                                                AppPropertiesUtil.setSessionID(context, sessionID);
                                            }catch (IndexOutOfBoundsException e) {
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            // If reading the body fails, convertingInputToString returns null,
                            // which leads to the empty-response error below.
                            if(entity!=null){
                                responseContent = Util.convertingInputToString(entity.getContent());
                            }
                            // 200 and 201 are handled the same way; any other status is reported
                            // as an error carrying its reason phrase.
                            switch (statusCode){
                                case HttpStatus.SC_OK:
                                case HttpStatus.SC_CREATED:
                                    if(!TextUtils.isEmpty(responseContent)){
                                        Logger.info("response json:" + responseContent);
                                        JSONObject responseJson = new JSONObject(responseContent);

                                        // Success needs both a user_id key and exists equal to
                                        // "true"; Android's getString coerces values, so a JSON
                                        // boolean true also matches. If user_id is present but
                                        // exists is absent, getString throws a JSONException, and
                                        // the outer catch turns it into an error callback.
                                        if(responseJson.has("user_id") && TextUtils.equals(responseJson.getString("exists"), "true")) {
                                            String userId = responseJson.getString("user_id");
                                            // An empty user_id falls through to the
                                            // invalid-response error.
                                            if(userBean !=null && !TextUtils.isEmpty(userId)) {
                                                userBean.setUserId(userId);
                                                userBean.setAccessToken(registrationBean.getAccessToken());
                                                handler.onSuccess(userBean);
                                                // This break leaves the switch, skipping the
                                                // invalid-response error below.
                                                break;
                                            }
                                        }
                                        sendError("Invalid response from SMACx server");
                                    }
                                    else{
                                        sendError("Response from SMACx server is null");
                                        Logger.warn(TAG, "Response is null");
                                        break;
                                    }
                                    break;

                                default:
                                    Logger.warn(TAG, "Error in response:"+httpResponse.getStatusLine().getReasonPhrase());
                                    sendError("Error in SMACX server response:"+httpResponse.getStatusLine().getReasonPhrase());
                            }
                        }
                        else{
                            Logger.warn(TAG, "result entity is null");
                            sendError("Response from SMACx is null");
                        }
                        }finally{
                            httpRequestWrapper.releaseConnections();
                        }

                    }catch (JSONException e) {
                        // Each catch logs the trace and forwards the exception message. Java
                        // requires the specific types to come before the general Exception
                        // handler.
                        Logger.logStackTrace(e);
                        String error = e.getMessage();
                        sendError(error);
                    } catch (IllegalArgumentException e) {
                        Logger.logStackTrace(e);
                        String error = e.getMessage();
                        sendError(error);
                    } catch (IllegalStateException e) {
                       Logger.logStackTrace(e);
                        String error = e.getMessage();
                        sendError(error);
                    } catch (UnsupportedEncodingException e) {
                        Logger.logStackTrace(e);
                        String error = e.getMessage();
                        sendError(error);
                    }  catch (IOException e) {
                        Logger.logStackTrace(e);
                        String error = e.getMessage();
                        sendError(error);
                    } catch (Exception e) {
                        Logger.logStackTrace(e);
                        String error = e.getMessage();
                        sendError(error);
                    }
                }
            }else{
                // Reached when the registration bean has no user bean; no request is sent and no
                // callback fires.
                Logger.warn(TAG, "Context is null");
            }
        }
        // Thread.run does nothing for a thread created without a Runnable, so this call has no
        // effect here.
        super.run();
    }

    /**
     * Forwards only non-empty messages, so an exception whose getMessage is null produces no
     * callback at all.
     */
    private void sendError(String error) {
        if(handler!= null && !TextUtils.isEmpty(error)){
            handler.onError(error);
        }
    }

    /**
     * Builds the signup body from the user and registration beans, adding each optional field only
     * when it is non-empty. Returns null when the context, the registration bean or the user bean
     * is missing.
     */
    private JSONObject buildRequestJSON() {
        JSONObject jsonObject = null;
        if(context!=null && registrationBean!=null && registrationBean.getUserBean()!=null){
            jsonObject = new JSONObject();
            try{
                UserBean userBean = registrationBean.getUserBean();

                if(!TextUtils.isEmpty(userBean.getUserId()))
                    jsonObject.put("user_id", userBean.getUserId());

                if(!TextUtils.isEmpty(registrationBean.getPushId()))
                    jsonObject.put("push_id", registrationBean.getPushId());

                if(!TextUtils.isEmpty(userBean.getName()))
                    jsonObject.put("name", userBean.getName());

                // platform is the only top-level field that is always sent.
                jsonObject.put("platform", "ANDROID");

                // Device and account details are only sent along with a MAC id
                if(!TextUtils.isEmpty(registrationBean.getDeviceMacId())){
                    jsonObject.put("mac_id", registrationBean.getDeviceMacId());

                    if(!TextUtils.isEmpty(registrationBean.getDeviceId()))
                        jsonObject.put("device_id", registrationBean.getDeviceId());

                    if(!TextUtils.isEmpty(userBean.getProfilePicURL()))
                        jsonObject.put("photo_url", userBean.getProfilePicURL());

                    // When a MAC id is present, accounts holds exactly one object with provider
                    // (the registration type's name()), uid and access_token; any missing value is
                    // left out, so the object can be empty.
                    JSONArray accountsArray = new JSONArray();
                    JSONObject accountObject = new JSONObject();
                    if(registrationBean.getRegistrationType()!=null)
                        accountObject.put("provider", registrationBean.getRegistrationType().name());
                    if(!TextUtils.isEmpty(registrationBean.getProfileId()))
                        accountObject.put("uid", registrationBean.getProfileId());
                    if(!TextUtils.isEmpty(registrationBean.getAccessToken()))
                        accountObject.put("access_token", registrationBean.getAccessToken());

                    accountsArray.put(accountObject);
                    jsonObject.put("accounts", accountsArray);
                }

            }catch (JSONException e) {
                // If a put throws, the object built so far is still returned.
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
