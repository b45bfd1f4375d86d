/*
 * Shows an HTML string, passed in the "content" extra, inside a WebView under a top bar titled by
 * the "title" extra, and tapping the bar's left area closes the screen. The markup is loaded
 * directly from memory, with no URL fetch.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.beauty;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;

public class What extends AppCompatActivity{
    Activity m_activity;
    String title,content;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        title      = getIntent().getStringExtra("title");
        content    = getIntent().getStringExtra("content");

        setContentView(R.layout.z_what);

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        // The stub must be inflated before the top-bar views can be found by id.
        stub.inflate();
        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyTextView tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(title);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        webView = (WebView) findViewById(R.id.webView);

        // Transparent, so the layout background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Unlike loadData, this takes the markup as-is, so characters such as '#' or '%' need no
        // escaping. The empty base and history URLs give the page no origin to resolve relative
        // links against.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    }
}
