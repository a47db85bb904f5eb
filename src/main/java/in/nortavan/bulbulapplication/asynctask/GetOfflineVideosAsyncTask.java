/*
 * Posts an asset search, marks each returned asset as offline, stores the assets in the local
 * database and, on success, starts downloads before notifying a ResultCallBack. Marking and
 * storing run in doInBackground whenever a result list arrives, even if onPostExecute later
 * reports an error. When requested, a progress dialog is closed before either callback runs.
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
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.rest.NortavanRestTemplate;
import in.nortavan.utils.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class GetOfflineVideosAsyncTask extends AsyncTask<Void, Void, ResultObject> {

    private ProgressDialog mdialog;
    private Context mContext;
    private ResultCallBack mResultCallBack;
    private Request mRequest;
    private boolean showProgress;

    public GetOfflineVideosAsyncTask(Context context, ResultCallBack resultCallBack,
                                     Request assetRequest, Boolean progress) {
        mContext = context;
        mResultCallBack = resultCallBack;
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

            Api.toJson(mRequest);
            resultObject = restTemplate1.postForObject(url, mRequest, ResultObject.class);

            // An empty list passes this check, so addFavourites is still called with it.
            if (resultObject != null && resultObject.getResult() != null) {
                for (Favourite assetRes : resultObject.getResult()) {
                    assetRes.setOffline(true);
                    if (assetRes.getCategories() != null && !assetRes.getCategories().isEmpty()) {
                        // Takes the name entry of the first category, which arrives as a Map. If
                        // that element is not a Map, the cast throws and the catch below swallows
                        // it. The already-assigned resultObject is then returned without the
                        // database write.
                        assetRes.setCategory_name((String) ((Map) assetRes.getCategories().get(0)).get("name"));
                    }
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
        // Only statusCode 200 counts as success here; a non-empty result with another code is an
        // error, even though its assets were already saved.
        if (resultObject != null && resultObject.getStatusCode() == 200) {
            // Downloads start before the callback runs, after the marked assets have been saved in
            // doInBackground.
            Utils.startDownload(mContext);
            mResultCallBack.onResultListener(resultObject);
        } else {

            mResultCallBack.onErrorListener("Please try again...");
        }
    }
}
