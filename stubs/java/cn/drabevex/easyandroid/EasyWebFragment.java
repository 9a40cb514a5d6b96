/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a web page
 * screen on the platform WebView. Its options (showTitleBar, showBackAction, showBottomBar,
 * canChangeTitle) come from the page URL's query or else from the arguments; its layout holds
 * titlebar, easy_web_webview_layout and easy_web_bottom_layout.
 */
package cn.drabevex.easyandroid;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasyWebFragment extends EasyFragment {
    protected AgentWeb mAgentWeb;
    protected TitleBar mTitleBar;
    protected String curUrl;

    public EasyWebFragment() {
        putExtra("url", "about:blank", false);
        putExtra("showTitleBar", "1", false);
        putExtra("showBackAction", "1", false);
        putExtra("showBottomBar", "0", false);
        putExtra("canChangeTitle", "1", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        curUrl = BundleUtils.getExtra(getArguments(), "url", "about:blank");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        WebView webView = new WebView(activity);
        ViewGroup webLayout = ViewFindUtils.findView(view, R.id.easy_web_webview_layout);
        webLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAgentWeb = new AgentWeb(webView);
        initWebView();
        initTitleBar();
        initBottomBar(ViewFindUtils.findView(view, R.id.easy_web_bottom_layout));
        mAgentWeb.getUrlLoader().loadUrl(curUrl);
    }

    /** The screen sets up its own title bar. */
    protected void initTitleBar() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new EasyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.equals(getUrlArgs(curUrl, "canChangeTitle", ""), "1")) {
                    setTitle(title);
                }
            }
        });
    }

    private void initBottomBar(LinearLayout bottomLayout) {
        if (bottomLayout == null) {
            return;
        }
        bottomLayout.setVisibility(TextUtils.equals(getUrlArgs(curUrl, "showBottomBar", ""), "1") ? View.VISIBLE : View.GONE);
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        addButton(bottomLayout, R.string.easy_web_back, v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        addButton(bottomLayout, R.string.easy_web_forward, v -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        });
        addButton(bottomLayout, R.string.easy_web_refresh, v -> onRefreshClick());
    }

    private void addButton(LinearLayout bottomLayout, int text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bottomLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** The URL's query parameter, else the argument of that name, else the default. */
    public String getUrlArgs(String url, String key, String defaultValue) {
        try {
            String value = Uri.parse(url).getQueryParameter(key);
            if (value != null) {
                return value;
            }
        } catch (RuntimeException ignored) {
            // not a hierarchical URL, such as about:blank
        }
        return BundleUtils.getExtra(getArguments(), key, defaultValue);
    }

    public void setTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    public void onRefreshClick() {
        mAgentWeb.getWebCreator().getWebView().reload();
    }

    /** Loads links in place and keeps curUrl on the page shown. */
    public class EasyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            curUrl = url;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            curUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
