/*
 * Collects the settings for one HTTP call through setters, then perform builds a POST or GET
 * helper from them and returns its response. A single HttpParams object is created in the
 * constructor with a connection timeout of 60000 ms (60*1000). That object is shared with every
 * helper, so setConnectionTimeout affects all later calls. Only the connection timeout is set; no
 * socket read timeout is configured here.
 */
package in.nortavan.registrations;

import android.text.TextUtils;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestWrapper {

    public static final String HTTP_POST_REQUEST = "POST";
    /**
     * perform compares request types with case-sensitive equals, so a GET must be requested as
     * exactly "Get"; "GET" matches nothing.
     */
    public static final String HTTP_GET_REQUEST = "Get";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 60*1000;

    private String mRequestType;
    private String mRequestContentType;
    private String mServerUrl;
    private HashMap<String, String> mRequestHeaders;
    private Object mRequestObject;
    private MultipartEntity mRequestEntity;
    // Connection timeout in milli-seconds
    private int mConnectionTimeOut = DEFAULT_HTTP_CONNECTION_TIMEOUT;

    private HttpParams mHttpParams;
    /**
     * Each perform replaces the helper of its type, so releaseConnections reaches only the latest
     * POST and the latest GET.
     */
    private HttpPostRequest mPostRequest;
    private HttpGetRequest mGetRequest;

    public HttpRequestWrapper() {
        mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, mConnectionTimeOut);
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public void setConnectionTimeout(int timeout) {
        // Timeout in milliseconds for establishing the connection.
        mConnectionTimeOut = timeout;
        if(mHttpParams!=null) {
            HttpConnectionParams.setConnectionTimeout(mHttpParams, mConnectionTimeOut);
        }
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    public void setHttpRequestHeaderArray(HashMap<String, String> headerArray) {
        mRequestHeaders = headerArray;
    }

    public void setHttpRequestObject(Object object){
        mRequestObject = object;
    }

    public void setHttpMultipartRequestEntity(MultipartEntity entity){
        mRequestEntity = entity;
    }

    public void setHttpRequestContentType(String contentType) {
        mRequestContentType = contentType;
    }

    public HttpResponse perform() {
        HttpResponse httpResponse = null;

        // A null or empty type, or one matching neither constant, sends nothing and returns null.
        if(!TextUtils.isEmpty(mRequestType))
        {
            if(mRequestType.equals(HTTP_POST_REQUEST)) {
                // The setters store references, so the header map, body object and entity are read
                // when this request executes, not when they were set.
                mPostRequest = new HttpPostRequest(mServerUrl, mHttpParams, mRequestHeaders,
                        mRequestObject,mRequestEntity, mRequestContentType);
                httpResponse = mPostRequest.execute();
            } else if(mRequestType.equals(HTTP_GET_REQUEST)) {
                mGetRequest = new HttpGetRequest(mServerUrl, mHttpParams, mRequestHeaders);
                httpResponse = mGetRequest.execute();
            }
        }
        return httpResponse;
    }

    public void releaseConnections(){
        if(mPostRequest!=null) {
            mPostRequest.releaseConnections();
        }
        if(mGetRequest!=null) {
            mGetRequest.releaseConnections();
        }
    }
}
