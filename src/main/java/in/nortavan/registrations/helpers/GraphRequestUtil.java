/*
 * Fetches the Facebook profile for an access token and hands it to RegistrationUtil, which builds
 * a ProfileBean and starts signup. The constructor fires an asynchronous Graph me-request at once,
 * so creating the object is the whole call. The callback then either signs up or reports a missing
 * profile to a context that implements OnRegistrationListener.
 */
package in.nortavan.registrations.helpers;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import in.nortavan.registrations.ProfileBean;
import in.nortavan.registrations.RegistrationType;
import in.nortavan.registrations.listeners.OnRegistrationListener;

import org.json.JSONObject;

public class GraphRequestUtil {

    public Context context;
    public AccessToken token;

    public GraphRequestUtil(Context context, AccessToken accessToken){
        this.token = accessToken;
        this.context = context;
        sendGraphRequest(accessToken);
    }

    private void getFacebookProfile(JSONObject object) {
        // With a null context nothing is reported, since the else branch also needs the context to
        // be a listener; exceptions from signup are only printed.
        if (context != null && object != null) {
            ProfileBean fbProfile = RegistrationUtil.getFacebookProfileBean(context, object, token);
            try {
                RegistrationUtil.performSignup(context, fbProfile, RegistrationType.FACEBOOK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (context instanceof OnRegistrationListener) {
            ((OnRegistrationListener) context).onSignupError("Facebook profile not received");
        }
    }

    private void sendGraphRequest(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // A failed request gives a null object, which is reported as a signup
                        // error.
                        getFacebookProfile(object);
                    }
                });
        Bundle parameters = new Bundle();
        // Of these fields, getFacebookProfileBean reads only id, name, first_name, last_name and
        // picture.data.url.
        parameters.putString("fields", "id,name,first_name, last_name, picture, email, birthday, bio, location, cover");
        request.setParameters(parameters);
        request.executeAsync();

    }
}
