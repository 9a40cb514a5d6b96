/*
 * Stand-in for the web helper behind EasyWebFragment.mAgentWeb (AgentWeb, which no registry
 * serves): only the URL loader and the WebView it wraps.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    public AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public UrlLoader getUrlLoader() {
        return webView::loadUrl;
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public interface UrlLoader {
        void loadUrl(String url);
    }

    public interface WebCreator {
        WebView getWebView();
    }
}
