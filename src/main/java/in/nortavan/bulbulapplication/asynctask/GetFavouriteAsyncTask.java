/*
 * Posts an asset search request, tags each returned asset with the request's category, stores the
 * results in the local database and reports to a ResultCallBack. The database write happens in
 * doInBackground, before onPostExecute chooses success or error, so whether favourites are stored
 * does not depend on the callback outcome. When requested, a progress dialog covers the whole
 * round trip.
 */
package in.nortavan.bulbulapplication.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.rest.NortavanRestTemplate;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

public class GetFavouriteAsyncTask extends AsyncTask<Void, Void, ResultObject> {

    private ProgressDialog mdialog;
    private Context mContext;
    private ResultCallBack mResultCallBack;
    private Request mRequest;
    private boolean showProgress;

    public GetFavouriteAsyncTask(Context context, ResultCallBack resultCallBack,
                                 Request assetRequest, Boolean progress) {
        mContext = context;
        mResultCallBack = resultCallBack;
        // Held by reference and changed in doInBackground, so the caller's Request object ends up
        // with the publisher id set.
        mRequest = assetRequest;
        showProgress = progress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            mdialog = MyDialog.showProgress(mContext);
    }

    @Override
    protected ResultObject doInBackground(Void... params) {
        List<Favourite> favorites = new ArrayList<>();
        ResultObject resultObject = null;
        try {
            String url = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1/search/asset");

            NortavanRestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null);
            RestTemplate restTemplate1 = restTemplate.getRestTemplate(mContext);
            // Set just before posting, overwriting any publisher id the caller supplied.
            mRequest.setPublisherId("Example Publisher");
            resultObject = restTemplate1.postForObject(url, mRequest, ResultObject.class);

            // A missing or empty result list skips both the tagging and the database write.
            if (resultObject != null && resultObject.getResult() != null
                    && !resultObject.getResult().isEmpty()) {
                for (Favourite assetRes : resultObject.getResult()) {
                    // Each result takes the category name of the search, overwriting any value it
                    // arrived with.
                    assetRes.setCategory_name(mRequest.getCategory());
                }
                DbManager.getInstance(mContext).addFavourites(resultObject.getResult());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject;
    }

    @Override
    protected void onPostExecute(ResultObject resultObject) {
        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();
        // Success is statusCode 200 or a non-empty result; for example, a body with statusCode 500
        // and three results still goes to onResultListener.
        if (resultObject != null && (resultObject.getStatusCode() == 200
                || (resultObject.getResult() != null && !resultObject.getResult().isEmpty()))) {
            mResultCallBack.onResultListener(resultObject);
        } else {

            mResultCallBack.onErrorListener("Please try again...");
        }
    }
}
