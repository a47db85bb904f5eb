/*
 * Runs one HTTP GET with the Apache client and returns the response, or null if any step throws.
 * The constructor only stores the URL, client params and header map. execute builds a client,
 * registers the request with NetworkManager for the duration of the call, copies headers onto it
 * and sends it. releaseConnections shuts that client down, so call it only after the response has
 * been read.
 */
package in.nortavan.registrations;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HttpGetRequest {

    private String mServerUrl;
    private HttpParams mHttpParams;
    private HashMap<String, String> mHttpHeaders;
    private HttpClient mHttpClient;

    public HttpGetRequest(String url, HttpParams params,
                          HashMap<String, String> httpHeaders) {
        mServerUrl = url;
        mHttpParams = params;
        mHttpHeaders = httpHeaders;
    }

    public HttpResponse execute() {
        HttpResponse httpResponse =null;
        HttpGet httpRequest = null;

        try
        {
            StringBuilder serverUrlStringBuilder = new StringBuilder(mServerUrl);

            // A new client is made on every call and replaces the previous one in mHttpClient, so
            // releaseConnections can only shut down the latest.
            mHttpClient = new DefaultHttpClient(mHttpParams);

            httpRequest = new HttpGet(serverUrlStringBuilder.toString());

            NetworkManager.getInstance().register(httpRequest);

            if(mHttpHeaders!=null) {
                Set<String> httpRequestKeys =
                        mHttpHeaders.keySet();

                if( (httpRequestKeys!=null) && (httpRequest!=null)) {
                    Iterator<String> httpHeadersKeyIterator = httpRequestKeys.iterator();

                    if(httpHeadersKeyIterator!=null) {
                        while (httpHeadersKeyIterator.hasNext()) {
                            String keyStr = httpHeadersKeyIterator.next();
                            // Entries whose key or value is null or empty are skipped rather than
                            // sent as blank headers; a map of {"Accept": "", "X": "1"} adds only
                            // X.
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

            if(httpRequest!=null) {
                httpResponse = mHttpClient.execute(httpRequest);
            }
        }
        catch(Exception e)
        {
            // Any failure is logged here and leaves the response null; this includes a null URL,
            // because the StringBuilder constructor throws on null.
            Log.e("HttpGetRequest", "GET request failed", e);
        }
        finally {
            // Runs even on failure; httpRequest is still null here if the failure came before the
            // HttpGet was built.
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
