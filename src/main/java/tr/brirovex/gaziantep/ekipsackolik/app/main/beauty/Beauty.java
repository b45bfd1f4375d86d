/*
 * Offers three rows that open What, PhotoGallery and VideoGallery with content fetched from
 * get_beauty.php. onCreate builds the top bar, shows the progress dialog and starts Connection.
 * Connection posts the user id and "A", decodes part1 to part3 into fields, and reports "true"
 * when part1 is set. onPostExecute closes the dialog and then either calls fillComponents, which
 * attaches the row listeners, or shows the connection error and leaves the rows without any
 * action.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.beauty;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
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
 * The beauty menu. get_beauty.php gives part1 an HTML page, part2 photo URLs joined by "[#]" and
 * part3 videos "title[#]link[#]image" joined by "[##]"; each part goes unchanged as the "content"
 * extra of What, PhotoGallery and VideoGallery, which split it themselves.
 */
public class Beauty extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    String title;
    /**
     * Decoded texts written by Connection on its background thread and read by the row listeners
     * when a row is tapped.
     */
    String part1, part2, part3;
    LinearLayout lay_what, lay_photo, lay_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_beauty);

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

        lay_what = (LinearLayout) findViewById(R.id.lay_what);
        lay_photo = (LinearLayout) findViewById(R.id.lay_photo);
        lay_video = (LinearLayout) findViewById(R.id.lay_video);

        pd.show();
        new Connection().execute("");
    }

    /**
     * The rows get their listeners only once the parts arrived, because the galleries split their
     * "content" extra at once and need it present.
     */
    public void fillComponents() {
        lay_what.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The titles passed to the three screens are fixed here, not taken from the server
                // answer.
                startActivity(new Intent(m_activity, What.class).putExtra("title", "Nedir?").putExtra("content", part1));
            }
        });
        lay_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // part2 goes on as one string; PhotoGallery does its own splitting at "[#]".
                startActivity(new Intent(m_activity, PhotoGallery.class).putExtra("title", "Fotoğraf Galerisi").putExtra("content", part2));
            }
        });
        lay_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // part3 goes on whole, with its "[##]" and "[#]" separators still in place.
                startActivity(new Intent(m_activity, VideoGallery.class).putExtra("title", "Video Galerisi").putExtra("content", part3));
            }
        });
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Without a logged-in user the id "0" is sent, as in the other requests of this app.
            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            parameters.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            parameters.add(new Pair<>("param2", APP.base64Encode("A")));
            String connection_result = APP.post1(parameters, APP.path + "/get_beauty.php");
            // A null answer or the text "fail" skips parsing and returns "false".
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    int row_count = document.getElementsByTagName("row").getLength();
                    // Each pass reads the same elements from the whole document, so several rows
                    // give the same parts as one row.
                    for (int i = 0; i < row_count; i++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1"));
                        part2 = APP.base64Decode(APP.getElement(document, "part2"));
                        part3 = APP.base64Decode(APP.getElement(document, "part3"));
                    }
                    // With no row the parts stay null, which counts as a failed request.
                    if (part1 != null) {
                        // Only part1 is checked. part2 and part3 are passed on exactly as they
                        // were decoded.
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
            // On any other result fillComponents is skipped, so the three rows stay without click
            // listeners.
            if (result.contentEquals("true")) {
                fillComponents();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
