/*
 * Wraps a Retrofit request with no progress dialog: execute() enqueues the call built by the
 * subclass's run() and passes the response or failure straight to the subclass's own onResponse
 * and onFailure.
 */
package in.nortavan.bulbulapplication.interfaces;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallBackTwo<T> implements Callback<T> {
    private Context activity;

    public RetrofitCallBackTwo(Context activity) {
        this.activity = activity;
    }

    public RetrofitCallBackTwo(Context activity, boolean showProgress) {
        this.activity = activity;
    }

    public abstract Call<T> run();

    public void execute() {

        // run() is invoked on every execute(), so each execution builds and enqueues a fresh call.
        Call<T> call = run();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {


                RetrofitCallBackTwo.this.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {


                RetrofitCallBackTwo.this.onFailure(call, t);
            }
        });
    }
}
