/*
 * Shows a selectable list of treat items from the server and sends the chosen one back. onCreate
 * first base64-decodes an optional user_id extra into StartMain.user_id, then shows the progress
 * dialog and starts Connection. Connection posts to get_treatments.php, parses the XML into
 * results and, on success, wires the list and top bar in component() before attaching a lazy
 * adapter. Tapping a row records positionItem, selected_treat and treat_id and redraws so only
 * that row shows its marker. The top-right button runs Connection2 to post treat_id to
 * send_treatment.php, and the top-left button finishes this screen and starts SplashScreen.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.treat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.koushikdutta.ion.Ion;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.gaziantep.classes.TreatItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.SplashScreen;
import tr.brirovex.gaziantep.ekipsackolik.app.StartMain;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyDialog;

public class Treat2 extends AppCompatActivity {


    ListView list;
    public ArrayList<TreatItem> results;
    lazy adapter;
    /**
     * Shown before each request and dismissed in that request's onPostExecute, whatever its
     * outcome.
     */
    private TransparentProgressDialog pd;
    Activity m_activity;
    String[] part1;
    String part2, sendPart1, sendPart2;
    String URL = "/get_treatments.php";
    private LinearLayout top_left, top_right;
    public LinearLayout refresh;
    String URL_TREAT = "/send_treatment.php";
    String msgCon = "", msgCon2 = "";
    /**
     * Id of the tapped item that Connection2 posts; it is the empty string until a row is tapped.
     */
    String treat_id = "";
    /**
     * Index of the marked row. It starts at -1, so no row is marked before a tap.
     */
    int positionItem = -1;
    private TreatItem selected_treat;
    private MyTextView tv_baslik;
    private String baslik;
    protected String respPart3;
    private String user_id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);


        // The extra is optional. Only when present is it decoded with base64Decode and stored in
        // the static StartMain.user_id, before the layout is set. The requests below send
        // APP.main_user's id, not this value.
        user_id = getIntent().getStringExtra("user_id");
        if (user_id != null) {
            StartMain.user_id = base64Decode(user_id);
        }


        setContentView(R.layout.z_treat);

        baslik = getIntent().getStringExtra("title");
        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);


        pd.show();
        new Connection().execute();
    }

    /**
     * Decodes with Android's Base64.DEFAULT and reads the bytes as UTF-8. The string "fail" is
     * returned only when the UTF-8 charset is reported unsupported.
     */
    public static String base64Decode(String enc) {
        byte[] data = Base64.decode(enc, Base64.DEFAULT);
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = "fail";
            e.printStackTrace();
        }
        return text;
    }
    /**
     * Wires the list and both top bar buttons. It is called only after Connection succeeds, so the
     * buttons get these listeners only once the list is shown.
     */
    private void component() {
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //Called when an item in the ListView is clicked
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stores index, item and id together; getView marks the row at positionItem, and
                // Connection2 sends treat_id.
                positionItem = position;
                selected_treat = adapter.getItem(positionItem);
                treat_id = selected_treat.getId();
                adapter.notifyDataSetChanged();
            }
        });

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this screen. The intent with CLEAR_TOP and BROUGHT_TO_FRONT
                // starts SplashScreen, closing any activities above an existing SplashScreen in
                // the task.
                finish();
                Intent intent = new Intent(m_activity, SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
        });

        top_right = (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed again in Connection2.onPostExecute.
                pd.show();
                new Connection2().execute("");
            }
        });
    }

    /**
     * Posts the chosen treat id and returns "true", "error", "hata" or "false" for onPostExecute
     * to turn into a status message.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
            // In this request the user id is param2 and the treat id param1, the opposite of
            // Connection's use of param1 for the user id.
            postData.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.id
                    : "0")));
            postData.add(new Pair<String, String>("param1", APP.base64Encode(treat_id)));

            String resp = APP.post1(postData, APP.path + "/send_treatment.php");
            // A null reply or the literal "fail" ends the task with "false" before any XML
            // parsing.
            if (resp == null || resp.contentEquals("fail")) {
                return "false";
            }

            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new ByteArrayInputStream(resp.getBytes()));

                // Every pass overwrites sendPart1 and sendPart2, so the last pass wins. With no
                // row elements the fields keep earlier values, and a null sendPart1 makes the
                // check below throw into the catch, giving "false".
                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    sendPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                    sendPart2 = APP.base64Decode(APP.getElement(doc, "part2"));

                }


                // "OK" maps to status 0 and "FAIL" to status 2, both showing sendPart2. Any other
                // text returns "hata" and falls to the generic error branch.
                if (sendPart1.contentEquals("OK")) {

                    return "true";
                } else if (sendPart1.contentEquals("FAIL")) {
                    return "error";
                } else {
                    return "hata";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "false";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                // sendPart2 is the server's own message; the final branch replaces it with the
                // app's connection error string.
                APP.show_status(m_activity, 0, sendPart2);
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }

    }


    // A raw Connection to a Web api.
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Rebuilt on every run in the background and only given to the adapter in
            // onPostExecute on the UI thread.
            results = new ArrayList<TreatItem>();

            List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
            postData.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id
                    : "0")));
            // The user id, or "0" without a logged-in user, goes as param1 next to a fixed "A" in
            // param2, both base64-encoded.
            postData.add(new Pair<String, String>("param2", APP.base64Encode("A")));

            String resp = APP.post1(postData, APP.path + "/get_treatments.php");
            if (resp == null || resp.contentEquals("fail")) {
                return "false";
            }

            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new ByteArrayInputStream(resp.getBytes()));

                String[] parts;

                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    // The decoded part1 is cut on "[##]" into records, while part2 keeps the text
                    // for the no-treatment dialog.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    part2 = APP.base64Decode(APP.getElement(doc, "part2"));

                }
                // "NOTREATMENT" as the first record returns "error" and brings up the dialog. A
                // part1 left null by a reply without row elements throws here and ends as "false".
                if (part1[0].contentEquals("NOTREATMENT")) {
                    return "error";
                }
                for (int j = 0; j < part1.length; j++) {
                    // Fields are cut on "[#]", and absent ones are passed as "". For example, a
                    // record "3[#]Coffee" gives two parts, so the last two constructor arguments
                    // are "".
                    parts = part1[j].split("\\[#\\]");


                    TreatItem treatItem = new TreatItem(parts.length > 0 ? parts[0] : "", parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", parts.length > 3 ? parts[3] : "");


                    results.add(treatItem);


                }


                return "true";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "false";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                // Must precede setAdapter, since component() assigns list.
                component();
                adapter = new lazy(results);

                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (result.contentEquals("error")) {
                // A tap on the dialog's button dismisses it and finishes Treat2.
                final MyDialog dia = new MyDialog(m_activity, "1", "İkram Modülü", Treat2.this.part2, "Tamam", true);
                dia.setPositiveClicl(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        Treat2.this.finish();
                    }
                });
                dia.show();

            } else {

                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }

    }

    // Adapter
    public class lazy extends BaseAdapter {

        /**
         * Holds the very list Connection built, not a copy.
         */
        private ArrayList<TreatItem> data;
        private LayoutInflater inflater = null;


        public lazy(ArrayList<TreatItem> arg) {
            data = arg;
            inflater = LayoutInflater.from(m_activity);

        }

        public int getCount() {
            // Row count and lookups read data directly, and getItemId returns the position.
            return data.size();
        }

        public TreatItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder for the list items.
         */
        public class ViewHolder {
            MyTextView tv_name;
            MyTextView tv_price;
            ImageView tik, img2;
            ImageView img;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;
            final TreatItem item = data.get(position);

            // Only a freshly inflated row looks up its child views. A recycled one reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_treat, null);

                holder.tv_name = (MyTextView) vi.findViewById(R.id.tv_name);
                holder.tv_price = (MyTextView) vi.findViewById(R.id.tv_price);
                holder.img2 = (ImageView) vi.findViewById(R.id.img2);
                holder.img = (ImageView) vi.findViewById(R.id.img);


                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.tv_name.setText(data.get(position).getTitle());
            holder.tv_price.setText(data.get(position).getPrice());

            // The image loads through Ion; on a load error the launcher icon is shown.
            Ion.with(holder.img).error(R.drawable.ic_launcher).load(data.get(position).getImage());
            // Visibility is set in both branches because a reused view may still show the marker
            // from its earlier row.
            if (position == positionItem) {
                holder.img2.setVisibility(View.VISIBLE);
            } else {
                holder.img2.setVisibility(View.GONE);
            }
            // Runs the same selection steps as the list's item click listener, set on the row view
            // itself.
            vi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positionItem = position;
                    selected_treat = adapter.getItem(position);
                    treat_id = selected_treat.getId();
                    adapter.notifyDataSetChanged();
                }
            });

            return vi;
        }

    }
}
