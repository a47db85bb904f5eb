/*
 * Wraps a Retrofit request so that a subclass builds the call in run() and receives the outcome
 * through its own onResponse and onFailure. execute() can show a progress dialog while the request
 * is in flight, and that dialog is dismissed before either subclass handler runs.
 */
package in.nortavan.bulbulapplication.interfaces;

import android.app.Activity;
import android.app.ProgressDialog;

import in.nortavan.bulbulapplication.utils.MyDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallBack<T> implements Callback<T> {
    /**
     * Set only when execute() showed a dialog, and null otherwise, so both callbacks skip
     * dismissing it when no dialog was shown.
     */
    private ProgressDialog dialog;

    private Activity activity;

    private boolean showProgress = true;

    public RetrofitCallBack(Activity activity) {
        this.activity = activity;
    }

    public RetrofitCallBack(Activity activity, boolean showProgress) {
        this.showProgress = showProgress;
        this.activity = activity;
    }

    public abstract Call<T> run();

    public void execute() {
        if (showProgress && activity != null)
            dialog = MyDialog.showProgress(activity);

        Call<T> call = run();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {

                if (dialog != null)
                    dialog.dismiss();

                RetrofitCallBack.this.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (dialog != null)
                    dialog.dismiss();

                RetrofitCallBack.this.onFailure(call, t);
            }
        });
    }
}
