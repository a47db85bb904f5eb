/*
 * Loads the kid profiles for the logged-in user and hands them to a ResultCallBack. The
 * constructor captures the user id. doInBackground picks the endpoint from the stored USER_ROLE
 * and then appends the id. onPreExecute and onPostExecute open and close an optional progress
 * dialog around the GET.
 */
package in.nortavan.bulbulapplication.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velbevel.smacx.login.LoginHelper;

import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.NortavanUtils;

import org.springframework.web.client.RestTemplate;

public class GetKidsAsyncTask extends AsyncTask<Void, Void, KidProfileResponseNew> {

    private ProgressDialog mdialog;
    private Context mContext;
    private ResultCallBack mResultCallBack;
    private String userId;
    private boolean showProgress;

    public GetKidsAsyncTask(Context context, ResultCallBack resultCallBack, boolean progress) {
        mContext = context;
        mResultCallBack = resultCallBack;
        this.showProgress = progress;
        LoginHelper loginHelper = new LoginHelper(context);
        // Read once, on the thread that builds the task, so a later change to the stored id does
        // not affect a task already created.
        userId = loginHelper.getString("user_id", null);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            mdialog = MyDialog.showProgress(mContext);
    }

    @Override
    protected KidProfileResponseNew doInBackground(Void... params) {
        KidProfileResponseNew kidProfileResponse = null;
        try {
            String url = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1/kid/profile/list/");
            // Defaults to 1 when no role is stored, which keeps the kid profile endpoint.
            Integer userRole = NortavanUtils.getInstance().getSharedPreference(mContext)
                    .getInt("USER_ROLE", 1);
            // role 2 lists the kids through the users endpoint
            if (userRole == 2) {
                url = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1/users/kids/list/");
            }
            // The id is appended to whichever base was chosen; for example, id 42 with role 2
            // gives the users kids URL ending in list/42.
            url += userId;

            NortavanRestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null);
            RestTemplate restTemplate1 = restTemplate.getRestTemplate(mContext);
            kidProfileResponse = restTemplate1.getForObject(url, KidProfileResponseNew.class,
                    userId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return kidProfileResponse;
    }

    @Override
    protected void onPostExecute(KidProfileResponseNew kidProfileResponse) {
        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();
        // Reads the public statusCode field directly; only a non-null body with 200 counts as
        // success.
        if (kidProfileResponse != null && kidProfileResponse.statusCode == 200) {
            mResultCallBack.onResultListener(kidProfileResponse);
        } else {

            mResultCallBack.onErrorListener("Please try again...");
        }
    }

}
