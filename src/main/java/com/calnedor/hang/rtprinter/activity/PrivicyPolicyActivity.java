/*
 * Shows one of two HTML documents bundled in the app's assets in a WebView, chosen by the "type"
 * extra: 1 or a missing extra gives the user agreement, and any other value gives the privacy
 * policy. Links clicked in the page open in the same WebView, and the back layout closes the
 * screen.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;

public class PrivicyPolicyActivity extends BaseAct {
    private final String TAG = this.getClass().getSimpleName();
    public static final String BUNDLE_KEY_WEB_URL = "webUrl";

    private WebView webView;//显示加载的内容
    private LinearLayout back;//返回按钮
    private static final String HTTP = "http://";
    private String mCurrentUrl;
    private int mType = 1;//1.User Agreement 2.Privacy Policy
    private TextView tv_privacy_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_upload);
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 1);
        init();
        // init has to run first, because loadUrl writes to the title view and the WebView that
        // init looks up.
        initData();
    }


    private void init() {
        back = (LinearLayout) findViewById(R.id.backweb);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view_advice);
        tv_privacy_title = (TextView) findViewById(R.id.tv_privacy_title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//是否可以执行js，默认为false
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen; pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            //设置才能让 WebView 处理 Url 请求
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initData() {
        loadUrl();
    }

    /**
     * 加载新的URL
     */
    private void loadUrl() {
        // Any value other than 1 falls to the privacy policy, so an unexpected type still shows a
        // page.
        if(mType == 1) {
            tv_privacy_title.setText(getString(R.string.user_agreement));
            mCurrentUrl = "file:////android_asset/user.html";
        }else{
            tv_privacy_title.setText(getString(R.string.PrivacyPolicy));
            mCurrentUrl = "file:////android_asset/plocy.html";
        }
        webView.loadUrl(mCurrentUrl);
    }
}
