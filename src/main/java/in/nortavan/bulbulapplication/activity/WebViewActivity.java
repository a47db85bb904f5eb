/*
 * Shows one web page in a WebView, with the address taken from the WEB_URL extra and a header
 * picked by the integer TYPE extra. Links clicked on the page load in the same WebView through
 * MyBrowser.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.utils.Utils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public static String EXTRA_URL = "extra_url";
    String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // On devices other than TV the screen is held in portrait.
        if (!Utils.isTv(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        url=getIntent().getStringExtra("WEB_URL");
        int type=getIntent().getIntExtra("TYPE",-1);
        // TYPE 1 is Privacy Policy, 2 Help, 3 About and 4 Version; a missing or other value leaves
        // the header unset.
        if(type==1)
            setHeader("Privacy Policy");
        else  if(type==3)
            setHeader("About");
        else  if(type==4)
            setHeader("Version");
        else  if(type==2)
            setHeader("Help");

        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient( new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (!TextUtils.isEmpty(url)) {
            if(url.contains("http")) {
                webView.loadUrl(url);
            } else {
                url="http://"+url;
                webView.loadUrl(url);
            }
        }    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!Utils.isTv(getApplicationContext())) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
       super.onClick(v);
    }

    //Web view private class to handle webpage click navigations
    private class MyBrowser extends WebViewClient {
        /**
         * Loading the URL in this view and returning true keeps each navigation inside the
         * WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
