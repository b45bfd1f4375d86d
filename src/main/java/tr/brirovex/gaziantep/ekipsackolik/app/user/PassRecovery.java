/*
 * Asks the server to handle a forgotten password for an e-mail address. The send row checks the
 * address with APP.isValidEmail, stores it in mail, shows the progress dialog and starts
 * Connection; an invalid address only shows a warning. Connection posts the address and "A", reads
 * part1 and part2, and maps part1 "OK" to "true", "FAIL" to "error" and anything else to "false".
 * onPostExecute closes the dialog and shows part2 for the first two cases, or the fixed connection
 * error otherwise.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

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
import tr.brirovex.gaziantep.extras.ActionEditText;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

/**
 * Password recovery: sends the entered e-mail to account_panel/pass_recovery.php, which answers
 * part1 "OK" or "FAIL" with the message to show in part2.
 */
public class PassRecovery extends AppCompatActivity {
    Activity m_activity;
    private TransparentProgressDialog pd;
    ActionEditText et_mail;
    LinearLayout lay_send;
    /**
     * Copied from the field only after validation, so Connection sends the checked text even if
     * the field is edited while the task runs.
     */
    String mail;
    /**
     * Set by Connection from the answer. respPart2 is the text shown to the user on both "OK" and
     * "FAIL".
     */
    private String respPart1, respPart2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_pass_recovery);
        et_mail = (ActionEditText) findViewById(R.id.et_mail);

        /***	TOP BAR		 */
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();

        MyTextView tv_top_title = (MyTextView) findViewById(R.id.tv_baslik);
        tv_top_title.setTextColor(getResources().getColor(R.color.a_white11));
        tv_top_title.setText("ŞİFREMİ UNUTTUM");
        tv_top_title.setAllCaps(true);

        ImageView img_top_left = (ImageView) findViewById(R.id.img_left);
        img_top_left.setImageResource(R.drawable.b_ic_prew_white);

        LinearLayout lay_left = (LinearLayout) findViewById(R.id.top_left);
        lay_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                finish();
            }
        });

/***	Gönder		 */
        lay_send = (LinearLayout) findViewById(R.id.lay_send);
        lay_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each valid tap starts its own Connection.
                if (APP.isValidEmail(et_mail.getText().toString())) {
                    mail = et_mail.getText().toString();
                    pd.show();
                    new Connection().execute();
                } else {
                    APP.show_status(m_activity, 2, "Lütfen geçerli bir e-posta adresi giriniz...");
                }
            }
        });
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(mail)));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode("A")));
            String resp = APP.post1(nameValuePairs, APP.path + "/account_panel/pass_recovery.php");
            // A null answer or the text "fail" returns "false" without parsing.
            if (resp != null && !resp.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document docResp = db.parse(new ByteArrayInputStream(resp.getBytes()));
                    // Both parts are read once per row from the whole document. With no row,
                    // respPart1 stays null, the comparison below throws, and the catch returns
                    // "false".
                    int row_count = docResp.getElementsByTagName("row").getLength();
                    for (int s = 0; s < row_count; s++) {
                        respPart1 = APP.base64Decode(APP.getElement(docResp, "part1"));
                        respPart2 = APP.base64Decode(APP.getElement(docResp, "part2"));
                    }
                    // The comparison is exact and case-sensitive, so "ok" or " OK" falls through
                    // to "false".
                    if (respPart1.contentEquals("OK")) {
                        return "true";
                    } else if (respPart1.contentEquals("FAIL")) {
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
            if (pd != null) {
                pd.dismiss();
            }
            // Server text goes to show_status with kind 0 on "true" and kind 2 on "error". Kind 1
            // with the fixed resource text covers network and parse failures.
            if (result.contentEquals("true")) {
                APP.show_status(m_activity, 0, respPart2);
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 2, respPart2);
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
