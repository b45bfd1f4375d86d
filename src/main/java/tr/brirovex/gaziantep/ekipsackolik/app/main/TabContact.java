/*
 * Shows the salon's contact details. onCreate builds the top bar with the "title" extra, finds the
 * text views and rows, shows the progress dialog and starts Connection. Connection posts the user
 * id, APP.version and "A" to get_address_details.php, splits part1 and part2 into addressPart1 and
 * addressPart2, and reports "true" only when the name is not empty. onPostExecute closes the
 * dialog and then either calls fillComponents, which needs both arrays set, or shows the
 * connection error.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
 * The salon's contact details from get_address_details.php, asked as Main's Connection4 asks. This
 * endpoint sends its parts as plain text (no Base64): part1 "name[#]address[#]phone[#]e-mail",
 * part2 "lat[#]lon". The phone dials, the e-mail opens a mail app, the address opens a map.
 */
public class TabContact extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    String title;
    /**
     * Set by Connection. fillComponents reads indexes 0 to 3 and uses "" for any index past the
     * end.
     */
    String[] addressPart1;
    /**
     * Set in the same pass as addressPart1. Index 0 is the latitude and index 1 the longitude.
     */
    String[] addressPart2;
    MyTextView tv_name, tv_address, tv_phone, tv_mail;
    LinearLayout lay_address, lay_phone, lay_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_tab_contact);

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

        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_address = (MyTextView) findViewById(R.id.tv_address);
        tv_phone = (MyTextView) findViewById(R.id.tv_phone);
        tv_mail = (MyTextView) findViewById(R.id.tv_mail);
        lay_address = (LinearLayout) findViewById(R.id.lay_address);
        lay_phone = (LinearLayout) findViewById(R.id.lay_phone);
        lay_mail = (LinearLayout) findViewById(R.id.lay_mail);

        pd.show();
        new Connection().execute("");
    }

    /**
     * Fills the texts and sets the row listeners; the rows do nothing until the details arrived.
     */
    public void fillComponents() {
        // Short answers are padded with "". For example, part1 "Salon[#]Street 5" gives name
        // "Salon", address "Street 5", and an empty phone and mail.
        final String name = addressPart1.length > 0 ? addressPart1[0] : "";
        final String address = addressPart1.length > 1 ? addressPart1[1] : "";
        final String phone = addressPart1.length > 2 ? addressPart1[2] : "";
        final String mail = addressPart1.length > 3 ? addressPart1[3] : "";
        final String lat = addressPart2.length > 0 ? addressPart2[0] : "";
        final String lon = addressPart2.length > 1 ? addressPart2[1] : "";

        tv_name.setText(name);
        tv_address.setText(address);
        tv_phone.setText(phone);
        tv_mail.setText(mail);

        // The values are final locals, so each listener keeps the strings from this call.
        lay_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; placing the call is
                // left to the user.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        lay_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null)));
            }
        });
        lay_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pin at the salon's coordinates, labelled with its name.
                Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")");
                // For example, lat "1.5", lon "2.5" and name "My Salon" give
                // geo:1.5,2.5?q=1.5,2.5(My%20Salon). Uri.encode keeps spaces and brackets in the
                // name from breaking the query.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            parameters.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // Unlike the other requests in these screens, this one also sends the app version.
            parameters.add(new Pair<>("param2", APP.base64Encode(APP.version)));
            parameters.add(new Pair<>("param3", APP.base64Encode("A")));
            String connection_result = APP.post1(parameters, APP.path + "/get_address_details.php");
            // A null answer or the text "fail" returns "false" without parsing.
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    // With no row the arrays stay null, addressPart1[0] throws, and the catch
                    // turns that into "false".
                    int row_count = document.getElementsByTagName("row").getLength();
                    for (int i = 0; i < row_count; i++) {
                        // Plain text parts, read without base64Decode.
                        addressPart1 = APP.getElement(document, "part1").split("\\[#\\]");
                        addressPart2 = APP.getElement(document, "part2").split("\\[#\\]");
                    }
                    // Only the name decides success. addressPart2 is not checked, so it may hold
                    // fewer than two entries, which fillComponents pads with "".
                    if (!addressPart1[0].contentEquals("")) {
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
            // fillComponents runs only on "true". Both arrays are assigned in the same pass and
            // split never returns null, so neither array is null then.
            if (result.contentEquals("true")) {
                fillComponents();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
