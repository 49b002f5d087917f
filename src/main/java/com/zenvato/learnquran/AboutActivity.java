/*
 * Shows the app's about screen: a title in a custom bold font, a fixed version label and an HTML
 * page from the app's bundled assets in a WebView, with the toolbar's navigation button closing
 * the screen.
 */
package com.zenvato.learnquran;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvato.learnquran.util.AppUtils;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.app_title);

        title.setTypeface(AppUtils.loadCaviarDreamsBoldFont(this));

        TextView version = (TextView)findViewById(R.id.app_version);
        version.setText("Version: 1.1.2 (9)");

        WebView webView = (WebView)findViewById(R.id.wv_about);
        webView.loadUrl("file:///android_asset/web/about.html");
    }
}
