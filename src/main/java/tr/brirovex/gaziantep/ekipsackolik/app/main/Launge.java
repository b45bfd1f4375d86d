/*
 * Fetches one HTML fragment and shows it. onCreate builds the top bar, makes the WebView
 * background transparent and starts Connection. The task posts the user id and a fixed "A" to
 * APP.path plus page, then decodes part1 from the XML reply. onPostExecute either loads that HTML
 * through fillComponents or shows a connection error. page is protected, so a subclass can run the
 * same flow against another script.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

/**
 * The salon page: part1 of get_saloon.php is HTML, shown in a WebView under the top bar as
 * What does. OurServices shows its own page the same way.
 */
public class Launge extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    String title;
    String part1;
    WebView webView;
    /**
     * Appended to APP.path in doInBackground. A subclass's field initializer runs before onCreate,
     * so a replaced value is in place before the request starts.
     */
    protected String page = "/get_saloon.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_what);

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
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
        // Transparent so the layout's own background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        pd.show();
        new Connection().execute("");
    }

    public void fillComponents() {
        // Empty base and history URLs; the decoded part1 text is loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL("", part1, "text/html", "UTF-8", "");
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            // Sends "0" as the id when nobody is logged in.
            parameters.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            parameters.add(new Pair<>("param2", APP.base64Encode("A")));
            String connection_result = APP.post1(parameters, APP.path + page);
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    int row_count = document.getElementsByTagName("row").getLength();
                    // Overwritten on each row, so the last row's decoded value is kept.
                    for (int i = 0; i < row_count; i++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1"));
                    }
                    // With no row part1 stays null, which counts as a failed request.
                    if (part1 != null) {
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                fillComponents();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
