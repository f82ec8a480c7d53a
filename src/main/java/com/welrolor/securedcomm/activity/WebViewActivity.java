/*
 * Shows a page whose URL and dialog title come from intent extras, in a JavaScript-enabled WebView
 * that keeps link navigation inside itself. URLs containing ".pdf" are opened through an online
 * document viewer instead of being loaded directly. A progress dialog covers loading until the
 * page finishes or the activity is destroyed, and load errors are reported by a toast and an alert
 * dialog.
 */
package com.welrolor.securedcomm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welrolor.securedcomm.R;

public class WebViewActivity extends BaseActivity {

    private String url,title;
    private static final String TAG = "webview";
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view);
        title=getIntent().getStringExtra("title");
        url=getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.webView);
        setWebView(webView, title);
        // A match anywhere in the URL counts, and the original URL is encoded as the viewer's
        // query parameter; `url` must be non-null here.
        if(url.contains(".pdf")){
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(url));
        }else {
            webView.loadUrl(url);
        }
    }

    @Override
    void setData() {
    }

    @Override
    void inItUi() {

    }

    @Override
    void setListener() {

    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive its activity window.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        super.onDestroy();
    }

    private void setWebView(WebView webView, String title){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Shown before any load starts, so `onPageFinished` always finds it set.
        progressBar = ProgressDialog.show(this, title, "Loading...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                // Loads the clicked link in this same view; returning true stops the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                // The showing check avoids a second dismiss when several page-finished callbacks
                // arrive.
                if (progressBar.isShowing()) {
                   progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                Toast.makeText(WebViewActivity.this, "Oh no! " + description,Toast.LENGTH_SHORT).show();
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The OK button only closes the dialog.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
    }
}
