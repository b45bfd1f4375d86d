/*
 * Shows a selectable list of treat items from the server and sends the chosen one back. onCreate
 * shows the progress dialog and starts Connection. Connection posts the user id to
 * get_treatments.php, parses the XML reply into results and, on success, calls component() to wire
 * the list and top bar before setting a lazy adapter over results. A row tap stores positionItem,
 * selected_treat and treat_id, and the adapter redraws so only that row shows its marker image.
 * The top-right button then runs Connection2, which posts treat_id to send_treatment.php and
 * reports the reply through APP.show_status.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.treat;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.gaziantep.classes.TreatItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyDialog;

public class Treat extends AppCompatActivity {


    ListView list;
    public ArrayList<TreatItem> results;
    lazy adapter;
    /**
     * Shown before each request and dismissed in that request's onPostExecute, whatever the
     * result.
     */
    private TransparentProgressDialog pd;
    Activity m_activity;
    String[] part1;
    String part2, sendPart1, sendPart2;
    private LinearLayout top_left, top_right;
    /**
     * Id of the tapped item, posted by Connection2; it stays the empty string until a row is
     * tapped.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_treat);


        baslik = getIntent().getStringExtra("title");
        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);


        pd.show();
        new Connection().execute();
    }

    /**
     * Wires the list and the two top bar buttons. It runs only from Connection.onPostExecute on a
     * "true" result, so these listeners are set only after the list has loaded.
     */
    private void component() {
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //Called when an item in the ListView is clicked
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Index, item and id are kept together: getView compares positionItem with each
                // row, and Connection2 posts treat_id.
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
                finish();
            }
        });

        top_right = (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until Connection2.onPostExecute dismisses it.
                pd.show();
                new Connection2().execute("");
            }
        });
    }

    /**
     * Posts the chosen treat id and maps the reply to "true", "error", "hata" or "false" for
     * onPostExecute.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
            // Here the user id goes out as param2 and the treat id as param1, the reverse of the
            // key order Connection uses.
            postData.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.id
                    : "0")));
            postData.add(new Pair<String, String>("param1", APP.base64Encode(treat_id)));

            String resp = APP.post1(postData, APP.path + "/send_treatment.php");
            // A null reply or the literal "fail" skips parsing and leads to the generic connection
            // error message.
            if (resp == null || resp.contentEquals("fail")) {
                return "false";
            }

            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new ByteArrayInputStream(resp.getBytes()));

                // Each pass overwrites sendPart1 and sendPart2, so only the last pass's values
                // remain. With no row elements they keep their earlier values, and a null
                // sendPart1 throws in the check below, which the catch turns into "false".
                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    sendPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                    sendPart2 = APP.base64Decode(APP.getElement(doc, "part2"));

                }


                // "OK" and "FAIL" both show the server's sendPart2 text with different status
                // codes. Any other value, such as "ERR", returns "hata", which onPostExecute
                // treats like "false" and shows the generic error message.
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
                // Codes 0 and 2 show the server's message from sendPart2; code 1 shows the app's
                // own connection error string.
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
            // A fresh list is built on each run, filled off the UI thread and handed to the
            // adapter only in onPostExecute.
            results = new ArrayList<TreatItem>();

            List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
            postData.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id
                    : "0")));
            // The user id goes as param1 and the fixed value "A" as param2, both base64-encoded.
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
                    // part1 decodes to one string of records separated by "[##]"; part2 holds the
                    // message shown when there are no treatments.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    part2 = APP.base64Decode(APP.getElement(doc, "part2"));

                }
                // A first record equal to "NOTREATMENT" leads to the dialog in onPostExecute. If
                // no row element was read, part1 may still be null and throws here, and the catch
                // returns "false".
                if (part1[0].contentEquals("NOTREATMENT")) {
                    return "error";
                }
                for (int j = 0; j < part1.length; j++) {
                    // Each record splits on "[#]" into up to four fields, and missing ones become
                    // "". For example, "7[#]Tea[#]5" gives parts of length 3, so the fourth
                    // constructor argument is "".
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
                // component() must run before setAdapter because it is what assigns list.
                component();
                adapter = new lazy(results);

                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (result.contentEquals("error")) {
                // The dialog shows the server's part2 text, and its button closes both the dialog
                // and the activity.
                final MyDialog dia = new MyDialog(m_activity, "1", "İkram Modülü", Treat.this.part2, "Tamam", true);
                dia.setPositiveClicl(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        Treat.this.finish();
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
         * The same list object that Connection filled; the adapter keeps a reference to it and
         * does not copy it.
         */
        private ArrayList<TreatItem> data;
        private LayoutInflater inflater = null;


        public lazy(ArrayList<TreatItem> arg) {
            data = arg;
            inflater = LayoutInflater.from(m_activity);

        }

        public int getCount() {
            // getCount and getItem index straight into data, and getItemId is just the position.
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

            // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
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

            // Ion loads the item image into img and falls back to the launcher icon on error.
            Ion.with(holder.img).error(R.drawable.ic_launcher).load(data.get(position).getImage());
            // The marker visibility is set on every bind because a recycled view may still show
            // the marker of the row it held before.
            if (position == positionItem) {
                holder.img2.setVisibility(View.VISIBLE);
            } else {
                holder.img2.setVisibility(View.GONE);
            }
            // Repeats the selection steps of the list's item click listener, attached to the row
            // view itself.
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
