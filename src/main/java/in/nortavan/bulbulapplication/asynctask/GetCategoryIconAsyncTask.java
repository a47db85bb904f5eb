/*
 * Fetches category icons from the server in the background and delivers them to a ResultCallBack
 * on the UI thread. The isBooks flag, fixed at construction, chooses between the TV icon list and
 * the story icon list before the GET is sent. onPreExecute may open a progress dialog, and
 * onPostExecute closes it before choosing the success or error callback.
 */
package in.nortavan.bulbulapplication.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.CategoryIconResponse;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.rest.NortavanRestTemplate;

import org.springframework.web.client.RestTemplate;

public class GetCategoryIconAsyncTask extends AsyncTask<Void, Void, CategoryIconResponse> {

    private ProgressDialog mdialog;
    private Context mContext;
    private ResultCallBack mResultCallBack;

    private boolean isProgressShow;
    /**
     * Defaults to false, so the three-argument constructor always requests the TV icon list.
     */
    private boolean isBooks = false;

    public GetCategoryIconAsyncTask(Context context, ResultCallBack resultCallBack, boolean progress) {
        mContext = context;
        mResultCallBack = resultCallBack;
        isProgressShow = progress;
    }

    public GetCategoryIconAsyncTask(Context context, ResultCallBack resultCallBack,
                                    boolean progress, boolean isBooks) {
        mContext = context;
        mResultCallBack = resultCallBack;
        isProgressShow = progress;
        this.isBooks = isBooks;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressShow)
            mdialog = MyDialog.showProgress(mContext);
    }

    @Override
    protected CategoryIconResponse doInBackground(Void... params) {
        CategoryIconResponse categoryIconResponse = null;
        try {
            String url = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1/categories/icon/list/Tv/0/100");
            // The story endpoint replaces the TV URL rather than adding to it, so only one request
            // is made.
            if (isBooks) {
                url = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1/categories/icon/story/list/Story/0/100");
            }


            NortavanRestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null);
            RestTemplate restTemplate1 = restTemplate.getRestTemplate(mContext);
            categoryIconResponse = restTemplate1.getForObject(url,
                    CategoryIconResponse.class);

        } catch (Exception e) {
            // A failed request or parse leaves the response null, and the user then gets the
            // generic retry message.
            e.printStackTrace();
        }
        return categoryIconResponse;
    }

    @Override
    protected void onPostExecute(CategoryIconResponse categoryResponse) {
        if (mdialog != null && mdialog.isShowing())
            mdialog.dismiss();
        // Success needs a non-null body with errorCode 200; anything else, including a parsed body
        // with another code, goes to onErrorListener.
        if (categoryResponse != null && categoryResponse.getErrorCode() == 200) {
            mResultCallBack.onResultListener(categoryResponse);
        } else {

            mResultCallBack.onErrorListener("Please try again...");
        }
    }
}
