/*
 * Lets the user pick one or more services, grouped under category tabs, for a date and staff
 * member chosen earlier, then hands the selection to RandevuAlSaat. onCreate shows a progress
 * dialog and starts Connection, which fetches both the categories and a service list. On success,
 * initializeViews wires the header and send button and calls fillTabs. fillTabs draws one tab per
 * category and then calls fillList, which clears the selection and rebinds the list. Tapping a tab
 * runs Connection2 to reload results for that category and then fillTabs again.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.reservation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.ReservationCategoryItem;
import tr.brirovex.gaziantep.classes.ResevationServicesItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class RandevuHizmet extends AppCompatActivity {

    /**
     * Service rows for the list; Connection and Connection2 replace the whole list on their
     * background threads before the adapter is rebuilt.
     */
    ArrayList<ResevationServicesItem> results;
    Activity m_activity;
    private TransparentProgressDialog pd;
    private lazy adapter;
    private String baslik;
    private String date;
    private String personel,personel_name;
    /**
     * Connection2 sends selected_category_id; the send button sets select_names and
     * select_services from the selection lists.
     */
    protected String selected_category_id,select_names,select_services;

    JazzyListView list;
    public String[] part1,part2,catPart1;
    private MyTextView tv_baslik,tv_send;
    LinearLayout top_left,lay_tab;
    /**
     * Index into categories of the highlighted tab; initializeViews resets it to 0.
     */
    private int selected_category;
    ArrayList<ReservationCategoryItem> categories;
    /**
     * Parallel lists of the chosen service ids and their names: entry i of one belongs with entry
     * i of the other. fillList replaces both with empty lists each time it runs.
     */
    ArrayList<String> services,services_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "",true);
        Intent intent = getIntent();
        baslik = intent.getStringExtra("baslik");
        date=intent.getStringExtra("date");
        personel=intent.getStringExtra("personel");
        personel_name=intent.getStringExtra("personel_name");
        setContentView(R.layout.z_randevu_hizmet);
        pd.show();

        // doInBackground ignores this argument; the request comes from date and personel read
        // above.
        new Connection().execute("IMAGE_IDS");

    }


    public void initializeViews() {

        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(4);
        list.setDividerHeight(1);

        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);

        lay_tab = (LinearLayout) findViewById(R.id.lay_tab);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tv_send = (MyTextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Nothing happens while no service is chosen. Otherwise ids and names are joined
                // in the order they were picked, so ids "4" then "9" give "4,9".
                if(services.size()>0){

                    for (int i = 0; i < services.size(); i++) {
                        if(i==0){
                            select_services=services.get(i);
                            select_names=services_name.get(i);
                        }
                        else{
                            select_services+=","+services.get(i);
                            select_names+=","+services_name.get(i);
                        }
                    }



                    Intent i=new Intent(RandevuHizmet.this,RandevuAlSaat.class);
                    i.putExtra("baslik","RANDEVU SAATİ");
                    i.putExtra("date",date);
                    i.putExtra("personel",personel);
                    i.putExtra("personel_name",personel_name);
                    i.putExtra("select_names",select_names);
                    i.putExtra("select_services",select_services);
                    startActivity(i);
                }

            }
        });
        // Highlights the first tab without a Connection2 request, showing the part2 services from
        // Connection under it.
        selected_category=0;
        fillTabs();
    }

    /**
     * Rebuilds every tab from categories so the highlight follows selected_category. It ends in
     * fillList, so each redraw also drops the current selection.
     */
    private void fillTabs() {
        lay_tab.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.b_prom_tab_row, null);
            // The tab's index is stored as its tag so the shared click code can tell which
            // category was tapped.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int selected_t = (int) v.getTag();
                    selected_category = selected_t;
                    selected_category_id=categories.get(selected_t).getId();
                    // The dialog stays up until Connection2.onPostExecute dismisses it and redraws
                    // the tabs.
                    pd.show();
                    new Connection2().execute("");
                }
            });

            MyTextView tv = (MyTextView) view.findViewById(R.id.tv_baslik);
            tv.setText(categories.get(i).getName());

            View indicator=view.findViewById(R.id.indicator);

            if (selected_category == i) {
                tv.setTypeface(null, Typeface.BOLD);
                tv.setSelected(true);
                indicator.setBackgroundColor(getResources().getColor(R.color.a_pink21));
            } else {
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setSelected(false);
                indicator.setBackgroundColor(Color.TRANSPARENT);
            }
            lay_tab.addView(view);
        }
        fillList();
    }


    /**
     * Fresh empty selection lists are made before the adapter, so every row starts unselected, and
     * the send button does nothing until a row is tapped.
     */
    protected void fillList() {
        services=new ArrayList<>();
        services_name=new ArrayList<>();
        adapter = new lazy(results);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        private ArrayList<ResevationServicesItem> data;

        public lazy(ArrayList<ResevationServicesItem> d) {

            data = d;
            inflater = LayoutInflater.from(m_activity);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ResevationServicesItem getItem(int position) {

            return data.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ResevationServicesItem item = data.get(position);

            ViewHolder holder;
            // A new row is inflated, with its children cached in a ViewHolder tag, only when no
            // recycled view is passed in.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.c_item_reservation_services, null);
                holder.title = (MyTextView) view.findViewById(R.id.title);
                holder.time = (MyTextView) view.findViewById(R.id.time);
                holder.img_select = (ImageView) view.findViewById(R.id.img_select);

                holder.img = (ImageView) view.findViewById(R.id.img);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(data.get(position).getName());
            holder.time.setText(data.get(position).getPrice());

            // recycled rows must show this row's own selection state
            holder.img_select.setImageResource(services.contains(data.get(position).getId()) ? R.drawable.icon_selected : R.drawable.icon_unselected);

            // Ion loads the row's image, showing logo_grey while it loads and if loading fails.
            Ion.with(holder.img)
                    .placeholder(R.drawable.logo_grey)
                    .error(R.drawable.logo_grey)
                    .load(data.get(position).getImage());

            // A tap toggles the row's id in services; the contains check keeps an id from being
            // added twice.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(services.contains(data.get(position).getId())){
                        // The name is removed first, at the index the id holds in services.
                        // Removing the id first would shift or lose that index and remove the
                        // wrong name. Both calls pass an int index, not the object.
                        services_name.remove(services.indexOf(data.get(position).getId()));
                        services.remove(services.indexOf(data.get(position).getId()));
                        holder.img_select.setImageResource(R.drawable.icon_unselected);
                    }else{
                        services.add(data.get(position).getId());
                        services_name.add(data.get(position).getName());
                        holder.img_select.setImageResource(R.drawable.icon_selected);
                    }

                }
            });

            return view;
        }

        public class ViewHolder {
            ImageView img,img_select;
            MyTextView title,time;

        }


    }





    /**
     * First load: a single request returns categories under part1 and services under part2, parsed
     * into categories and results.
     */
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            results = new ArrayList<>();
            categories = new ArrayList<>();
            List<Pair<String, String>> text_params = new ArrayList<Pair<String, String>>();

            // Values go through APP.base64Encode. param3 is the user id, or "0" when no user is
            // logged in, and param4 is always "A".
            text_params.add(new Pair<String, String>("param1", APP.base64Encode(date)));
            text_params.add(new Pair<String, String>("param2", APP.base64Encode(personel)));

            String user_id="0";
            if(APP.main_user!=null) user_id=APP.main_user.id;
            text_params.add(new Pair<String, String>("param3", APP.base64Encode(user_id)));

            text_params.add(new Pair<String, String>("param4", APP.base64Encode("A")));

            String return_text = APP.post1(text_params, APP.path + "/get_services_category.php");

            if(return_text!=null && !return_text.contentEquals("fail")){
                try{

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document document;
                    document = db.parse(new ByteArrayInputStream(return_text.getBytes()));
                    NodeList n = document.getElementsByTagName("row");

                    // j is not used, so one row or many give the same result. With no rows, part1
                    // and part2 keep their earlier values; on a first load those are null, so the
                    // checks below throw into the catch.
                    for (int j = 0; j < n.getLength(); j++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1")).split("\\[##\\]");
                        part2 = APP.base64Decode(APP.getElement(document, "part2")).split("\\[##\\]");
                    }

                    // An empty first record leaves that list empty. Records split on "[##]" and
                    // fields on "[#]"; a category takes three fields and a service five, and
                    // missing trailing fields become "". For example, "7[#]X" gives a category
                    // with fields "7", "X", "".
                    if(!part1[0].contentEquals("")){
                        for (int i = 0; i < part1.length; i++) {
                            String item_params[]=part1[i].split("\\[#\\]");
                            ReservationCategoryItem item=new ReservationCategoryItem(item_params.length>0?item_params[0]:"",item_params.length>1?item_params[1]:"",item_params.length>2?item_params[2]:"");
                            categories.add(item);
                        }
                    }

                    if(!part2[0].contentEquals("")){
                        for (int i = 0; i < part2.length; i++) {
                            String item_params[]=part2[i].split("\\[#\\]");
                            ResevationServicesItem item=new ResevationServicesItem(item_params.length>0?item_params[0]:"",item_params.length>1?item_params[1]:"",item_params.length>2?item_params[2]:"",item_params.length>3?item_params[3]:"",item_params.length>4?item_params[4]:"");
                            results.add(item);
                        }
                    }
                    return "true";
                }catch(Exception e){
                    // Any parse or indexing failure is printed and reported as "false".
                    e.printStackTrace();
                    return "false";
                }
            }
            return "false";
        }

        protected void onPostExecute(String sonuc) {
            if(pd!=null){
                pd.dismiss();
            }
            // Only success wires the views; on failure the tabs and send button are never set up
            // and the error status is shown.
            if(sonuc.contentEquals("true")){
                initializeViews();
            }else{
                APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }

    }

    /**
     * Reloads results for the tapped category. categories is not refetched, so the tabs are
     * redrawn from the same list.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            results = new ArrayList<>();
            List<Pair<String, String>> text_params = new ArrayList<Pair<String, String>>();

            // Unlike Connection, this sends selected_category_id instead of the date as param1,
            // and posts to get_services.php.
            text_params.add(new Pair<String, String>("param1", APP.base64Encode(selected_category_id)));
            text_params.add(new Pair<String, String>("param2", APP.base64Encode(personel)));

            String user_id="0";
            if(APP.main_user!=null) user_id=APP.main_user.id;
            text_params.add(new Pair<String, String>("param3", APP.base64Encode(user_id)));

            text_params.add(new Pair<String, String>("param4", APP.base64Encode("A")));


            String return_text = APP.post1(text_params, APP.path + "/get_services.php");

            if(return_text!=null && !return_text.contentEquals("fail")){
                try{

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document document;
                    document = db.parse(new ByteArrayInputStream(return_text.getBytes()));
                    NodeList n = document.getElementsByTagName("row");

                    // As in Connection, j is unused. With no rows, catPart1 keeps its earlier
                    // value, which is null before the first successful category load, so the check
                    // below ends in "false".
                    for (int j = 0; j < n.getLength(); j++) {
                        catPart1 = APP.base64Decode(APP.getElement(document, "part1")).split("\\[##\\]");
                    }

                    if(!catPart1[0].contentEquals("")){
                        for (int i = 0; i < catPart1.length; i++) {
                            String item_params[]=catPart1[i].split("\\[#\\]");
                            ResevationServicesItem item=new ResevationServicesItem(item_params.length>0?item_params[0]:"",item_params.length>1?item_params[1]:"",item_params.length>2?item_params[2]:"",item_params.length>3?item_params[3]:"",item_params.length>4?item_params[4]:"");
                            results.add(item);
                        }
                    }
                    return "true";
                }catch(Exception e){
                    e.printStackTrace();
                    return "false";
                }
            }
            return "false";
        }

        protected void onPostExecute(String sonuc) {
            if(pd!=null){
                pd.dismiss();
            }
            if(sonuc.contentEquals("true")){
                // fillTabs moves the highlight to the tapped tab and, through fillList, binds the
                // new results with an empty selection.
                fillTabs();
            }else{
                // On failure the tabs and the bound list stay as they were, and only the error
                // status appears.
                APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }

    }
}
