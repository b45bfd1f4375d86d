/*
 * Check-in screen. onCreate only builds the top bar and wires lay_check_in, and each tap shows the
 * progress dialog and runs a new Connection. doInBackground posts the user id, APP.lat, APP.lon
 * and a fixed "A" (all Base64 through APP) and maps the reply to "true", "error" or "false".
 * onPostExecute dismisses the dialog, then shows part2 as a success or failure message, or a
 * generic connection error. part1 and part2 are fields written on the background thread and read
 * in onPostExecute.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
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
 * Check-in at the salon: the control sends the user and the last known location to check_in.php,
 * which answers part1 "OK" or "FAIL" with the message to show in part2.
 */
public class CheckIn extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    String title;
    /**
     * Written by doInBackground and read in onPostExecute. They keep the previous tap's values
     * until overwritten.
     */
    String part1, part2;
    LinearLayout lay_check_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_check_in);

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

        lay_check_in = (LinearLayout) findViewById(R.id.lay_check_in);
        lay_check_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task, because an AsyncTask instance can be executed only
                // once.
                pd.show();
                new Connection().execute("");
            }
        });
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            // With no logged-in user, the id "0" is sent.
            parameters.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // Java's double text, e.g. 0 gives "0.0", as the login sends its coordinates.
            parameters.add(new Pair<>("param2", APP.base64Encode(APP.lat + "")));
            parameters.add(new Pair<>("param3", APP.base64Encode(APP.lon + "")));
            parameters.add(new Pair<>("param4", APP.base64Encode("A")));
            String connection_result = APP.post1(parameters, APP.path + "/check_in.php");
            // Null or "fail" from post1 is treated as a connection error without parsing.
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    int row_count = document.getElementsByTagName("row").getLength();
                    // The last row's values win. With no row, part1 keeps its earlier value, which
                    // is null on the first tap and makes contentEquals throw into the catch.
                    for (int i = 0; i < row_count; i++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1"));
                        part2 = APP.base64Decode(APP.getElement(document, "part2"));
                    }
                    // Example: part1 "OK" returns "true" and "FAIL" returns "error". Any other
                    // text, including an empty string, returns "false".
                    if (part1.contentEquals("OK")) {
                        return "true";
                    } else if (part1.contentEquals("FAIL")) {
                        return "error";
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
                // The server's part2 text is shown as is, both here and for FAIL.
                APP.show_status(m_activity, 0, part2);
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 2, part2);
            } else {
                // Only transport failures, parse failures or an unknown part1 reach this generic
                // message.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
