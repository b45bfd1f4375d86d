/*
 * Runs the city-selection step of sign-up. On creation it sets up the top bar and runs
 * Connection3. Connection3 posts an empty parameter list to get_intro_screen_items.php, decodes
 * the "part2" element and splits it on "[#]" into city_part. On success the lazy adapter lists
 * those names in the JazzyListView. Tapping a row stores that name as the city in
 * APP.create_user_params and opens LoginNewDone.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.Intent;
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

import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import tr.brirovex.gaziantep.classes.CityItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;

public class LoginNewThird extends AppCompatActivity {

    private Activity m_activity;
    lazy adapter;
    JazzyListView list;
    /**
     * Filled with one CityItem per name, while the adapter reads city_part directly.
     */
    ArrayList<CityItem> results_city;
    /**
     * Written on the background thread and read by the adapter on the UI thread once Connection3
     * reports success.
     */
    String[] city_part;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_login_new_third);

        list = findViewById(R.id.list);

        // action bar
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();
        MyTextView tv_baslik = findViewById(R.id.tv_baslik);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));

        tv_baslik.setText(getResources().getString(R.string.s_user_city_infos));
        tv_baslik.setAllCaps(true);
        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_double_white);
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        new Connection3().execute();

    }

    // city connection
    private class Connection3 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> arrParams = new ArrayList<>();
            results_city = new ArrayList<>();
            String xml = APP.post1(arrParams, APP.path + "/get_intro_screen_items.php");
            if (xml != null && !xml.contentEquals("fail")) {
                try {
                    javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                    javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                    org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));

                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {

                        // APP.getElement reads the document-wide element, so the last row wins.
                        // With no row on a first run, city_part stays null and the check below
                        // throws into the catch, which returns "false".
                        city_part = APP.base64Decode(APP.getElement(doc, "part2")).split("\\[#\\]");
                    }

                    // An empty decoded string splits to a single "" entry and is reported as
                    // "false". "Adana[#]Mersin" gives two cities.
                    if (!city_part[0].contentEquals("")) {

                        for (int i = 0; i < city_part.length; i++) {
                            // Entries no longer contain the separator, so item[0] is the whole
                            // name.
                            String[] item = city_part[i].split("\\[#\\]");
                            CityItem city_item = new CityItem(item.length > 0 ? item[0] : "");
                            results_city.add(city_item);

                        }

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

            if (result.contentEquals("true")) {

                // The adapter is created only after city_part is set, because getCount reads its
                // length.
                adapter = new lazy(m_activity);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // A failure shows the generic error and leaves the list empty.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    //ADAPTER
    public class lazy extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater = null;

        public lazy(Activity a) {
            activity = a;

            // The inflater is taken from the outer activity m_activity rather than from the
            // parameter a.
            inflater = LayoutInflater.from(m_activity);

        }

        @Override
        public int getCount() {

            return city_part.length;
        }

        @Override
        public String getItem(int position) {
            return city_part[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            TextView name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View vi = convertView;
            // A new row inflates c_item_city and caches its TextView in the tag, and recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_city, null);

                holder.name = (TextView) vi.findViewById(R.id.name);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.name.setText(city_part[position]);
            // The listener is set again on every bind, so a recycled row uses its current
            // position.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String city_name = city_part[position];
                    APP.create_user_params.setCity(city_name);
                    // This screen is not finished, so back from LoginNewDone returns to the city
                    // list.
                    startActivity(new Intent(m_activity, LoginNewDone.class));
                }
            });
            return vi;
        }
    }
}
