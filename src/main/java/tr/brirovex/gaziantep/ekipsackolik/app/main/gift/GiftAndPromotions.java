/*
 * Loads and shows the user's points, and lets the user scan a QR code to be checked by the server.
 * onCreate wires the rows to open the detail screen, close the screen, start a scan or show the
 * user's own code, then shows a progress dialog and runs Connection. Connection posts user and
 * device identifiers, copies the decoded part fields of the XML reply into activity fields, and
 * its onPostExecute fills the views or shows an error. A scanner result returns through
 * onActivityResult, which either relaunches the scanner with the other camera or stores the
 * scanned text and runs Connection3 to check it.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.MyVideoDialog;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.main.MyQrCode;
import tr.brirovex.gaziantep.ekipsackolik.app.main.ScannerActivity;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class GiftAndPromotions extends AppCompatActivity {

    Activity m_activity;
    TextView tv_header;
    TextView sub_header;
    TransparentProgressDialog pd;
    TextView tv_point;
    TextView tv_big_point;

    LinearLayout top_leftt;
    LinearLayout lay_gift_row;
    LinearLayout lay_qr_row;
    LinearLayout lay_qr;

    /**
     * Filled by Connection from the get_points reply, each base64-decoded; fillComponents shows
     * part1, part4, part5 and part6.
     */
    String part1;
    String part2;
    String part3;
    String part4;
    String part5;
    String part6;
    String part7;
    String part8;
    /**
     * Status and payload of the QR check reply: qrPart1 picks the outcome and qrPart2 is either
     * the text to show or, for "VIDEO", the url to play.
     */
    private String qrPart1;
    private String qrPart2;
    /**
     * Last scanned contents, written on the UI thread in onActivityResult and read by Connection3
     * in the background.
     */
    private String result_code = "";
    /**
     * Taken from IntentIntegrator so that onActivityResult can tell the scanner's returns apart
     * from the other request codes below.
     */
    int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;

    /**
     * Camera id handed to the scanner; it only ever holds 0 or 1 and flips each time the scanner
     * returns RESULT_FIRST_USER.
     */
    int camera_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created before the layout is set so it can be shown once the views are wired, just
        // before the points request starts.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_gift_and_promotions);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_big_point = (TextView) findViewById(R.id.tv_big_point);
        tv_header = (TextView) findViewById(R.id.tv_header);
        sub_header = (TextView) findViewById(R.id.sub_header);
        lay_gift_row = (LinearLayout) findViewById(R.id.lay_gift_row);
        lay_gift_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_activity, GiftAndPromotionsDetail.class));
            }
        });
        top_leftt = (LinearLayout) findViewById(R.id.top_leftt);
        top_leftt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lay_qr_row = (LinearLayout) findViewById(R.id.lay_qr_row);
        lay_qr_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result, or a camera switch request, comes back through onActivityResult
                // under REQUEST_CODE.
                new IntentIntegrator(m_activity).setCaptureActivity(ScannerActivity.class).setCameraId(camera_type).initiateScan();
            }
        });
        lay_qr = (LinearLayout) findViewById(R.id.lay_qr);
        lay_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_activity,MyQrCode.class));
            }
        });
        // Dismissed in Connection.onPostExecute, whatever the result.
        pd.show();
        new Connection().execute("");

    }

    /**
     * Must run on the UI thread after Connection has set the parts: part4 and part5 go to the two
     * headers, part1 to the big point view and part6 to the small one.
     */
    public void fillComponents() {
        tv_header.setText(part4);
        sub_header.setText(part5);
        tv_big_point.setText(part1);
        tv_point.setText(part6);

    }

    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {

            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            // The user id falls back to "0" when no user is logged in; every value is
            // base64-encoded before posting, and param2 to param4 all carry the same android id.
            parameters.add(new Pair("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            parameters.add(new Pair("param2", APP.base64Encode(APP.android_id)));
            parameters.add(new Pair("param3", APP.base64Encode(APP.android_id)));
            parameters.add(new Pair("param4", APP.base64Encode(APP.android_id)));
            parameters.add(new Pair("param5", APP.base64Encode("A")));
            String connection_result = APP.post1(parameters, APP.path + "/account_panel/get_points.php");
            // A null reply and the literal reply "fail" are both treated as a failed request and
            // end in "false".
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    // Each pass reads the same tags from the whole document, so the values do not
                    // depend on i. With no row element, part1 is never set, the check below
                    // throws, and the catch returns "false".
                    int row_count = document.getElementsByTagName("row").getLength();
                    for (int i = 0; i < row_count; i++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1"));
                        part2 = APP.base64Decode(APP.getElement(document, "part2"));
                        part3 = APP.base64Decode(APP.getElement(document, "part3"));
                        part4 = APP.base64Decode(APP.getElement(document, "part4"));
                        part5 = APP.base64Decode(APP.getElement(document, "part5"));
                        part6 = APP.base64Decode(APP.getElement(document, "part6"));
                        part7 = APP.base64Decode(APP.getElement(document, "part7"));
                        part8 = APP.base64Decode(APP.getElement(document, "part8"));
                    }
                    // A reply whose part1 decodes to an empty string counts as an answered request
                    // with no data, giving "error" rather than "true".
                    if (!part1.contentEquals("")) {
                        return "true";
                    } else {
                        return "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }

            } else {
                return "false";
            }
        }

        /**
         * Both failure results show the same message text and differ only in the status type
         * passed, 2 for "error" and 1 for "false".
         */
        protected void onPostExecute(String result) {
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                fillComponents();
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity,2, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            } else {
                APP.show_status(m_activity,1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }


    /**
     * Branches run in a fixed order: scanner camera switch, profile, pick, city, then scan
     * parsing, so a result handled earlier never reaches the IntentIntegrator parse.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_FIRST_USER) {
                // Scanner asked to switch between front and back camera
                camera_type = (camera_type != 0) ? 0 : 1;
                new IntentIntegrator(m_activity).setCaptureActivity(ScannerActivity.class).setCameraId(camera_type).initiateScan();
                return;
            }
        }
        // An OK result from the profile request closes this screen as well.
        if (requestCode == REQUEST_CODE_FOR_PROFILE) {
            if (resultCode == RESULT_OK) {
                finish();
                return;
            }
        }
        // The returned intent is launched only when it names a component with a non-empty short
        // name; the result code is not checked.
        if (requestCode == REQUEST_CODE_MY_PICK) {
            if (intent == null) return;
            if (intent.getComponent() == null) return;
            if (TextUtils.isEmpty(intent.getComponent().flattenToShortString())) return;
            startActivity(intent);
            return;
        }

        // An OK result is consumed here and does not reach the scan parsing below; other result
        // codes fall through.
        if (requestCode == REQUEST_CODE_FOR_SELECT_CITY) {
            if (resultCode == RESULT_OK) {
                String active_city = intent.getStringExtra("active_city");
                return;
            }
        }


        // IntentIntegrator returns null for request codes other than its own, which sends those to
        // super. A cancelled scan gives a result with null contents and nothing further happens.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                // Stored before the task starts because Connection3 reads this field on its
                // background thread.
                result_code = result.getContents();
                new Connection3().execute("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Posts the user id, the scanned text, device id, android id twice, "A" and the language id.
     * It maps qrPart1 "OK" to "true", "VIDEO" to "video", "FAIL" to "error" and anything else to
     * "false".
     */
    private class Connection3 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            parameters.add(new Pair("param1", APP.base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            parameters.add(new Pair("param2", APP.base64Encode(result_code)));
            parameters.add(new Pair("param3", APP.base64Encode(APP.device_id)));
            parameters.add(new Pair("param4", APP.base64Encode(APP.android_id)));
            parameters.add(new Pair("param5", APP.base64Encode(APP.android_id)));
            parameters.add(new Pair("param6", APP.base64Encode("A")));
            parameters.add(new Pair("param7", APP.base64Encode(APP.language_id)));
            String connection_result = APP.post1(parameters, APP.path + "/account_panel/check_scanned_qrcode.php");
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    int row_count = document.getElementsByTagName("row").getLength();
                    // As in Connection, each pass reads the same tags, and with no row qrPart1
                    // stays null, so the comparison below throws and the catch returns "false".
                    for (int i = 0; i < row_count; i++) {
                        qrPart1 = APP.base64Decode(APP.getElement(document, "part1"));
                        qrPart2 = APP.base64Decode(APP.getElement(document, "part2"));
                    }
                    if (qrPart1.contentEquals("OK")){
                        return "true";
                    } else if(qrPart1.contentEquals("VIDEO")){
                        return "video";
                    } else if(qrPart1.contentEquals("FAIL")){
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

        /**
         * No progress dialog is used for this request. "true" shows the server text with status 3,
         * "video" opens MyVideoDialog with qrPart2 as the "url" extra, "error" shows the server
         * text with status 1, and anything else shows the generic connection message.
         */
        protected void onPostExecute(String result) {
            if (result.contentEquals("true")) {
                    APP.show_status(m_activity, 3, qrPart2);
            } else if (result.contentEquals("video")) {
                startActivity(new Intent(m_activity, MyVideoDialog.class).putExtra("url", qrPart2));
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 1, qrPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Request codes compared in onActivityResult; their values 2, 3 and 4 must stay distinct from
     * each other and from REQUEST_CODE, or one branch would take another's result.
     */
    int REQUEST_CODE_FOR_PROFILE = 2;
    int REQUEST_CODE_FOR_SELECT_CITY = 3;

    int REQUEST_CODE_MY_PICK = 4;
}
