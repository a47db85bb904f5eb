/*
 * Builds one shared Retrofit RestAdapter whose transport is an Apache HTTP client tied to a single
 * static cookie store. Cookies a response sets are then sent on later requests made through any
 * service created from this adapter. getAdapter creates the adapter on its first call and returns
 * the same instance afterwards. CookiePersistingClient supplies the transport.
 */
package com.velbevel.bulbul.mappers;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import retrofit.RestAdapter;
import retrofit.client.ApacheClient;

public class ServiceMapper {

    public static RestAdapter restAdapter;
    /**
     * The endpoint is whatever ServerConstants.at returns for the given base, computed once when
     * the class loads.
     */
    private static final String SERVER_END_POINT = in.nortavan.http.ServerConstants.at("https://service-host.example/api/v1/");
    /**
     * Public and static, so other code sees, and can clear, the same cookies the client sends.
     */
    public static final CookieStore COOKIE_STORE = new BasicCookieStore();

    private static class CookiePersistingClient extends ApacheClient {

        public CookiePersistingClient() {
            super(createDefaultClient());
        }

        private static HttpClient createDefaultClient() {
            HttpParams httpParams = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            // Only the https scheme, on port 443, is registered, so requests for any other scheme
            // cannot be routed by this client.
            registry.register(new Scheme("https",
                    SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe connection manager lets calls from several threads share this one
            // client.
            ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
                    httpParams, registry);
            DefaultHttpClient client = new DefaultHttpClient(clientConnectionManager, httpParams);
            client.setCookieStore(COOKIE_STORE);
            return client;
        }

        @Override
        protected HttpResponse execute(HttpClient client, HttpUriRequest request)
                throws IOException {
            // Each request gets a fresh context pointed at the same store, so every request reads
            // and updates the shared cookies.
            HttpContext context = new BasicHttpContext();
            context.setAttribute(ClientContext.COOKIE_STORE, COOKIE_STORE);
            return client.execute(request, context);
        }
    }


    public static RestAdapter getAdapter() {
        // The adapter is created on the first call. Later calls return the same instance as long
        // as the public field stays non-null.
        if (restAdapter == null) {
            // LogLevel.FULL logs request and response headers and bodies.
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(SERVER_END_POINT)
                    .setClient(new CookiePersistingClient())
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
        }
        return restAdapter;
    }
}
