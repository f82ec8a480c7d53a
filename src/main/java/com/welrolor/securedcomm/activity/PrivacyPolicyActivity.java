/*
 * Displays the privacy policy in a WebView, loaded from a server page with JavaScript enabled. On
 * a load or HTTP error it switches to a copy bundled in the app's assets. getStartIntent stores,
 * in a static flag, whether an accept button appears. Pressing that button returns RESULT_OK to
 * the caller before closing.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrolor.securedcomm.R;

public class PrivacyPolicyActivity extends BaseActivity {

// ------------------------------ FIELDS ------------------------------

    public final static String TAG = PrivacyPolicyActivity.class.getCanonicalName();

    private WebView webView;

    /**
     * Static, so it keeps the value from the latest getStartIntent call.
     */
    private static boolean showAcceptButton;

    public static final int REQUEST_ACCEPT_PRIVACY_POLICY = 456;

// -------------------------- METHODS --------------------------

    public static Intent getStartIntent(Context context, boolean showAcceptButton){
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        PrivacyPolicyActivity.showAcceptButton = showAcceptButton;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }

    @Override
    void inItUi() {
        ((TextView)findViewById(R.id.tv_header)).setText("Privacy Policy");
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // When hidden, the only way out is back navigation, which leaves the default canceled
        // result.
        if(!showAcceptButton) {
            findViewById(R.id.btn_accept_pp).setVisibility(View.GONE);
        }
    }

    @Override
    void setListener() {

        findViewById(R.id.btn_accept_pp).setOnClickListener(v -> {
            // The result is set before onBackPressed finishes the activity, so the caller receives
            // RESULT_OK.
            setResult(RESULT_OK);
            onBackPressed();
        });

        // Both overrides load the same bundled asset, covering network failures as well as HTTP
        // error responses.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error) {
                // Fall back to the bundled copy
                webView.loadUrl("file:android_asset/privacy_policy.html");
            }

            @Override
            public void onReceivedHttpError(WebView view,WebResourceRequest request,WebResourceResponse errorResponse) {
                // Fall back to the bundled copy
                webView.loadUrl("file:android_asset/privacy_policy.html");
            }
        });
    }

    @Override
    void setData() {
        // load server url
        webView.loadUrl("https://service.example/api/v5/Meeting/GetPrivacyPolicyView");
    }

}
