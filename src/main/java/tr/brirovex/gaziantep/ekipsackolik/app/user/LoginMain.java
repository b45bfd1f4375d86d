/*
 * Signs a user in. The login tap checks that both fields are filled, shows a progress dialog and
 * runs Connection off the main thread. Connection gathers device details and, when
 * APP.mLocationManager is set, the stored coordinates and a reverse-geocoded region. It
 * Base64-encodes every value and posts them to the login endpoint, then reads the XML reply into
 * four response fields. On success the user string is split into a USER, which is kept in
 * APP.main_user and as JSON under the "USER" preference. onPostExecute dismisses the dialog and
 * either opens Main, shows the server's message, or shows a generic connection error.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class LoginMain extends AppCompatActivity {

    String type;
    Activity m_activity;
    EditText et_code, et_pass;
    AppCompatTextView tv_login;
    AppCompatTextView tv_pass_rec;
    LinearLayout lay_login;
    private TransparentProgressDialog pd;
    /**
     * Copies of the two fields taken at tap time; Connection reads these rather than the
     * EditTexts, so edits made while a request runs do not change what is sent.
     */
    String logEmail;
    String LogPass;
    /**
     * Filled by Connection from the reply's part1 to part4 elements. respPart1 decides success and
     * respPart2 holds the message shown when the server refuses the login; they are written on the
     * background thread and read in onPostExecute.
     */
    private String respPart1, respPart2, respPart3;
    private String respPart4;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the "welcome" flag each time this screen comes to the front, and commits it right
        // away.
        APP.e.putBoolean("welcome", false);
        APP.e.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        type=getIntent().getStringExtra("type");
        // Created once per activity and reused for every login attempt; it is shown on tap and
        // dismissed in onPostExecute.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_main);
        et_code=(EditText)findViewById(R.id.et_code);
        et_pass=(EditText)findViewById(R.id.et_pass);
        lay_login=(LinearLayout) findViewById(R.id.lay_login);
        tv_login=(AppCompatTextView)findViewById(R.id.tv_login);
        tv_pass_rec=(AppCompatTextView)findViewById(R.id.tv_pass_rec);

/***	TOP BAR		 */
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        // The shared top bar is inflated into the stub here, so the lookups of tv_baslik,
        // tv_right, img_left and top_left below only find views after inflate().
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();

        /** MYTEXTVIEW*/
        MyTextView tv_top_title = (MyTextView) findViewById(R.id.tv_baslik);
        tv_top_title.setTextColor(getResources().getColor(R.color.a_white11));
        tv_top_title.setText("GİRİŞ YAP");
        tv_top_title.setAllCaps(true);

        MyTextView tv_top_right = (MyTextView) findViewById(R.id.tv_right);
        tv_top_right.setTextColor(getResources().getColor(R.color.a_white11));
        tv_top_right.setAllCaps(true);
        tv_top_right.setText(getResources().getString(R.string.s_new_userr));
        tv_top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                // Opens WelcomeActivity with new_user set to "1" while this screen stays on the
                // back stack.
                startActivity(new Intent(m_activity, WelcomeActivity.class).putExtra("new_user","1"));
            }
        });

        /** IMAGEVIEW*/
        ImageView img_top_left = (ImageView) findViewById(R.id.img_left);
        img_top_left.setImageResource(R.drawable.ic_prew_double_white1);

        /** LAYOUT*/
        LinearLayout lay_left = (LinearLayout) findViewById(R.id.top_left);
        lay_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                finish();}
        });


/***	Giriş Yap		 */
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty. Nothing is trimmed, so a field holding only
                // spaces still passes.
                if (et_code.getText().toString().length() > 0 && et_pass.getText().toString().length() > 0) {
                    logEmail = et_code.getText().toString();
                    LogPass = et_pass.getText().toString();
                    pd.show();
                    // A new Connection is made on each tap because an AsyncTask instance can be
                    // executed only once.
                    new Connection().execute();
                } else {
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp));
                }
            }
        });

/**		Şifremi unuttum		 */

        tv_pass_rec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                startActivity(new Intent(m_activity,PassRecovery.class));
            }
        });



    }



    /**
     * Runs the login request. doInBackground returns "true", "error" or "false", and onPostExecute
     * maps that string to navigation or a message.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // APP.device_id is refreshed from the stored "regId" preference before sending, and
            // falls back to an empty string.
            APP.device_id = APP.myPrefs.getString("regId", "");
            String devicename = "";
            String osversion = "";

            List<Pair<String, String>> nameValuePairs = new ArrayList<>();

            // If reading the Build fields throws, the device name and OS version stay empty
            // strings.
            try {
                devicename = Build.MANUFACTURER + " " + android.os.Build.MODEL;
                osversion = Build.VERSION.RELEASE;
            } catch (Exception ec) {
                ec.printStackTrace();
            }


            // Defaults used when no location manager is set: coordinates 0, which are sent as
            // "0.0", and an empty state and city.
            double mLatitude=0;
            double mLongitude=0;
            String state="";
            String city="";
            // The coordinates come from APP.lat and APP.lon; the manager is only checked for being
            // set.
            if (APP.mLocationManager != null) {
                mLatitude = APP.lat;
                mLongitude = APP.lon;

                // Only the first match is used; no match may also come back as null. An IOException
                // blanks the city, while any state already read is kept.
                Geocoder gcd = new Geocoder(m_activity, Locale.getDefault());
                List<Address> addresses=null;
                try {
                    addresses = gcd.getFromLocation(mLatitude, mLongitude, 1);
                    if (addresses != null && addresses.size() > 0)
                    {
                        state=addresses.get(0).getAdminArea();
                        city=addresses.get(0).getSubAdminArea();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    city = "";
                }

            }

            // Each value goes through APP.base64Encode before posting. Coordinates are turned into
            // text first, so a latitude of 37.06 is encoded as "37.06".
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(logEmail)));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(LogPass)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(mLatitude + "")));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(mLongitude + "")));
            nameValuePairs.add(new Pair<>("param5", APP.base64Encode(state)));
            nameValuePairs.add(new Pair<>("param6", APP.base64Encode(city)));
            nameValuePairs.add(new Pair<>("param7", APP.base64Encode(APP.device_id)));
            nameValuePairs.add(new Pair<>("param8", APP.base64Encode("A")));
            nameValuePairs.add(new Pair<>("param9", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<>("param10", APP.base64Encode(devicename)));
            nameValuePairs.add(new Pair<>("param12", APP.base64Encode(osversion)));
            nameValuePairs.add(new Pair<>("param13", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<>("param14", APP.base64Encode(APP.version!=null?APP.version:"")));

            // A null reply or the literal text "fail" skips parsing and returns "false".
            String resp = APP.post1(nameValuePairs, APP.path + "/account_panel/login.php");
            if (resp != null && !resp.contentEquals("fail")) {

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // The reply text is turned back into bytes with the platform default charset
                    // and parsed as XML.
                    ByteArrayInputStream isResp = new ByteArrayInputStream(resp.getBytes());
                    Document docResp = db.parse(isResp);

                    NodeList nodeLst = docResp.getElementsByTagName("row");

                    // For each row element, part1 to part4 are looked up through APP.getElement on
                    // the whole document and Base64-decoded into the response fields.
                    for (int s = 0; s < nodeLst.getLength(); s++) {

                        respPart1 = APP.base64Decode(APP.getElement(docResp, "part1"));
                        respPart2 = APP.base64Decode(APP.getElement(docResp, "part2"));
                        respPart3 = APP.base64Decode(APP.getElement(docResp, "part3"));
                        respPart4 = APP.base64Decode(APP.getElement(docResp, "part4"));

                    }
                    // part1 equal to "OK" means success. Any other value means the server refused
                    // the login, and respPart2 is shown later as the reason.
                    if (respPart1.contentEquals("OK")) {

                        // The user record arrives in part3 as fields joined by the literal [#],
                        // with the brackets escaped for the regex. split drops trailing empty
                        // fields, so "a[#]b[#]" gives two elements: part1 "a", part2 "b", and
                        // part3 to part9 stay "".
                        String[] partUser = respPart3.split("\\[#\\]");
                        /** parts */
                        String part1 = "";
                        String part2 = "";
                        String part3 = "";
                        String part4 = "";
                        String part5 = "";
                        String part6 = "";
                        String part7 = "";
                        String part8 = "";
                        String part9 = "";
                        if (partUser.length > 0) {
                            part1 = partUser[0];}
                        if (partUser.length > 1) {
                            part2 = partUser[1];}
                        if (partUser.length > 2) {
                            part3 = partUser[2];}
                        if (partUser.length > 3) {
                            part4 = partUser[3];}
                        if (partUser.length > 4) {
                            part5 = partUser[4];}
                        if (partUser.length > 5) {
                            part6 = partUser[5];}
                        if (partUser.length > 6) {
                            part7 = partUser[6];
                        }

                        if (partUser.length > 7) {
                            part8 = partUser[7];
                        }

                        if (partUser.length > 8) {
                            part9 = partUser[8];
                        }

                        // The nine fields go to USER in the order received. The user is kept in
                        // APP.main_user and as Gson JSON under "USER" for later screens.
                        USER user = new USER(part1, part2, part3, part4, part5, part6, part7, part8, part9);
                        APP.main_user = user;

                        String userStr = new Gson().toJson(user);
                        APP.e.putString("USER", userStr);
                        APP.e.commit();
                        return "true";
                    } else {
                        // A refusal clears both the in-memory user and the stored "USER" entry, so
                        // no earlier session remains.
                        APP.main_user = null;
                        APP.e.putString("USER", null);
                        APP.e.commit();
                        return "error";
                    }

                } catch (Exception e) {
                    // Any parse or decode failure is reported as "false", the same as a connection
                    // failure.
                    e.printStackTrace();
                    return "false";
                }

            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any of the three outcomes is handled.
            if (pd!= null) {
                pd.dismiss();}


            if (result.contentEquals("true")) {
                // On success Main is opened and this screen finishes, so back does not return to
                // the login form.
                startActivity(new Intent(m_activity, Main.class));
                finish();
            }
            else if (result.contentEquals("error")) {
                // Shows the server's own refusal text from part2 with status level 2.
                APP.show_status(m_activity, 2, respPart2);
            }

            else {APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));}
        }

    }


}
