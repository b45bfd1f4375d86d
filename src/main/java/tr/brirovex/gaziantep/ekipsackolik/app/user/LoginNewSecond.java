/*
 * Runs the second sign-up screen. It collects e-mail, phone and password, formats the phone field
 * as it is typed, and checks mail and then phone with the server before moving on. Tapping tv_skip
 * checks the fields in order and stores each non-empty value in APP.create_user_params. It then
 * copies mail and phone into check_mail and check_phone and starts Connection_mail. Only an "OK"
 * mail reply chains to Connection_phone, and only an "OK" phone reply opens LoginNewThird. Each
 * task passes its outcome to its onPostExecute through the part* fields.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class LoginNewSecond extends AppCompatActivity {

    private Activity m_activity;

    EditText et_email_new;
    EditText et_pass_new;
    EditText et_phone_new;
    int keyDel;
    /**
     * The part* fields are written by the background tasks and read in their onPostExecute.
     * check_mail and check_phone capture the input before Connection_mail starts.
     */
    String part1_mail, part2_mail, part1_phone, part2_phone, user_code, check_phone, check_mail;
    /**
     * Dismissed in the onPostExecute of both tasks.
     */
    private TransparentProgressDialog pd;
    private AppCompatTextView tv_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_login_new_second);

        et_email_new = (EditText) findViewById(R.id.et_mail_new);
        et_phone_new = (EditText) findViewById(R.id.et_phone_new);
        et_pass_new = (EditText) findViewById(R.id.et_pass_new);

        // formats the phone number as "(xxx) xxx-..." while typing
        et_phone_new.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An edit that does not start at 1, 4 or 9 inserts punctuation based on the total
                // length after the change. For example, "5" becomes "(5", "(532" becomes "(532) "
                // and "(532) 123" becomes "(532) 123-". Each setText re-enters this listener with
                // start 0, and the new lengths 2, 6 and 10 match none of these checks.
                if (keyDel == 0 && start != 9 && start != 4 && start != 1) {
                    int c = et_phone_new.getText().length();
                    if (c == 1) {
                        et_phone_new.setText("(" + et_phone_new.getText());
                        // Moving the cursor to the end after each rewrite lets typing continue
                        // after the inserted characters.
                        et_phone_new.setSelection(et_phone_new.getText().length());
                    }
                    if (c == 4) {
                        et_phone_new.setText(et_phone_new.getText() + ") ");
                        et_phone_new.setSelection(et_phone_new.getText().length());
                    }
                    if (c == 9) {
                        et_phone_new.setText(et_phone_new.getText() + "-");
                        et_phone_new.setSelection(et_phone_new.getText().length());
                    }
                } else {

                    // Edits starting at positions 1, 4 or 9 come here. For example, deleting the
                    // digit from "(1" leaves "(" with start 1, and that bracket is cleared as
                    // well. A digit typed at 9 (after the "-" was deleted) is kept.
                    int c = et_phone_new.getText().length();
                    if (c == 1) {
                        et_phone_new.setText("");
                        et_phone_new.setSelection(et_phone_new.getText().length());
                    }
                    // A six-character text loses its last two characters, so "(532) " becomes
                    // "(532".
                    if (c == 6) {
                        et_phone_new.setText(et_phone_new.getText().subSequence(0, et_phone_new.getText().length() - 2));
                        et_phone_new.setSelection(et_phone_new.getText().length());
                    }
                    // Only a deletion (count 0) at 9 that leaves ten characters is trimmed.
                    // Deleting the "-" from "(532) 123-4" gives "(532) 1234", which becomes "(532)
                    // 123".
                    if (c == 10 && count == 0) {
                        et_phone_new.setText(et_phone_new.getText().subSequence(0, et_phone_new.getText().length() - 1));
                        et_phone_new.setSelection(et_phone_new.getText().length());
                    }
                    // Reset after every edit that reaches this branch.
                    keyDel = 0;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The top bar views below exist only after this inflate, so they must be looked up
        // afterwards.
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();
        MyTextView tv_baslik = findViewById(R.id.tv_baslik);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        tv_baslik.setText(getResources().getString(R.string.s_user_security_infos));
        tv_baslik.setAllCaps(true);
        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_double_white);
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_skip = (AppCompatTextView) findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order mail, phone, password, and each empty field shows its
                // own message. Each value is saved as it passes, so earlier fields stay saved when
                // a later one is empty. Only non-zero length is checked.
                if (et_email_new.getText().toString().length() > 0) {
                    String email = et_email_new.getText().toString();
                    APP.create_user_params.setMail(email);
                    if (et_phone_new.getText().toString().length() > 0) {
                        String phone = et_phone_new.getText().toString();
                        APP.create_user_params.setPhone(phone);
                        if (et_pass_new.getText().toString().length() > 0) {
                            String pass = et_pass_new.getText().toString();
                            APP.create_user_params.setPass(pass);

                            // Mail connection
                            check_mail = et_email_new.getText().toString();
                            check_phone = et_phone_new.getText().toString();
                            new Connection_mail().execute();
                        } else {
                            APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp5));
                        }
                    } else {
                        APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp4));
                    }
                } else {
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp3));
                }

            }
        });
    }

    // connection mail
    private class Connection_mail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> arrParams = new ArrayList<>();
            // The e-mail is sent together with APP.language_id.
            arrParams.add(new Pair<>("param1", APP.base64Encode(check_mail)));
            arrParams.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            String xml = APP.post1(arrParams, APP.path + "/account_panel/check_account_exist.php");
            if (xml != null && !xml.contentEquals("fail")) {
                try {
                    javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                    javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                    org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));


                    // Each pass reads the same document-wide elements, so the last row wins. With
                    // no row on a first run, part1_mail stays null and the check below throws into
                    // the catch, which returns "false".
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {

                        part1_mail = APP.base64Decode(APP.getElement(doc, "part1"));
                        part2_mail = APP.base64Decode(APP.getElement(doc, "part2"));
                    }


                    // "OK" passes and "FAIL" carries a server message in part2_mail. Any other
                    // value becomes "hata", which onPostExecute handles like "false".
                    if (part1_mail.contentEquals("OK")) {
                        return "true";
                    } else if (part1_mail.contentEquals("FAIL")) {
                        return "error";
                    } else {
                        return "hata";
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
            if (result.contentEquals("true")) {
                // The phone check starts only after the mail check passes, so the two requests
                // never overlap.
                new Connection_phone().execute();
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 2, part2_mail);
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    // connection phone

    private class Connection_phone extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> arrParams = new ArrayList<>();
            // Same request shape as the mail check, with the phone text exactly as formatted in
            // the field.
            arrParams.add(new Pair<>("param1", APP.base64Encode(check_phone)));
            arrParams.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            String xml = APP.post1(arrParams, APP.path + "/account_panel/check_account_phone_exist.php");
            if (xml != null && !xml.contentEquals("fail")) {
                try {
                    javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                    javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                    org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));

                    // As with the mail check, the last row wins, and a missing row leads to
                    // "false" through the catch.
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {

                        part1_phone = APP.base64Decode(APP.getElement(doc, "part1"));
                        part2_phone = APP.base64Decode(APP.getElement(doc, "part2"));
                    }

                    if (part1_phone.contentEquals("OK")) {
                        return "true";
                    } else if (part1_phone.contentEquals("FAIL")) {
                        return "error";
                    } else {
                        return "hata";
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

            if (result.contentEquals("true")) {
                // This screen is not finished, so back from the city list returns here with the
                // fields intact.
                startActivity(new Intent(m_activity, LoginNewThird.class));
            } else if (result.contentEquals("error")) {
                // Shows the server's reason the phone was refused, and the user stays on this
                // screen.
                APP.show_status(m_activity, 2, part2_phone);
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
