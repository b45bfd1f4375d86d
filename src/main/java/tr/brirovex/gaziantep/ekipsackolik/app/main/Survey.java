/*
 * Shows a web page inside the app. onCreate builds the top bar titled ANKET, turns JavaScript on
 * in the WebView and loads the "link" extra into it.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;

/**
 * The survey Main opens when init_scr's part3 holds a link: the "link" extra loaded in a WebView.
 * The close control ends the screen with RESULT_OK.
 */
public class Survey extends AppCompatActivity {
    Activity m_activity;
    String link;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        link = getIntent().getStringExtra("link");
        setContentView(R.layout.z_survey);

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();
        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this control sets RESULT_OK. Leaving with the system back key keeps the
                // default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        MyTextView tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText("ANKET");
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        webView = (WebView) findViewById(R.id.webView);
        // A WebView starts with JavaScript off, so pages that depend on scripts need this line.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links of the survey form stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);
    }
}
