/*
 * Shows the disclaimer screen: a header with a title and back button above a WebView that loads an
 * HTML page bundled in the app's assets.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.ssl.miniconnect.R;

public class DisclaimerActivity extends AppCompatActivity{

    private static final String TAG = "DisclaimerActivity";

    /**
     * Asset URL, so the page is read from the app's assets folder rather than the network.
     */
    public static final String DISCLAIMER_PATH = "file:///android_asset/disclaimer.html";
    private TextView mTv;
    private ImageView mIv;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        initView();
        initWebView();
    }

    /** 免责声明文字*/
    private void initWebView(){

        mWebView.loadUrl(DISCLAIMER_PATH);
        // 设置使用当前 WebView 对象加载链接
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    /**
     * Must run before initWebView, which uses the mWebView found here.
     */
    private void initView(){
        mTv = findViewById(R.id.tv_top_title);
        mTv.setText(getResources().getString(R.string.disclaimer));
        mIv = findViewById(R.id.iv_top_back);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = findViewById(R.id.webView);
    }
}
