package in.nortavan.bulbulapplication.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.api.LoginFactory;

import java.io.IOException;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.bean.NotificationUnReadResponse;
import in.nortavan.utils.NortavanUtils;
import retrofit2.Response;

/**
 * Fetches the signed-in user's count of unread notifications and saves it as UN_READ_COUNT, which
 * the dashboard shows on its bell. Without a signed-in user there is nothing to fetch.
 */
public class NotificationService extends IntentService {
    private static final String TAG = NotificationService.class.getSimpleName();

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String userId = new LoginHelper(this).getString("user_id", null);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            Response<NotificationUnReadResponse> response = LoginFactory.getFactory()
                    .createService(VideoService.class).getUnReadNotification(userId).execute();
            if (response.isSuccessful() && response.body() != null) {
                NortavanUtils.getInstance().saveToInt(this, "UN_READ_COUNT", response.body().getCount());
            }
        } catch (IOException e) {
            Log.w(TAG, "Unread count not fetched", e);
        }
    }
}
