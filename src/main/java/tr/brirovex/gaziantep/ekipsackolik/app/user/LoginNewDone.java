/*
 * Runs the last sign-up step. Tapping the done row shows a progress dialog and starts Connection2.
 * Connection2 gathers the device name, OS release, the stored coordinates and their
 * reverse-geocoded area names, and adds them to the fields already held in APP.create_user_params.
 * Every value is base64-encoded and posted to new_account.php. The XML reply is parsed into
 * respPart1 to respPart4, and an "OK" reply becomes the signed-in USER, kept in memory and saved
 * as JSON. onPostExecute then opens Main, shows the server's message, or shows a generic
 * connection error.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class LoginNewDone extends AppCompatActivity {

    private Activity m_activity;
    /**
     * Written by Connection2 on its background thread and read in onPostExecute. respPart2 carries
     * the server message shown on both success and refusal.
     */
    String respPart1, respPart2, respPart3, respPart4;
    LinearLayout tv_done;
    private TransparentProgressDialog pd;
    private AppCompatTextView tv_prew, tv_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created once, so the click handler can show it and onPostExecute can dismiss it whatever
        // the result.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_new_done);

        tv_done = (LinearLayout) findViewById(R.id.tv_donee);
        tv_prew = (AppCompatTextView) findViewById(R.id.tv_prew);
        tv_again = (AppCompatTextView) findViewById(R.id.tv_again);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.show();
                // The dialog is shown before the request starts and is dismissed only in
                // Connection2.onPostExecute.
                new Connection2().execute();
            }
        });

        tv_prew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Restarts the flow from LoginNew and finishes this screen, so back does not
                // return to it.
                startActivity(new Intent(m_activity, LoginNew.class));
                finish();
            }
        });
    }

    class Connection2 extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {

            List<Pair<String, String>> arrParams = new ArrayList<>();
            // These stay empty strings if reading the Build fields throws, so param15 and param17
            // still get a value.
            String device = "";
            String os_ver = "";
            try {
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                device = manufacturer + " " + model;

                os_ver = Build.VERSION.RELEASE;
            } catch (Exception c) {
                c.printStackTrace();
            }
            double latitude,longitude;
            String admin_area_name="";
            String sub_admin_area_name = "";

            // Location is used only when APP.mLocationManager is set, and the coordinates come
            // from APP.lat and APP.lon. Otherwise 0 and 0 and empty area names are sent.
            if (APP.mLocationManager != null) {
                latitude = APP.lat;
                longitude = APP.lon;
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(m_activity, Locale.getDefault());
                try {
                    // A blocking lookup for at most one address, which is acceptable because this
                    // runs off the UI thread. An IOException or an empty result leaves both area
                    // names as empty strings.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if(addresses != null && addresses.size() > 0) {
                        admin_area_name = addresses.get(0).getAdminArea();
                        sub_admin_area_name = addresses.get(0).getSubAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                latitude = 0;
                longitude = 0;
            }

            // user_params
            arrParams.add(new Pair<>("param1", APP.base64Encode(APP.create_user_params.getName())));
            arrParams.add(new Pair<>("param2", APP.base64Encode(APP.create_user_params.getSurname())));
            arrParams.add(new Pair<>("param3", APP.base64Encode(APP.create_user_params.getMail())));
            arrParams.add(new Pair<>("param4", APP.base64Encode(APP.create_user_params.getPass())));
            arrParams.add(new Pair<>("param5", APP.base64Encode(APP.create_user_params.getPhone())));
            arrParams.add(new Pair<>("param6", APP.base64Encode(APP.create_user_params.getCity())));
            arrParams.add(new Pair<>("param8", APP.base64Encode(APP.device_id)));
            arrParams.add(new Pair<>("param9", APP.base64Encode("A")));

            // Concatenation uses Double.toString, so 37.06 becomes "37.06". With no location
            // manager the coordinate is sent as "0.0".
            arrParams.add(new Pair<>("param10", APP.base64Encode(latitude+"")));
            arrParams.add(new Pair<>("param11", APP.base64Encode(longitude+"")));
            arrParams.add(new Pair<>("param12", APP.base64Encode(admin_area_name)));
            arrParams.add(new Pair<>("param13", APP.base64Encode(sub_admin_area_name)));
            arrParams.add(new Pair<>("param14", APP.base64Encode(APP.android_id)));
            arrParams.add(new Pair<>("param15", APP.base64Encode(device)));

            arrParams.add(new Pair<>("param17", APP.base64Encode(os_ver)));
            // param14 and param18 both carry APP.android_id.
            arrParams.add(new Pair<>("param18", APP.base64Encode(APP.android_id)));
            // A null APP.version is sent as an empty string.
            arrParams.add(new Pair<>("param19", APP.base64Encode((APP.version != null) ? APP.version : "")));


            // A null reply or the literal "fail" is treated as a connection failure and yields
            // "false".
            String xml = APP.post1(arrParams, APP.path + "/account_panel/new_account.php");
            if (xml != null && !xml.contentEquals("fail")) {
                try {
                    javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                    javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                    org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));

                    // APP.getElement takes the whole document, not row i, so every pass reads the
                    // same elements and the last pass wins. With no row on a first run, respPart1
                    // stays null, and the contentEquals call below throws into the catch, which
                    // returns "false".
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        respPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        respPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                        respPart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                        respPart4 = APP.base64Decode(APP.getElement(doc, "part4"));
                    }

                    if (respPart1.contentEquals("OK")) {

                        // The regex escapes the brackets, so the literal separator "[#]" is used.
                        // For example, "a[#]b[#]c" gives three parts, and the constructor below
                        // fills the remaining six of its nine arguments with "".
                        String[] user_details = respPart4.split("\\[#\\]");

                        USER result_user = new USER(user_details.length > 0 ? user_details[0] : "", user_details.length > 1 ? user_details[1] : "", user_details.length > 2 ? user_details[2] : ""
                                , user_details.length > 3 ? user_details[3] : "", user_details.length > 4 ? user_details[4] : "", user_details.length > 5 ? user_details[5] : "",
                                user_details.length > 6 ? user_details[6] : "", user_details.length > 7 ? user_details[7] : "", user_details.length > 8 ? user_details[8] : "");

                        // The user is kept in APP.main_user and also persisted as JSON under the
                        // "USER" key. commit() writes synchronously, which is acceptable on this
                        // background thread.
                        APP.main_user = result_user;
                        Gson gson = new Gson();
                        String json = gson.toJson(APP.main_user);
                        APP.e.putString("USER", json);
                        APP.e.commit();
                        return "true";
                    } else {
                        // Any reply other than "OK" clears both the in-memory user and the stored
                        // "USER" entry.
                        APP.main_user = null;
                        APP.e.putString("USER", null);
                        APP.e.commit();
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
         * Runs on the UI thread once doInBackground returns. The dialog is dismissed first in
         * every branch.
         */
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }

            if (result.contentEquals("true")) {
                // The success message comes from respPart2. Main opens only after that status
                // dialog is dismissed, and this screen then finishes.
                APP.show_status_with_dismiss(m_activity, 0, respPart2, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startActivity(new Intent(m_activity, Main.class));
                        finish();
                    }
                });
            } else if (result.contentEquals("error")) {
                // A refusal shows the server's own message, and the user stays here to retry.
                APP.show_status(m_activity, 2, respPart2);
            } else {
                // This covers a network failure, a "fail" reply, and any parse or missing-field
                // exception.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

}
