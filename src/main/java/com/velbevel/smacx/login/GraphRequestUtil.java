/*
 * Turns a Facebook access token into a sign-up. The constructor stores the context and token and
 * at once sends an asynchronous Graph "me" request for a fixed list of profile fields, so it
 * returns before any profile arrives. On completion the JSON goes through
 * Utils.getFacebookProfileBean to RegistrationUtil.performSignup with type FACEBOOK. Only a
 * context that implements OnRegistrationListener hears about a missing profile.
 */
package com.velbevel.smacx.login;

import android.content.Context;
import android.os.Bundle;

import com.velbevel.smacx.login.api.Utils;
import in.nortavan.registrations.RegistrationType;
import com.velbevel.smacx.login.util.RegistrationUtil;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public class GraphRequestUtil
{


	/**
	 * Kept so the profile callback can pass the same token to the bean builder.
	 */
	public AccessToken token;
	public Context context;

	public GraphRequestUtil(Context context, AccessToken token) {
		this.token = token;
		this.context = context;
		sendGraphRequest(token);
	}


	private void getFacebookProfile(JSONObject object) {

		// A null response object, as a failed request gives, is reported as a sign-up error.
		if(context != null && object != null) {
			ProfileBean profileBean = Utils.getFacebookProfileBean(context, object, token);
			try {
				RegistrationUtil.performSignup(context, profileBean, RegistrationType.FACEBOOK);
			} catch (Exception e) {
				// A failing sign-up is only printed; no listener callback is made, so the caller
				// gets no result.
				e.printStackTrace();
			}

		} else if (context instanceof OnRegistrationListener) {
			((OnRegistrationListener) context).onSignUpError("Facebook profile not received");
		}


	}


	private void sendGraphRequest(AccessToken currentAccessToken)
	{
		GraphRequest request = GraphRequest.newMeRequest(
				currentAccessToken,
				new GraphRequest.GraphJSONObjectCallback()
				{


					@Override
					public void onCompleted(final JSONObject me, GraphResponse response)
					{
						// The GraphResponse is ignored; only the JSON object, null on failure,
						// decides the outcome.
						getFacebookProfile(me);

					}

				});
		Bundle params = new Bundle();
		params.putString("fields", "id,name,first_name, last_name, picture, email, birthday, bio, location, cover");
		request.setParameters(params);
		request.executeAsync();
	}
}
