/*
 * Fetches the TV category list from the server on a background thread and hands it to a
 * ResultCallBack on the UI thread. onPreExecute may show a progress dialog. doInBackground sends a
 * GET through the shared NortavanRestTemplate, and onPostExecute closes the dialog and chooses
 * success or error. The dialog field is the only state carried between the UI-thread steps.
 */
package in.nortavan.bulbulapplication.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.nortavan.bulbulapplication.bean.CategoryResponse;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.rest.NortavanRestTemplate;

import org.springframework.web.client.RestTemplate;

public class GetCategoryAsyncTask extends AsyncTask<Void, Void, CategoryResponse> {

    private ProgressDialog mdialog;
    private Context mContext;
    private ResultCallBack mResultCallBack;

    /**
     * Set at construction; when false, mdialog stays null and the dismiss check in onPostExecute
     * skips it.
     */
    private boolean isProgressShow;

    public GetCategoryAsyncTask(Context context, ResultCallBack resultCallBack, boolean progress) {
        mContext = context;
        mResultCallBack = resultCallBack;
        isProgressShow = progress;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressShow)
            mdialog = MyDialog.showProgress(mContext);
    }

    @Override
    protected CategoryResponse doInBackground(Void... params) {
        CategoryResponse categoryResponse = null;
        // Any failure here, network or parsing, is swallowed and leaves the response null, which
        // onPostExecute reports as an error.
        try {
            String url = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1/categories/list/Tv/0/100");
            NortavanRestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null);
            RestTemplate restTemplate1 = restTemplate.getRestTemplate(mContext);
            categoryResponse = restTemplate1.getForObject(url, CategoryResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryResponse;
    }

    @Override
    protected void onPostExecute(CategoryResponse categoryResponse) {
        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();
        // Only errorCode 200 counts as success; a body with errorCode 404, or no body at all, goes
        // to onErrorListener with a fixed message.
        if (categoryResponse != null && categoryResponse.getErrorCode() == 200) {
            mResultCallBack.onResultListener(categoryResponse);
        } else {
            mResultCallBack.onErrorListener("Please try again...");
        }
    }
}
