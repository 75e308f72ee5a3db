/*
 * Shows a static introduction page. onCreate wires a back button that closes the screen and sets
 * the title. It then configures the WebView through initView and loads an HTML file from the app's
 * raw resources, taking the file name from a string resource.
 */
package com.vellenia.jindouyun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.vellenia.jindouyun.R;

public class AppIntroduceActivity  extends Activity {

    private TextView titleName;
    private WebView webview;
    private Button backBt;
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduce);
        backBt = (Button) findViewById(R.id.back);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setVisibility(View.VISIBLE);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        flag = getIntent().getIntExtra("flag", 1) ;
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.app_introduce));
        webview = (WebView) findViewById(R.id.webview);
        // The settings are applied before loadUrl, so the first load already uses them.
        initView();
        webview.loadUrl("file:///android_res/raw/" + getString(R.string.app_introduce_html) + ".html");

    }

    private void initView() {
        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pinch zoom stays enabled, while setDisplayZoomControls(false) hides the on-screen zoom
        // buttons.
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setDisplayZoomControls(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A wide viewport combined with overview mode makes the page open zoomed out to fit the
        // screen width.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
    }
}
