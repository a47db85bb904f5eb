/*
 * Runs one HTTP POST with the Apache client and returns the response, or null if any step throws.
 * It follows the same steps as the GET helper: a fresh client from the params, NetworkManager
 * registration around the call, and non-empty headers copied onto the request. It also attaches a
 * body taken either from a JSON object or from a multipart entity. releaseConnections shuts down
 * the client made by the most recent execute.
 */
package in.nortavan.registrations;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpPostRequest {

    private HttpClient mHttpClient = null;

    private String mServerUrl;
    private HttpParams mHttpParams;
    private HashMap<String, String> mHttpHeaders;
    /**
     * Only a JSONObject is turned into a body; execute ignores any other type here.
     */
    private Object mHttpRequestObject;
    private MultipartEntity mHttpRequestEntity;
    /**
     * Applied only to the JSON body, never to the multipart entity.
     */
    private String mHttpRequestContentType;

    public HttpPostRequest(String url, HttpParams params,
                           HashMap<String, String> httpHeaders,Object requestObject, MultipartEntity requestEntity,
                           String contentType){
        mServerUrl = url;
        mHttpParams = params;
        mHttpHeaders = httpHeaders;
        mHttpRequestObject = requestObject;
        mHttpRequestEntity = requestEntity;
        mHttpRequestContentType = contentType;
    }

    public HttpResponse execute() {
        HttpResponse httpResponse = null;
        HttpPost httpRequest = null;

        try
        {

            StringBuilder serverUrlStringBuilder = new StringBuilder(mServerUrl);

            mHttpClient = new DefaultHttpClient(mHttpParams);

            httpRequest = new HttpPost(serverUrlStringBuilder.toString());

            NetworkManager.getInstance().register(httpRequest);

            if(mHttpHeaders!=null) {
                Set<String> httpRequestKeys =
                        mHttpHeaders.keySet();

                if( (httpRequestKeys!=null) && (httpRequest!=null)) {
                    Iterator<String> httpHeadersKeyIterator = httpRequestKeys.iterator();
                    if(httpHeadersKeyIterator!=null) {
                        while (httpHeadersKeyIterator.hasNext()) {
                            String keyStr = httpHeadersKeyIterator.next();
                            if (!TextUtils.isEmpty(keyStr)) {
                                String valueStr = mHttpHeaders.get(keyStr);
                                if (!TextUtils.isEmpty(valueStr)) {
                                    httpRequest.addHeader(keyStr, valueStr);
                                }
                            }
                        }
                    }
                }
            }

            // Body choice: a JSONObject request object wins over the multipart entity. If the
            // object is null or not a JSONObject, the multipart entity is sent if one is set. With
            // neither, the POST goes out with no body.
            StringEntity requestEntity = null;
            if((mHttpRequestObject!=null)) {
                if(mHttpRequestObject instanceof JSONObject) {
                    // The JSON text is encoded as UTF-8; when no content type is given, the entity
                    // keeps the StringEntity default.
                    requestEntity =
                            new StringEntity(((JSONObject) mHttpRequestObject).toString(), "UTF-8");
                    if(!TextUtils.isEmpty(mHttpRequestContentType)) {
                        requestEntity.setContentType(mHttpRequestContentType);
                    }
                }
            }

            if(requestEntity!=null) {
                httpRequest.setEntity(requestEntity);
            } else if(mHttpRequestEntity!=null){
                httpRequest.setEntity(mHttpRequestEntity);
            }

            if(httpRequest!=null) {
                httpResponse = mHttpClient.execute(httpRequest);
            }
        }
        catch(Exception e)
        {
        }
        finally {
            // Runs on success and failure alike; httpRequest is null here when the failure came
            // before the HttpPost existed, for example with a null URL.
            NetworkManager.getInstance().unRegister(httpRequest);
        }
        return httpResponse;
    }

    public void releaseConnections(){
        if(mHttpClient!=null) {
            mHttpClient.getConnectionManager().shutdown();
        }
    }
}
