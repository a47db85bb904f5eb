/*
 * Loads the package with id "summer_module" once in onCreate and keeps its first result. Four
 * tiles each map to a screen class and a title, and a tap forwards the loaded package to that
 * screen. Taps that come before the package has loaded only show a network-error toast. The
 * request is a Retrofit call built through LoginFactory and run by RetrofitCallBack, which gets
 * the call from run().
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbevel.smacx.login.api.LoginFactory;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The summer module from the dashboard tile: loads the summer package (package/details) and opens
 * its four screens, each of which shows its own slice of the package.
 */
public class SummerModuleActivity extends BaseActivity {

    /** The package that holds the summer module's activities, stories and videos. */
    public static final String SUMMER_PACKAGE_ID = "summer_module";

    /**
     * Stays null until a successful, non-empty reply arrives, and onClick checks for that before
     * opening any screen.
     */
    private PackageCategory summerPackage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_summer_module;
    }

    @Override
    public String getHeaderTitle() {
        return "Summer Module";
    }

    @Override
    protected int getScreenType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.kingdom_layout).setOnClickListener(this);
        findViewById(R.id.stories_layout).setOnClickListener(this);
        findViewById(R.id.craft_layout).setOnClickListener(this);
        findViewById(R.id.adventures_layout).setOnClickListener(this);

        // The call is only created here; RetrofitCallBack.execute runs it by taking it from run().
        final Call<PackageListResponse> call = LoginFactory.getFactory().createService(VideoService.class)
                .getCurriculumListById(SUMMER_PACKAGE_ID);
        new RetrofitCallBack<PackageListResponse>(this) {
            @Override
            public void onResponse(Call<PackageListResponse> call, Response<PackageListResponse> response) {
                // Only the first package of a non-empty result is kept; an empty or failed reply
                // shows the API error toast and leaves summerPackage null.
                if (response.isSuccessful() && response.body() != null && response.body().getResult() != null
                        && !response.body().getResult().isEmpty()) {
                    summerPackage = response.body().getResult().get(0);
                } else {
                    showToast(R.string.api_error_message);
                }
            }

            @Override
            public void onFailure(Call<PackageListResponse> call, Throwable t) {
                // Transport failures are passed to Utils.checkSuccess with no response.
                Utils.checkSuccess(SummerModuleActivity.this, null, t);
            }

            @Override
            public Call<PackageListResponse> run() {
                return call;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Ids other than the four tiles then return at the
        // default case without further work.
        super.onClick(v);
        Class<?> screen;
        String title;
        switch (v.getId()) {
            case R.id.kingdom_layout:
                screen = SMKingdomActivity.class;
                title = "Alphabet Kingdom";
                break;
            case R.id.stories_layout:
                screen = SMStoriesActivity.class;
                title = "Summer Stories";
                break;
            case R.id.craft_layout:
                screen = SMCraftActivity.class;
                title = "Summer Craft";
                break;
            case R.id.adventures_layout:
                screen = SMAdventuresActivity.class;
                title = "Number Adventures";
                break;
            default:
                return;
        }
        // A tap that comes before the load finishes, or after it fails, shows a toast instead of
        // opening a screen without data.
        if (summerPackage == null) {
            showToast(R.string.network_error);
            return;
        }
        Intent intent = new Intent(this, screen);
        // The same package is put under two keys, "data" and "package_details".
        intent.putExtra("data", summerPackage);
        intent.putExtra("package_details", summerPackage);
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }
}
