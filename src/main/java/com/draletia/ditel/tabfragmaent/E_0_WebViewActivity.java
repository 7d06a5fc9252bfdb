/*
 * Shows a web page inside the app. The caller supplies the address and title as "url" and "title"
 * extras, the title goes into a header text view, and a close image acts as the Back button.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletia.ditel.R;

public class E_0_WebViewActivity extends AppCompatActivity {

    private WebView  webView;
    private ImageView closeImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_0_web_view_activity);
        initView();

        // Without extras, neither the title nor a page is loaded, which leaves an empty screen.
        if (getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString("url", "");
            String title = getIntent().getExtras().getString("title", "");
            TextView titleText = findViewById(R.id.e_0_webview_title_txv);
            titleText.setText(title);
            initWebView(url);
        }
    }

    private void initView() {
        webView = findViewById(R.id.e_0_webview);
        closeImg = findViewById(R.id.e_0_webview_close);

        closeImg.setOnClickListener(v -> onBackPressed());
    }

    private void initWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
