/*
 * Shows a web page whose URL arrives in the intent, with JavaScript on and a JS bridge named
 * qp_bridge, while a progress bar and a loading dialog track loading. Navigation and location
 * access are split by origin through sameOrigin. Links with the starting page's scheme and
 * authority load in place, other links go to whatever app handles ACTION_VIEW, and only the page's
 * own origin is granted location. The back key steps through the WebView history before closing.
 */
package com.dorvorix.app.im.session.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.jsbridge.JsBridge;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Intent extra key for the page URL, shared by startWebViewActivityWithURL and onCreate.
     */
    private static final String URL = "URL";
    private String url;
    WebView webView;
    ProgressBar webview_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra(URL);
        initView();
        // The dialog opened here is closed by onProgressChanged once progress passes 98.
        showLoading();
        loadUrl();

    }


    private void initView() {
        webView = findViewById(R.id.webView);
        webview_progressbar = findViewById(R.id.webview_progressbar);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, insecure subresources on a secure page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setScrollbarFadingEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this, webView), "qp_bridge");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 地理定位数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webview_progressbar.getVisibility() == View.GONE) {
                    webview_progressbar.setVisibility(View.VISIBLE);
                }
                // Progress up to 98 moves the bar. Anything above, such as 99 or 100, counts as
                // done: it closes the dialog and hides the bar, which reappears on the next
                // progress event.
                if (newProgress <= 98) {
                    webview_progressbar.setProgress(newProgress);
                    webview_progressbar.postInvalidate();
                } else {
                    dismissLoading();
                    webview_progressbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, sameOrigin(origin, url), false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is compared against the starting URL, not against the page currently
                // shown.
                if (sameOrigin(url, WebViewActivity.this.url)) {
                    view.loadUrl(url);// 同源页面用自己的WebView组件响应Url加载事件，其它页面交给默认浏览器，不带JS桥
                } else {
                    // With no app to handle the link, the exception is swallowed and the tap does
                    // nothing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                // Returning true in both branches stops the WebView from loading the link on its
                // own.
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load, so pages with certificate errors do
                // not open.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /** Same scheme, host and port: only the page's own origin gets the bridge and location. */
    private static boolean sameOrigin(String a, String b) {
        // A URL with no scheme never matches. The authority covers user info, host and port as
        // written, so "host" and "host:443" count as different even when 443 is the default port.
        Uri x = Uri.parse(a), y = Uri.parse(b);
        return x.getScheme() != null && x.getScheme().equals(y.getScheme()) && TextUtils.equals(x.getAuthority(), y.getAuthority());
    }

    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void goBack() {
        // Back goes to the previous page while there is history; otherwise the screen closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void startWebViewActivityWithURL(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    public void showLoading() {
        // This dialog closes when the user touches outside it.
        if (!DialogMaker.isShowing()) {
            DialogMaker.showProgressDialog(this, null, "加载中", true, (dialog) -> {

            }).setCanceledOnTouchOutside(true);
        }
    }

    public void dismissLoading() {
        if (DialogMaker.isShowing()) {
            DialogMaker.dismissProgressDialog();
        }
    }
}
