/*
 * Renders an HTML fragment in a WebView row while message keeps the item's plain text. bindData
 * wraps the body in a fixed head that colours the text and visited links and right-aligns them. It
 * then loads the whole page as base64 data.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;

import java.nio.charset.Charset;

public final class WebViewItem extends ChatItem {

    private WebView webView;

    private String htmlHead = "<html><head><style>body{color:#0099CC;text-align:right;}a:visited{color:#0099CC}</style></head><body>";
    private String htmlFooter = "</body></html>";
    private String body;

    public WebViewItem(String message, String body) {
        super(ItemType.WEBVIEW, message);
        this.body = body;
    }

    @Override
    public final View createView(Context context, ViewGroup rootView) {
        return inflateItem(context, Layout.list_item_webview, rootView);
    }

    @Override
    public final void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(Id.layout_webview);
    }

    @Override
    public final void bindData() {
        // Settings are reapplied on every bind, because the adapter rebinds rows each time they
        // are displayed.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient());

        // Transparent, so the list row's background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        StringBuilder sb = new StringBuilder();
        sb.append(htmlHead).append(body).append(htmlFooter);
        // base64, as a '#' (the style's colours) would end the data URL's content
        webView.loadData(Base64.encodeToString(sb.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
                "text/html; charset=UTF-8", "base64");
    }
}
