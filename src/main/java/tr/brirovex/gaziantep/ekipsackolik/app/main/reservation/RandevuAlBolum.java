/*
 * Lists the staff for a given date and lets the user pick one to continue booking. onCreate reads
 * the title and date from the Intent, shows the progress dialog and starts Connection.
 * Connection's background step posts the date and user id, decodes the reply's part1 string and
 * splits it into CoiffureItem records in the shared results list. onPostExecute hides the dialog
 * and, only when at least one record was parsed, binds a new lazy adapter over that list. Tapping
 * a row either shows the item's profession text as a status message, when its status is "0", or
 * opens RandevuHizmet with the date and that staff member's id and name.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.reservation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.CoiffureItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class RandevuAlBolum extends AppCompatActivity {

    Activity m_activity;

    LinearLayout top_left;
    private MyTextView tv_baslik;
    private MyTextView tv_desc;
    private String baslik;
    private String date;
    JazzyListView list;
    private lazy adapter;
    ArrayList<CoiffureItem> results;
    /**
     * Raw records from the last parsed reply, one entry per "[##]"-separated chunk of the decoded
     * part1 value.
     */
    public String[] part1;
    TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        Intent intent = getIntent();
        baslik = intent.getStringExtra("baslik");
        date = intent.getStringExtra("date");
        setContentView(R.layout.z_randevu_al_bolum);
        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(4);
        list.setDividerHeight(1);
        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pd.show();
        new Connection().execute();
    }

    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // A fresh list is made on each run; onPostExecute reads it on the main thread after
            // this method returns.
            results = new ArrayList<CoiffureItem>();
            List<Pair> params = new ArrayList<Pair>();
            // param1 is the date, param2 the user's id or "0" when no user is set, and param3 the
            // literal "A", all base64-encoded.
            params.add(new Pair<String, String>("param1", APP
                    .base64Encode(date)));
            params.add(new Pair<String, String>("param2", APP
                    .base64Encode(APP.main_user != null ? APP.main_user.id
                            : "0")));
            params.add(new Pair<String, String>("param3", APP.base64Encode("A")));
            String result = APP.post1(params, APP.path
                    + "/get_personals.php");
            if (result != null && !result.contentEquals("fail")) {

                try {
                    InputStream stream = new ByteArrayInputStream(
                            result.getBytes());
                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db;
                    db = dbf.newDocumentBuilder();
                    Document doc = db.parse(stream);
                    NodeList nl = doc.getElementsByTagName("row");
                    // Each pass overwrites part1 from the whole document, so only the last pass's
                    // value remains. With no row elements, part1 keeps its earlier value. If it
                    // was never set, the index below throws and the catch returns "false".
                    for (int i = 0; i < nl.getLength(); i++) {

                        part1 = APP.base64Decode(
                                APP.getElement(doc, "part1")).split("\\[##\\]");

                    }

                    // An empty decoded string still splits into one empty element. This check is
                    // how a reply with no staff yields an empty list while still returning "true".
                    if(!part1[0].contentEquals("")) {

                        for (int i = 0; i < part1.length; i++) {
                            // Each record splits on "[#]" into up to five fields, and absent
                            // trailing fields become "". For example, "a[#]b" gives "a", "b" and
                            // three empty strings.
                            String[] temp = part1[i].split("\\[#\\]");

                            CoiffureItem item = new CoiffureItem(
                                    temp.length > 0 ? temp[0] : "",
                                    temp.length > 1 ? temp[1] : "",
                                    temp.length > 2 ? temp[2] : "",
                                    temp.length > 3 ? temp[3] : "",
                                    temp.length > 4 ? temp[4] : ""
							);
                            results.add(item);

                        }
                    }

                    return "true";

                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                // With zero items the adapter is left as it was, and nothing tells the user the
                // result was empty.
                if (results.size() > 0) {
                    list.setAdapter(null);
                    adapter = new lazy(results);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } else {
                APP.show_status(
                        m_activity,
                        1,
                        getResources()
                                .getString(
                                        R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }

    /**
     * Binds each CoiffureItem to a c_item_coiffure row, reusing inflated views through a
     * ViewHolder kept in each view's tag.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        private ArrayList<CoiffureItem> data;

        public lazy(ArrayList<CoiffureItem> data) {
            this.data = data;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }

        public CoiffureItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View vi, ViewGroup parent) {
            ViewHolder holder;
            View view = vi;
            final CoiffureItem item = data.get(position);
            // A recycled view already carries its holder, so only new views are inflated and have
            // their children looked up.
            if (vi != null) {
                holder = (ViewHolder) vi.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(
                        R.layout.c_item_coiffure, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_profession = (TextView) view.findViewById(R.id.tv_profession);
                holder.img = (SimpleDraweeView) view.findViewById(R.id.img);
                holder.lay_parent= (LinearLayout) view.findViewById(R.id.lay_parent);
                view.setTag(holder);
            }
            holder.tv_name.setText(item.getName());
            holder.tv_profession.setText(item.getProfession());
            holder.img.setImageURI(Uri.parse(item.getPhoto()));
            // Rows with status "0" get the highlighted background. The else branch clears it
            // because a recycled row may still carry the highlight from an item it showed before.
            if(item.getStatus().contentEquals("0")){
                holder.lay_parent.setBackground(getResources().getDrawable(R.drawable.back_coiffure_status));
            } else {
                holder.lay_parent.setBackground(null);
            }

            // The listener is replaced on every bind so it acts on the item now shown at this
            // position, not one from an earlier bind of the same view.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(item.getStatus().contentEquals("0")){
                        // For status "0", the profession text is shown as a kind-2 status message
                        // instead of opening the next screen.
                        APP.show_status(m_activity, 2, item.getProfession());
                    } else {
                        // The extras carry a fixed title, the date from this screen's own Intent,
                        // and the chosen item's id and name read back from data.
                        Intent intent = new Intent(RandevuAlBolum.this, RandevuHizmet.class);
                        intent.putExtra("baslik", "HİZMET SEÇİMİ");
                        intent.putExtra("date", date);
                        intent.putExtra("personel", data.get(position).getId());
                        intent.putExtra("personel_name", data.get(position).getName());
                        startActivity(intent);
                    }

                }
            });
            return view;
        }

        public class ViewHolder {
            TextView tv_name;
            TextView tv_profession;
            SimpleDraweeView img;
            LinearLayout lay_parent;
        }
    }

}
