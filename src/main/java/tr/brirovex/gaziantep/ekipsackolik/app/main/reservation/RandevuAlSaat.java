/*
 * Shows the time slots for a chosen date, staff member and set of services, and passes the picked
 * slot on to the booking screen. onCreate reads the earlier choices from the launching intent,
 * shows a progress dialog and starts Connection. Connection's background step posts those choices
 * and parses the reply into results, and its onPostExecute then builds the grid through
 * initializeViews. The lazy adapter draws one cell per HourItem; tapping an open cell starts
 * RandevuAl with every earlier choice plus that cell's hour.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.HourItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class RandevuAlSaat extends AppCompatActivity {

    /**
     * Filled by Connection on its background thread and handed to the adapter only after the task
     * reports "true".
     */
    ArrayList<HourItem> results;
    Activity m_activity;
    private TransparentProgressDialog pd;
    private lazy adapter;
    private String baslik;
    private String date;
    private String personel,personel_name;
    /**
     * Comma-joined service names and ids from the previous screen; select_services goes to the
     * server and both go on to RandevuAl.
     */
    protected String select_names,select_services;

    GridView list;
    /**
     * Records of the last reply after splitting on "[##]"; as a field it keeps its value from one
     * load to the next.
     */
    public String[] part1;
    private MyTextView tv_baslik,tv_desc;
    LinearLayout top_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;
        Intent intent = getIntent();
        baslik = intent.getStringExtra("baslik");
        date=intent.getStringExtra("date");
        personel=intent.getStringExtra("personel");
        personel_name=intent.getStringExtra("personel_name");
        select_names=intent.getStringExtra("select_names");
        select_services=intent.getStringExtra("select_services");
        // The dialog stays up until Connection.onPostExecute dismisses it.
        pd = new TransparentProgressDialog(m_activity, "",true);
        setContentView(R.layout.z_randevu_al_saat);
        pd.show();

        // doInBackground ignores this argument and builds the request from the fields set above.
        new Connection().execute("IMAGE_IDS");

    }


    /**
     * Runs only from onPostExecute after a successful load; before Connection assigns results the
     * adapter would wrap null and getCount would throw.
     */
    public void initializeViews() {

        list = (GridView) findViewById(R.id.list);

        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tv_desc = (MyTextView) findViewById(R.id.tv_desc);
        tv_desc.setText("Lütfen randevu almak istediğiniz saati seçiniz...");
        tv_desc.setVisibility(View.VISIBLE);



        adapter = new lazy(results);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }


    /**
     * Grid adapter over the HourItem list; positions are list indices, so getItemId returns the
     * position itself.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        private ArrayList<HourItem> data;

        public lazy(ArrayList<HourItem> d) {

            data = d;
            inflater = LayoutInflater.from(m_activity);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public HourItem getItem(int position) {

            return data.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            HourItem item = data.get(position);

            ViewHolder viewHolder;
            // Cells are recycled: a new one is inflated, with its child views cached in a
            // ViewHolder tag, only when no old view is passed in.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.c_item_reservation_hour, null);
                viewHolder.tvBitti = (TextView) view.findViewById(R.id.tv_bitti);
                viewHolder.tvSec = (TextView) view.findViewById(R.id.tv_sec);
                viewHolder.tvSaat = (TextView) view.findViewById(R.id.tv_saat);
                viewHolder.AnaKisim = (LinearLayout) view.findViewById(R.id.ana_kisim);
                viewHolder.sec = (LinearLayout) view.findViewById(R.id.sec);
                viewHolder.lay_parent = (LinearLayout) view.findViewById(R.id.lay_parent);
                viewHolder.lay_bitti = (LinearLayout) view.findViewById(R.id.lay_bitti);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvSaat.setText(data.get(position).getHour());

            // Every branch sets each visibility, both the clickable and enabled flags, and the
            // background, because a recycled cell keeps the state of the row it last showed.
            // Status "2" gets the label "Bitti" and status "1" gets "Dolu"; both disable the cell
            // and use but_oval_body3.
            if(data.get(position).getStatus().contentEquals("2")){
                viewHolder.tvBitti.setText("Bitti");
                viewHolder.tvBitti.setVisibility(View.VISIBLE);

                viewHolder.lay_bitti.setVisibility(View.VISIBLE);
                viewHolder.tvSec.setVisibility(View.VISIBLE);
                viewHolder.sec.setVisibility(View.VISIBLE);
                viewHolder.AnaKisim.setClickable(false);
                viewHolder.AnaKisim.setEnabled(false);
                viewHolder.lay_parent.setBackgroundResource(R.drawable.but_oval_body3);
            }
            else if(data.get(position).getStatus().contentEquals("1")){
                viewHolder.tvBitti.setText("Dolu");
                viewHolder.tvBitti.setVisibility(View.VISIBLE);

                viewHolder.lay_bitti.setVisibility(View.VISIBLE);
                viewHolder.tvSec.setVisibility(View.VISIBLE);
                viewHolder.sec.setVisibility(View.VISIBLE);
                viewHolder.AnaKisim.setClickable(false);
                viewHolder.AnaKisim.setEnabled(false);
                viewHolder.lay_parent.setBackgroundResource(R.drawable.but_oval_body3);
            }
            else{
                // Any other status, empty included, hides the label and is the only case that
                // enables the cell.
                viewHolder.tvBitti.setVisibility(View.GONE);
                viewHolder.lay_bitti.setVisibility(View.GONE);
                viewHolder.tvSec.setVisibility(View.VISIBLE);
                viewHolder.sec.setVisibility(View.VISIBLE);
                viewHolder.AnaKisim.setClickable(true);
                viewHolder.AnaKisim.setEnabled(true);
                viewHolder.lay_parent.setBackgroundResource(R.drawable.but_oval_body2);
            }

            // Every cell gets this listener, but disabled cells deliver no clicks, so only open
            // slots start the booking screen.
            viewHolder.AnaKisim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i=new Intent(RandevuAlSaat.this,RandevuAl.class);
                    i.putExtra("baslik","RANDEVU AL");
                    i.putExtra("date",date);
                    i.putExtra("personel",personel);
                    i.putExtra("personel_name",personel_name);
                    i.putExtra("select_names",select_names);
                    i.putExtra("select_services",select_services);
                    // position is the captured index, so the hour sent as "time" is the one this
                    // cell shows.
                    i.putExtra("time",data.get(position).getHour());
                    startActivity(i);
                }
            });

            return view;
        }

        public class ViewHolder {
            LinearLayout AnaKisim,sec,lay_parent,lay_bitti;
            TextView tvSec,tvSaat,tvBitti;

        }


    }

    /**
     * Loads the slots off the main thread and reports the outcome to onPostExecute as the string
     * "true" or "false".
     */
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            results = new ArrayList<>();
            List<Pair<String, String>> text_params = new ArrayList<Pair<String, String>>();

            // Each value goes through APP.base64Encode. param4 is the logged-in user's id, or "0"
            // when APP.main_user is null, and param5 is always "A".
            text_params.add(new Pair<String, String>("param1", APP.base64Encode(date)));
            text_params.add(new Pair<String, String>("param2", APP.base64Encode(personel)));
            text_params.add(new Pair<String, String>("param3", APP.base64Encode(select_services)));

            String user_id="0";
            if(APP.main_user!=null) user_id=APP.main_user.id;
            text_params.add(new Pair<String, String>("param4", APP.base64Encode(user_id)));

            text_params.add(new Pair<String, String>("param5", APP.base64Encode("A")));

            String return_text = APP.post1(text_params, APP.path + "/get_reservation_hours.php");

            // A null reply or the literal "fail" skips parsing and yields "false".
            if(return_text!=null && !return_text.contentEquals("fail")){
                try{

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document document;
                    document = db.parse(new ByteArrayInputStream(return_text.getBytes()));
                    NodeList n = document.getElementsByTagName("row");

                    // The loop body does not use j, so any number of row elements gives the same
                    // part1. With no rows part1 keeps its earlier value; on a first load that is
                    // null, so the check below throws and the catch returns "false".
                    for (int j = 0; j < n.getLength(); j++) {
                        part1 = APP.base64Decode(APP.getElement(document, "part1")).split("\\[##\\]");
                    }

                    // An empty first record means no slots, which still counts as success. Records
                    // split on "[##]" and fields on "[#]", so "a[#]b[##]c" gives two items, the
                    // second with fields "c", "", "".
                    if(!part1[0].contentEquals("")){
                        for (int i = 0; i < part1.length; i++) {
                            String item_params[]=part1[i].split("\\[#\\]");
                            HourItem item=new HourItem(item_params.length>0?item_params[0]:"",item_params.length>1?item_params[1]:"",item_params.length>2?item_params[2]:"");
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
            // The user may have left while the hours loaded: the screen and its dialog are gone
            if(isFinishing()){
                return;
            }
            if(pd!=null){
                pd.dismiss();
            }
            // Only success builds the views; on failure only the error status is shown.
            if(sonuc.contentEquals("true")){
                initializeViews();
            }else{
                APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }

    }
}
