/*
 * Performs a sign-in request and turns the reply into a UserBean. execute builds the body with
 * getRequestJsonObject, posts it to the sign-in endpoint and can store a session id from the first
 * Set-Cookie header. It then parses the body as JSON and hands it to parseResponseAndStoreData for
 * 200, 204 and 400 replies. Any other status, a missing response or any exception yields null, and
 * nothing is reported through callbacks; the caller reads the return value.
 */
package in.nortavan.registrations.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import in.nortavan.registrations.AppPropertiesUtil;
import in.nortavan.registrations.Constants;
import in.nortavan.registrations.HttpRequestWrapper;
import in.nortavan.registrations.RegistrationBean;
import in.nortavan.registrations.UserBean;
import in.nortavan.registrations.logger.Logger;
import in.nortavan.registrations.tasks.ServerConstants;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    private static final String TAG = "LoginHelper";

    private Context context= null;
    private RegistrationBean registrationBean;

    public LoginHelper(Context context, RegistrationBean registrationBean) {
        this.context = context;
        this.registrationBean = registrationBean;
    }

    /**
     * Returns null when the context is missing, the profile id is empty or the request fails;
     * otherwise it returns a UserBean whose fields may all be unset.
     */
    public UserBean execute(){
        String result = null;
        if(context!=null){
            JSONObject requestJsonObject = getRequestJsonObject();
            if(requestJsonObject!=null){
                // Declared outside the try so that the finally block can release it; the null
                // check there covers a constructor that throws.
                HttpRequestWrapper httpRequestWrapper = null;
                try{
                    httpRequestWrapper = new HttpRequestWrapper();
                    httpRequestWrapper.setServerUrl(in.nortavan.http.ServerConstants.at(ServerConstants.BULBUL_BASE_URL+ServerConstants.USER_LOGININ));
                    httpRequestWrapper.setConnectionTimeout(ServerConstants.CONNECTION_TIMEOUT);
                    httpRequestWrapper.setRequestType("POST");
                    httpRequestWrapper.setHttpRequestObject(requestJsonObject);
                    httpRequestWrapper.setHttpRequestContentType(ServerConstants.CONTENT_TYPE_JSON);
                    HttpResponse httpResponse = httpRequestWrapper.perform();
                    if(httpResponse!=null){

                        HttpEntity entity = httpResponse.getEntity();
                        int statusCode  = httpResponse.getStatusLine().getStatusCode();

                        // Same session-cookie handling as SignupThread: the id is the text between
                        // the first '=' and the first ';'. Only the first Set-Cookie header is
                        // tried, and a malformed value is ignored.
                        if(Constants.IS_SESSION_ENABLED){

                            Header[] headers = httpResponse.getAllHeaders();
                            if(headers !=null && headers.length >0){
                                for (Header header : headers) {
                                    if(header !=null && header.getName().equals("Set-Cookie")){
                                        String sessionSt = header.getValue();
                                        try{
                                            int j = sessionSt.indexOf('=');
                                            int k = sessionSt.indexOf(';');
                                            if(k < 0){
                                                k = sessionSt.length();
                                            }
                                            String sessionID = sessionSt.substring( j + 1 , k);
                                            AppPropertiesUtil.setSessionID(context, sessionID);
                                        }catch (IndexOutOfBoundsException e) {
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        if(entity!=null){
                            result = Util.convertingInputToString(entity.getContent());
                        }

                        // The body is parsed before the status is checked, so a non-JSON body
                        // throws here and execute returns null. An absent body gives a null object
                        // instead.
                        JSONObject jsonObject = result != null ? new JSONObject(result) : null;

                        // With a 204 and no entity, jsonObject is null and the returned UserBean
                        // has no fields set. An entity with an empty body instead throws while
                        // parsing, and execute returns null.
                        switch (statusCode){
                            case HttpStatus.SC_OK:
                            case HttpStatus.SC_NO_CONTENT:
                                Logger.info(TAG, "Current account linked with UserHandle");
                                // Create UserBean
                                return parseResponseAndStoreData(jsonObject);
                            // A 400 also yields a UserBean built from the error body, so a
                            // non-null result alone does not mean the sign-in was accepted.
                            case HttpStatus.SC_BAD_REQUEST:
                                Logger.warn(TAG, "Error in response:"+httpResponse.getStatusLine().getReasonPhrase());
                                return parseResponseAndStoreData(jsonObject);
                            // Other statuses fall out of the switch and reach the final return
                            // null.
                            default:
                                Logger.warn(TAG, "Error in response:"+httpResponse.getStatusLine().getReasonPhrase());
                        }
                    }

                    else{
                        Logger.warn(TAG, "response is null");
                    }


                }catch (IllegalArgumentException e) {
                    // Failures are only logged; the caller just sees null.
                    Logger.logStackTrace(e);
                } catch (IllegalStateException e) {
                    Logger.logStackTrace(e);
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                } finally {
                    if(httpRequestWrapper!=null){
                        httpRequestWrapper.releaseConnections();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Never returns null. Copies user_id, profile_picture, name and location into a new UserBean
     * when each key exists and its value is non-empty. A parse error part way through keeps the
     * fields already set.
     */
    private UserBean parseResponseAndStoreData(JSONObject jsonObject) {
        UserBean userBean = new UserBean();

        if(context != null && jsonObject!=null){

            try{

                if(jsonObject.has("user_id")){
                    String userId = jsonObject.getString("user_id");
                    if(!TextUtils.isEmpty(userId)){
                        userBean.setUserId(userId);
                    }
                }


                if(jsonObject.has("profile_picture")){
                    String profileURL = jsonObject.getString("profile_picture");
                    if(!TextUtils.isEmpty(profileURL)){
                        userBean.setProfilePicURL(profileURL);
                    }
                }

                if(jsonObject.has("name")){
                    String name = jsonObject.getString("name");
                    if(!TextUtils.isEmpty(name)){
                        userBean.setName(name);
                    }
                }
                if(jsonObject.has("location")){
                    String location = jsonObject.getString("location");
                    if(!TextUtils.isEmpty(location)){
                        userBean.setLocation(location);
                    }
                }
            }catch (JSONException e) {
                Logger.warn(TAG, "Error while parsing the JSON. "+e);
            }catch (Exception e) {
                Logger.warn(TAG, "Unknown error while parsing the sign in response: "+e);
            }
        }

        return userBean;
    }

    /**
     * Returns null unless the context and registration bean exist and the profile id is non-empty.
     * uid and platform are always included; provider, access_token, push_id and device_id only
     * when present. A failed put still returns the partly built object.
     */
    private JSONObject getRequestJsonObject() {
        JSONObject jsonObject = null;
        if(context!=null && registrationBean!=null && !TextUtils.isEmpty(registrationBean.getProfileId())){
            try{
                jsonObject = new JSONObject();

                if(registrationBean.getRegistrationType()!=null){
                    jsonObject.put("provider", registrationBean.getRegistrationType().name());
                }
                jsonObject.put("platform", "ANDROID");
                jsonObject.put("uid", registrationBean.getProfileId());
                if(!TextUtils.isEmpty(registrationBean.getAccessToken())){
                    jsonObject.put("access_token", registrationBean.getAccessToken());
                }
                if(!TextUtils.isEmpty(registrationBean.getPushId())){
                    jsonObject.put("push_id", registrationBean.getPushId());
                }

                if(!TextUtils.isEmpty(registrationBean.getDeviceId())){
                    jsonObject.put("device_id", registrationBean.getDeviceId());
                }

            }catch (JSONException e) {
            }
        }
        return jsonObject;
    }
}
