package in.nortavan.bulbulapplication.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velbevel.smacx.login.api.LoginFactory;

import java.io.IOException;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.bean.NewContentRequestBody;
import in.nortavan.bulbulapplication.bean.NewContentResponse;
import in.nortavan.bulbulapplication.db.DbHelper;
import retrofit2.Response;

/**
 * Fetches the list of content updated on the server and stores it in the newcontent table, where
 * the weeks list marks the packages not yet seen.
 */
public class GetNewContentService extends IntentService {
    private static final String TAG = GetNewContentService.class.getSimpleName();

    public GetNewContentService() {
        super("GetNewContentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Response<NewContentResponse> response = LoginFactory.getFactory()
                    .createService(VideoService.class).getNewContentList(new NewContentRequestBody()).execute();
            if (response.isSuccessful() && response.body() != null && response.body().getResult() != null) {
                DbHelper.insertNewContentData(this, response.body().getResult());
            }
        } catch (IOException e) {
            Log.w(TAG, "New content not fetched", e);
        }
    }
}
