/*
 * Campaign list screen. onCreate builds the top bar, shows the progress dialog and starts
 * Connection. Connection posts the user id ("0" for a guest) and a fixed "A" to get_campaigns.php
 * off the main thread and parses the XML reply into BannerItem objects in results. onPostExecute
 * then runs on the main thread: it dismisses the dialog and either calls fillComponents, which
 * binds results through the lazy adapter, or shows a connection error. results and part1 are
 * written by the background task and read on the main thread only after it finishes, so the list
 * is never bound mid-fetch.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.gaziantep.classes.BannerItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyAnnouncementDialog;

/**
 * The salon's campaigns from get_campaigns.php: part1 holds records joined by "[##]", each
 * "title[#]desc[#]image". A tap on a row opens the campaign in MyAnnouncementDialog.
 */
public class Campaigns extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    String title;
    /**
     * The last decoded part1 split into records; written only by the background task.
     */
    String[] part1;
    /**
     * Filled on the background thread and handed to the adapter only from onPostExecute.
     */
    ArrayList<BannerItem> results;
    JazzyListView list;
    lazy adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created before any request so onPostExecute can always dismiss it.
        pd = new TransparentProgressDialog(m_activity, "", true);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_campaigns);

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        // The stub needs its layout before inflate. The top_left, tv_baslik and img_left lookups
        // below only succeed after inflation.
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

        list = (JazzyListView) findViewById(R.id.list);
        // Picks the list's scroll transition by the library's numeric effect id.
        list.setTransitionEffect(10);

        // The dialog stays up until onPostExecute dismisses it, on success and on failure alike.
        pd.show();
        new Connection().execute("");
    }

    public void fillComponents() {
        // Set only now, so the empty message does not show while the list is still loading.
        list.setEmptyView(findViewById(android.R.id.empty));
        // The adapter wraps the results list itself, not a copy, so it shows exactly what the task
        // collected.
        adapter = new lazy(results);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // A fresh list on each run, so a repeated fetch does not append to earlier items.
            results = new ArrayList<BannerItem>();
            List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            // Both parameters are Base64 encoded through APP before posting.
            parameters.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            parameters.add(new Pair<>("param2", APP.base64Encode("A")));
            String connection_result = APP.post1(parameters, APP.path + "/get_campaigns.php");
            // A null reply or the literal text "fail" from post1 counts as a connection error.
            if (connection_result != null && !connection_result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(connection_result.getBytes()));
                    int row_count = document.getElementsByTagName("row").getLength();
                    // part1 is reassigned on each pass, so only the last value is kept. With zero
                    // rows it stays null on a first run, and part1[0] below throws into the catch,
                    // which returns "false".
                    for (int i = 0; i < row_count; i++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1")).split("\\[##\\]");
                    }
                    // An empty part1 splits to one empty string: no campaigns, an empty list.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            // Example: "Sale[#]Half price[#]a.jpg" gives title "Sale", description
                            // "Half price" and image "a.jpg". Missing trailing fields become empty
                            // strings instead of throwing.
                            String[] datas = part1[i].split("\\[#\\]");
                            BannerItem item = new BannerItem(datas.length > 0 ? datas[0] : "",
                                    datas.length > 1 ? datas[1] : "",
                                    datas.length > 2 ? datas[2] : "");
                            results.add(item);
                        }
                    }
                    // Also reached when part1 is empty, so the screen then shows the empty view
                    // rather than an error.
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or decode exception is reported the same way as a failed
                    // connection.
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the dialog and the views can be touched here.
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                fillComponents();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Adapter over the list it is given; it reads that list live, so the list should only change
     * on the main thread, followed by notifyDataSetChanged.
     */
    public class lazy extends BaseAdapter {
        ArrayList<BannerItem> data;
        private LayoutInflater inflater = null;

        public lazy(ArrayList<BannerItem> d) {
            data = d;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public class ViewHolder {
            SimpleDraweeView img;
            TextView title, desc;
        }

        public long getItemId(int position) {
            // The position doubles as the id, because the items carry no id of their own.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder = null;

            // View-holder reuse: a new row is inflated and its child views looked up once. A
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_banner, null);
                holder.img = (SimpleDraweeView) vi.findViewById(R.id.img);
                holder.title = (TextView) vi.findViewById(R.id.title);
                holder.desc = (TextView) vi.findViewById(R.id.desc);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            final BannerItem item = data.get(position);
            holder.title.setText(item.getTitle());
            holder.desc.setText(item.getDesc());
            holder.img.setImageURI(Uri.parse(item.getImage()));

            // Set on every bind so a recycled row opens its current campaign.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows itself.
                    new MyAnnouncementDialog(m_activity, item);
                }
            });
            return vi;
        }
    }
}
