/*
 * Robolectric test against a local test server that signs in by phone through the static factory
 * and saves the response's session header. It then calls the playlist service built by a
 * context-bound LoginFactory and checks that the last cookie the server received equals the
 * name=value part of the sign-in's Set-Cookie.
 */
package com.velbevel.smacx.login.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velbevel.smacx.login.api.model.LoginResponse;
import com.velbevel.smacx.login.api.model.SignInRequestBody;

import in.nortavan.api.PlaylistService;
import in.nortavan.registrations.AppPropertiesUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubs.server.BackendServer;

/** The session of a sign-in reaches the services that LoginFactory builds with a context. */
@RunWith(RobolectricTestRunner.class)
public class LoginFactoryTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped after it so the next test starts from an empty
        // cookie record.
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSignInSessionCookieGoesWithLaterCalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignInRequestBody body = new SignInRequestBody();
        body.setUid("9000000001");
        body.setCountryCode("+91");
        body.setProvider("PHONE");
        Response<LoginResponse> signIn = LoginFactory.getFactory().newLoginService().doLogin(body).execute();
        assertEquals("u1", signIn.body().getUserId());
        // Must run before the context-bound factory is built, since that factory is expected to
        // read the saved session.
        AppPropertiesUtil.saveSesssionId(context, signIn.headers());

        new LoginFactory(context).createService(PlaylistService.class).getPlaylist("u1").execute();

        String setCookie = signIn.headers().get("Set-Cookie");
        List<String> cookies = server.cookies();
        // Compares only the text before the first ';'; for example, "sid=abc; Path=/" gives
        // "sid=abc", leaving out the cookie attributes.
        assertEquals(setCookie.substring(0, setCookie.indexOf(';')), cookies.get(cookies.size() - 1));
    }
}
