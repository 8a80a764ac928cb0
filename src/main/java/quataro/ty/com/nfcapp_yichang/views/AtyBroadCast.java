/*
 * Shows the web page named by the "url" intent extra in a WebView, with a toolbar and a progress
 * bar above it. onCreate only reads the address. Every onResume looks the views up again and
 * reconfigures them, and it loads the page only until the first onPageFinished sets isLoaded. Back
 * steps through the WebView history before leaving, while the toolbar's navigation button finishes
 * the activity at once.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class AtyBroadCast extends AppCompatActivity {

    private WebView wv_BankPay = null;
    private String url = null;
    private Toolbar mToolbar = null;
    /**
     * Set only by onPageFinished and never cleared. A resume after a completed load keeps the
     * current page, but leaving mid-load means the next resume loads the page again.
     */
    private boolean isLoaded = false;
    private ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_webbankpay);
        url = getIntent().getStringExtra("url");
        Logger.LOGD(getClass().getName(), "url = " + url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FindView must run before InitView because InitView dereferences the fields that FindView
        // assigns. Both run again on every resume, replacing the WebView clients.
        FindView();
        InitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.LOGD(getClass().getName(), "--------> cangoback = " + wv_BankPay.canGoBack());
        // When the page has history, back moves within the page instead of closing the activity.
        if (wv_BankPay.canGoBack()) {
            wv_BankPay.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void FindView() {
        wv_BankPay = (WebView) findViewById(R.id.wv_BankPay);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Determinate mode lets the 0–100 values from onProgressChanged show as a filling bar.
        progressBar.setIndeterminate(false);
    }

    private void InitView() {
        InitToolbar();
        InitWebView();
        if (!isLoaded) {
            // 设置数据
            wv_BankPay.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void InitWebView() {
        // Renders this view in software rather than with hardware acceleration.
        wv_BankPay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv_BankPay.getSettings().setJavaScriptEnabled(true);
        // 自适应屏幕
        wv_BankPay.getSettings().setUseWideViewPort(true);
        wv_BankPay.getSettings().setLoadWithOverviewMode(true);
        // Every load goes to the network and ignores cached copies.
        wv_BankPay.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_BankPay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // http and https links are loaded into this same WebView and reported as handled.
                // Other schemes return false, so the WebView proceeds with them itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    result = true;
                    view.loadUrl(url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoaded = true;
                Logger.LOGD(getClass().getName(),
                        "====> webview status = onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                // Each load error adds another image view as a child over the page, and nothing
                // removes these images.
                ImageView v = new ImageView(view.getContext());
                v.setImageResource(R.drawable.splash_1);
                view.addView(v);
                Logger.LOGD(getClass().getName(), "====> webview status = " + error);
                super.onReceivedError(view, request, error);
            }
        });

        wv_BankPay.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden at 100, the bar only becomes visible again when FindView runs on the
                // next resume.
                if (100 == newProgress) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.postInvalidate();
                }
                Logger.LOGD(getClass().getName(), "progress bar = " + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    private void InitToolbar() {
        // The navigation icon closes the screen directly and skips the WebView history that back
        // would walk.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtyBroadCast.this.finish();
            }
        });
    }
}
