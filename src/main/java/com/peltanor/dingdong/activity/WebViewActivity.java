package com.peltanor.dingdong.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.view.TitleBarView;

/**
 * Shows the page at the String extra "webUrl" under the title given by the int extra "title"
 * (a string resource id).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initData() {
        TitleBarView title_bar = (TitleBarView) findViewById(R.id.title_bar);
        int title = getIntent().getIntExtra("title", 0);
        if (title != 0) {
            title_bar.setTitle(getString(title));
        }
        WebView web_view = (WebView) findViewById(R.id.web_view);
        // links open inside this page, not in a browser
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(OkHttpUtils.serverUrl(getIntent().getStringExtra("webUrl")));
    }
}
