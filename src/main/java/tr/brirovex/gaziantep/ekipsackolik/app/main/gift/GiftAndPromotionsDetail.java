/*
 * Shows one list of gift and promotion records that switches between an active tab and a passive
 * tab, and lets the user scan a QR code that is checked against a server. onCreate shows the
 * progress dialog and starts Con_active. Each tab click restyles both tabs and starts Con_active
 * or Con_passive. Each of those posts base64-encoded parameters and parses the XML reply,
 * splitting a decoded field into records and fields. Its onPostExecute then dismisses the dialog
 * and binds a new lazy or lazy_passive adapter. A scan starts at lay_qr and returns through
 * onActivityResult, which either restarts the scanner on the other camera or hands the contents to
 * Connection3; Connection3 shows a status message or opens a video dialog.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.PassivePromotionsItem;
import tr.brirovex.gaziantep.classes.PromotionsItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.MyVideoDialog;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.main.ScannerActivity;
import tr.brirovex.gaziantep.extras.QRCodeEncoder;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyZoomImageDialog;

public class GiftAndPromotionsDetail extends AppCompatActivity {

    /**
     * Shared context used by the inner tasks, adapters and anonymous listeners for dialogs,
     * inflaters and IntentIntegrator, where plain this would refer to the inner object.
     */
    Activity m_activity;
    LinearLayout top_leftt;
    LinearLayout lay_qr;
    /**
     * Shown before every list fetch and dismissed only in the onPostExecute of Con_active and
     * Con_passive; Connection3 neither shows nor dismisses it.
     */
    TransparentProgressDialog pd;
    TextView tv_aktif, tv_pasif;
    JazzyListView list;
    /**
     * Replaced with a new list at the start of each Con_active run and filled on the background
     * thread; the adapter built in onPostExecute keeps a reference to that list.
     */
    ArrayList<PromotionsItem> results;
    ArrayList<PassivePromotionsItem> passive_results;
    lazy adapter;
    lazy_passive adapter_passive;
    /**
     * Records from the decoded part1 or part2 field after splitting on the literal [##] separator;
     * each record is later split on [#] into fields.
     */
    String[] actPart;
    String[] pasPart;
    /**
     * result_code holds the last scanned contents, set in onActivityResult before Connection3
     * runs. qrPart1 receives the server's status word and qrPart2 the message or video URL that
     * goes with it.
     */
    private String result_code = "", qrPart1, qrPart2;
    /**
     * Compared in onActivityResult with the request code of scans started through
     * IntentIntegrator.
     */
    int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * Passed to setCameraId on every scan start; flipped between 0 and 1 when the scanner returns
     * RESULT_FIRST_USER.
     */
    int camera_type = 0;
    /**
     * Last QR image encoded by lazy.getView, shared by all rows; each row copies it into a local
     * right after encoding so its click handler keeps that row's image.
     */
    Bitmap bitmap;

    /**
     * Request codes matched in onActivityResult; a result that matches none of the explicit
     * branches falls through to the IntentIntegrator parser.
     */
    int REQUEST_CODE_FOR_PROFILE = 2;
    int REQUEST_CODE_FOR_SELECT_CITY = 3;

    int REQUEST_CODE_MY_PICK = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created before the layout is set so it exists when onCreate shows it for the first
        // fetch.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_gift_and_promotions_detail);

        top_leftt = findViewById(R.id.top_leftt);
        top_leftt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lay_qr = findViewById(R.id.lay_qr);
        lay_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner with the camera chosen in camera_type; the scanned text or a
                // camera-switch request comes back through onActivityResult.
                new IntentIntegrator(m_activity)
                        .setCaptureActivity(ScannerActivity.class)
                        .setCameraId(camera_type)
                        .initiateScan();
            }
        });

        tv_aktif = findViewById(R.id.tv_aktif);
        tv_aktif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets the filled drawable and white text, and the other tab gets
                // the body style. Each click starts a fresh fetch even if that tab is already
                // shown.
                tv_aktif.setBackgroundResource(R.drawable.but_tra_left);
                tv_aktif.setTextColor(getResources().getColor(R.color.a_white11));
                tv_pasif.setBackgroundResource(R.drawable.but_body_right);
                tv_pasif.setTextColor(getResources().getColor(R.color.body));
                pd.show();
                new Con_active().execute();
            }
        });

        tv_pasif = findViewById(R.id.tv_pasif);
        tv_pasif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pasif.setBackgroundResource(R.drawable.but_tra_right);
                tv_pasif.setTextColor(getResources().getColor(R.color.a_white11));
                tv_aktif.setBackgroundResource(R.drawable.but_body_left);
                tv_aktif.setTextColor(getResources().getColor(R.color.body));
                pd.show();
                new Con_passive().execute();
            }
        });

        list = findViewById(R.id.list);
        list.setTransitionEffect(10);
        // When the bound adapter reports zero items, the list shows this view instead of rows.
        list.setEmptyView(findViewById(android.R.id.empty));
        // The active tab is loaded first, so the dialog shown here is dismissed by
        // Con_active.onPostExecute.
        pd.show();
        new Con_active().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_FIRST_USER) {
            // scanner asked to switch between front and back camera
            camera_type = (camera_type == 0) ? 1 : 0;
            new IntentIntegrator(m_activity)
                    .setCaptureActivity(ScannerActivity.class)
                    .setCameraId(camera_type)
                    .initiateScan();
        }else if (requestCode == REQUEST_CODE_FOR_PROFILE && resultCode == Activity.RESULT_OK) {
            finish();
        }else if(requestCode == REQUEST_CODE_MY_PICK) {
            if(data != null){
                if(data.getComponent() != null){
                    if (!TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
                        startActivity(data);
                    }
                }
            }
        }else if (requestCode == REQUEST_CODE_FOR_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            String txt_active_city = data.getStringExtra("active_city");
        }else{
            // parseActivityResult returns null when the request code is not the scanner's, and
            // then the result goes to super. A cancelled scan returns a result with null contents,
            // so nothing is sent.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    result_code = result.getContents();
                    new Connection3().execute("");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sends the scanned code to check_scanned_qrcode.php and reduces the reply to one of "true",
     * "video", "error" or "false" for onPostExecute.
     */
    private class Connection3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... str) {
            // Stays "false" for a null reply, the literal "fail", a parse exception or an
            // unrecognised status word. onPostExecute shows each of these as the generic
            // connection error.
            String ret = "false";
                String id = "0";
                // With no logged-in APP.main_user the request carries "0" as the id.
                if(APP.main_user != null){
                    id = APP.main_user.id;
                }
                List<Pair<String, String>> nameValuePairs1 = new ArrayList<>();
                nameValuePairs1.add(new Pair<>("param1", APP.base64Encode(id)));
                nameValuePairs1.add(new Pair<>("param2", APP.base64Encode(result_code)));
                nameValuePairs1.add(new Pair<>("param3", APP.base64Encode(APP.device_id)));
                nameValuePairs1.add(new Pair<>("param4", APP.base64Encode(APP.android_id)));
                nameValuePairs1.add(new Pair<>("param5", APP.base64Encode(APP.android_id)));
                nameValuePairs1.add(new Pair<>("param6", APP.base64Encode("A")));
                String url1 = APP.path + "/account_panel/check_scanned_qrcode.php";
                String strr = APP.post1(nameValuePairs1, url1);
                if (strr != null) {
                    if (!strr.contentEquals("fail")) {
                        try {
                            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder1 = factory1.newDocumentBuilder();
                            InputStream is = new ByteArrayInputStream(strr.getBytes());
                            Document doc = builder1.parse(is);
                            NodeList nodes = doc.getElementsByTagName("row");
                            // APP.getElement is called on the whole document rather than on row i,
                            // so every pass reads the same values. With no row elements qrPart1
                            // keeps its earlier value, and when that is null the contentEquals
                            // call throws into the catch, leaving ret as "false".
                            for (int i = 0; i < nodes.getLength(); i++) {
                                qrPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                                qrPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                            }
                            // Example: if part1 decodes to "VIDEO", ret becomes "video" and
                            // onPostExecute opens MyVideoDialog with qrPart2 as its "url" extra.
                            if (qrPart1.contentEquals("OK")) {
                                ret = "true";
                            } else if (qrPart1.contentEquals("VIDEO")) {
                                ret = "video";
                            } else if (qrPart1.contentEquals("FAIL")) {
                                ret = "error";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success passes 3 to APP.show_status and errors pass 1. In both cases the text shown
            // is qrPart2 from the server, except in the fallback branch.
            if (result.contentEquals("true")) {
                APP.show_status(m_activity, 3, qrPart2);
            } else if (result.contentEquals("video")) {
                Intent intent = new Intent(m_activity, MyVideoDialog.class);
                intent.putExtra("url", qrPart2);
                startActivity(intent);
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 1, qrPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Loads the same gifts-or-promotions reply as Con_passive but keeps only the part1 field,
     * turning each record into a PromotionsItem.
     */
    private class Con_active extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String ret = "false";
            // A fresh list per run, so an adapter from an earlier run still holds the old list
            // until it is replaced in onPostExecute.
            results = new ArrayList<PromotionsItem>();
            String id = "0";
            if(APP.main_user !=null){
                id = APP.main_user.id;
            }

            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(id)));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<>("param5", APP.base64Encode("A")));
            nameValuePairs.add(new Pair<>("param6", APP.base64Encode(APP.language_id)));
            String url = APP.path + "/account_panel/get_gifts_or_promotions.php";
            String str = APP.post1(nameValuePairs, url);
            if (str != null) {
                if (!str.contentEquals("fail")) {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(str.getBytes());
                        Document doc = builder.parse(is);
                        NodeList nodes = doc.getElementsByTagName("row");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            // The brackets are escaped because split takes a regular expression;
                            // the separator is the literal text [##].
                            actPart = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                        }

                        // An empty part1 decodes to "", and "".split gives one empty element. That
                        // produces no items while ret still becomes "true", so the empty view
                        // appears.
                        if (!actPart[0].contentEquals("")) {
                            for (int i = 0; i < actPart.length; i++) {
                                String derivedString = actPart[i];
                                // Up to seven fields per record; missing ones become "". Example:
                                // "A[#]B[#]C" gives one="A", two="B", three="C", and four to seven
                                // "". Trailing empty fields are dropped by split, so "A[#]B[#]"
                                // yields only two pieces.
                                String[] pieces = derivedString.split("\\[#\\]");
                                String one = pieces.length > 0 ? pieces[0] : "";
                                String two = pieces.length > 1 ? pieces[1] : "";
                                String three = pieces.length > 2 ? pieces[2] : "";
                                String four = pieces.length > 3 ? pieces[3] : "";
                                String five = pieces.length > 4 ? pieces[4] : "";
                                String six = pieces.length > 5 ? pieces[5] : "";
                                String seven = pieces.length > 6 ? pieces[6] : "";
                                PromotionsItem item = new PromotionsItem(one, two, three, four, five, six, seven);
                                results.add(item);
                            }
                        }
                        ret = "true";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return ret;
        }


        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the result is checked so the dialog closes on failure as well as
            // success.
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                // With zero items the new adapter is empty, so the empty view registered in
                // onCreate shows instead of the other tab's rows.
                list.setAdapter(null);
                adapter = new lazy(results);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }

    }

    /**
     * Sends the same URL and parameters as Con_active but reads the part2 field into
     * passive_results; the rest of the parse and the empty handling match the active task.
     */
    private class Con_passive extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String ret = "false";
            passive_results = new ArrayList<PassivePromotionsItem>();
            String id = "0";
            if(APP.main_user !=null){
                id = APP.main_user.id;
            }
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(id)));
            nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode("A")));
            nameValuePairs.add(new Pair<String, String>("param6", APP.base64Encode(APP.language_id)));
            String url = APP.path + "/account_panel/get_gifts_or_promotions.php";
            String str = APP.post1(nameValuePairs, url);
            if (str != null) {
                if (!str.contentEquals("fail")) {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(str.getBytes());
                        Document doc = builder.parse(is);
                        NodeList nodes = doc.getElementsByTagName("row");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            pasPart = APP.base64Decode(APP.getElement(doc, "part2")).split("\\[##\\]");
                        }

                        if (!pasPart[0].contentEquals("")) {
                            for (int i = 0; i < pasPart.length; i++) {
                                String derivedString = pasPart[i];
                                String[] pieces = derivedString.split("\\[#\\]");
                                String one = pieces.length > 0 ? pieces[0] : "";
                                String two = pieces.length > 1 ? pieces[1] : "";
                                String three = pieces.length > 2 ? pieces[2] : "";
                                String four = pieces.length > 3 ? pieces[3] : "";
                                String five = pieces.length > 4 ? pieces[4] : "";
                                String six = pieces.length > 5 ? pieces[5] : "";
                                String seven = pieces.length > 6 ? pieces[6] : "";
                                PassivePromotionsItem item = new PassivePromotionsItem(one, two, three, four, five, six, seven);
                                passive_results.add(item);
                            }
                        }
                        ret = "true";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return ret;
        }


        @Override
        protected void onPostExecute(String result) {

            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                // Binds a new adapter over the new passive_results, replacing whichever tab's
                // adapter was shown before.
                list.setAdapter(null);
                adapter_passive = new lazy_passive(passive_results);
                list.setAdapter(adapter_passive);
                adapter_passive.notifyDataSetChanged();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }

    }

    /**
     * Adapter for passive items. It inflates the same row layout as lazy but fills only the text
     * views, with no QR image.
     */
    public class lazy_passive extends BaseAdapter {

        private ArrayList<PassivePromotionsItem> data;
        private LayoutInflater inflater = null;

        public lazy_passive(ArrayList<PassivePromotionsItem> data) {
            this.data = data;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            // Follows the list handed to the constructor, so later changes to passive_results are
            // not seen after that field is reassigned.
            return data.size();
        }

        public PassivePromotionsItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            PassivePromotionsItem rowItem = data.get(position);
            ViewHolder holder;

            // The row views are looked up once per inflated row and cached in the tag; recycled
            // rows reuse the holder and only have their text replaced.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.c_item_promotion, null);

                holder.prom_title = convertView.findViewById(R.id.prom_title);
                holder.info_text = convertView.findViewById(R.id.info_text);
                holder.code_detail = convertView.findViewById(R.id.code_detail);
                holder.date = convertView.findViewById(R.id.date);
                holder.count = convertView.findViewById(R.id.count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.prom_title.setText(rowItem.getTitle());
            holder.info_text.setText(rowItem.getDetail());
            holder.code_detail.setText(rowItem.getCode());
            holder.date.setText(rowItem.getDate());
            // Shows a 1-based row number: position 0 shows "1".
            holder.count.setText(String.valueOf(position + 1));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }

            });

            return convertView;
        }

        public class ViewHolder {
            TextView prom_title, info_text, code_detail, date, count;
            ImageView img_remove;
        }
    }

    /**
     * Adapter for active items. Each row also draws a QR image of the item's code, which can be
     * opened in a zoom dialog.
     */
    public class lazy extends BaseAdapter {

        private ArrayList<PromotionsItem> data;
        private LayoutInflater inflater = null;

        public lazy(ArrayList<PromotionsItem> data) {
            this.data = data;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }

        public PromotionsItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final PromotionsItem rowItem = data.get(position);
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.c_item_promotion, null);

                holder.prom_title = convertView.findViewById(R.id.prom_title);
                holder.info_text = convertView.findViewById(R.id.info_text);
                holder.code_detail = convertView.findViewById(R.id.code_detail);
                holder.date = convertView.findViewById(R.id.date);
                holder.count = convertView.findViewById(R.id.count);
                // Only this holder binds the qr ImageView of the shared row layout.
                holder.qr = convertView.findViewById(R.id.qr);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.prom_title.setText(rowItem.getTitle());
            holder.info_text.setText(rowItem.getDetail());
            holder.code_detail.setText(rowItem.getCode());
            holder.date.setText(rowItem.getDate());
            holder.count.setText(String.valueOf(position + 1));
            // The QR image is encoded again every time a row is bound, including when a recycled
            // row is rebound to another position.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
                    rowItem.getCode(),
                    null,
                    "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(),
                    500);
            // On WriterException the stack trace is printed and the ImageView keeps whatever image
            // it showed before.
            try {
                bitmap = qrCodeEncoder.encodeAsBitmap();
                holder.qr.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // keep this row's QR image for the zoom dialog
            final Bitmap itemBitmap = bitmap;


            // A row click opens MyZoomImageDialog with the item's detail text and the QR bitmap
            // captured for this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    itemBitmap.compress(Bitmap.CompressFormat.PNG,50,stream);
                    new MyZoomImageDialog(m_activity, rowItem.getDetail(),
                            null, itemBitmap, false).show();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView prom_title, info_text, code_detail, date, count;
            ImageView qr;
        }
    }

}
