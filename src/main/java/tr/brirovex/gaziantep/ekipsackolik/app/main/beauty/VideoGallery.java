/*
 * Lists videos passed in the "content" extra, with entries separated by "[##]" and fields within
 * each entry by "[#]". onCreate turns the entries into VideoITem rows, shows a progress dialog and
 * starts a background task. The task first requires a connectivity page to answer "ONLINE". It
 * then resolves each entry into a map in the static basindaList: Vimeo links go through the player
 * config JSON to get an SD stream URL and thumbnail, and YouTube links give a thumbnail built from
 * the video id. The adapter draws titles and images from results, while a tap reads type and link
 * from basindaList at the same position.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.beauty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import tr.brirovex.gaziantep.classes.VideoITem;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class VideoGallery extends AppCompatActivity{
    Activity m_activity;
    String title,content;
    String[] part1;
    JazzyListView list;
    lazy adapter;
    TransparentProgressDialog pd;
    /**
     * Filled in onCreate from the intent, this supplies the adapter's row count, titles and
     * images.
     */
    ArrayList<VideoITem> results;
    private String[] videos;
    /**
     * Static, so it is shared by every instance and replaced on each run of the task that gets
     * past the connectivity check.
     */
    public static ArrayList<HashMap<String, String>> basindaList;
    public String[] respPart1;
    public String[] respPart2;

    private String video;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd         = new TransparentProgressDialog(m_activity, "", true);
        title      = getIntent().getStringExtra("title");
        video    = getIntent().getStringExtra("content");

        // The outer "[##]" split must come first. For example, "T1[#]L1[#]I1[##]T2[#]L2" gives two
        // entries, the first with three fields and the second with two.
        videos = video.split("\\[##\\]");


        setContentView(R.layout.z_video_gallery);

        results=new ArrayList<VideoITem>();
        for(int i=0;i<videos.length;i++){
            String[] datas=videos[i].split("\\[#\\]");
            // Missing fields become "", so an entry with fewer than three fields still produces an
            // item instead of throwing.
            VideoITem item=new VideoITem(datas.length>0?datas[0]:"", datas.length>1?datas[1]:"",
                    datas.length>2?datas[2]:"");

            results.add(item);
        }

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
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
        list.setTransitionEffect(10);
        list.setEmptyView(findViewById(android.R.id.empty));

        // The dialog stays up until onPostExecute dismisses it, whatever the result.
        pd.show();
        new Connection().execute("IMAGE_IDS");
    }

    /**
     * Takes the text after the last '/' as the Vimeo id, so a link ending in "/12345" gives
     * "12345", then fetches that id's player config and returns the body. It returns "FAIL" if the
     * response has no content stream and "" if any exception occurs. It blocks, so it is only
     * called from doInBackground.
     */
    public String GET(String url){
        String vimID=url.substring(url.lastIndexOf("/")+1);
        String result = "";
        url="https://player.vimeo.com/video/"+vimID+"/config";
        InputStream inputStream = null;
        // Http Client yaratıyoruz
        try {
            HttpClient httpclient = new DefaultHttpClient();

            // GET metodu kullanıyoruz
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // Responsu yakalıyoruz
            inputStream = httpResponse.getEntity().getContent();

            // InputStream'i stringe çeviriyoruz
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "FAIL";
        }
        catch (Exception e) {
            // The exception is only printed, and the caller receives "".
            e.printStackTrace();
        }
        // Sonucu dönderiyoruz
        return result;
    }

    /**
     * With no query string, only URLs containing "embed" yield an id, taken as the last path
     * segment. Otherwise the value of the "v" parameter is used: for "...watch?v=abc&t=5" the
     * query "v=abc&t=5" gives "abc", and a later "v" overrides an earlier one. It returns null
     * when nothing matches, and any exception, such as "v" with no "=", is logged and whatever id
     * was found so far is returned.
     */
    protected static String extractYoutubeId(String url) throws MalformedURLException {
        String id = null;
        try {
            String query = new URL(url).getQuery();
            if (query == null){
                if(url.contains("embed")) id= url.substring(url.lastIndexOf("/")+1); }
            else {
                    String[] param = query.split("&");
                    for (String row : param) {
                        String[] param1 = row.split("=");
                        if (param1[0].equals("v")) {
                            id = param1[1];
                        }
                    }
                }
        }
        catch(Exception ex){  Log.e("Exception", ex.toString()); }
        return id;
    }

    /**
     * Lines are joined with no separator, so newlines are dropped from the result.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Builds basindaList and returns "true" only when the connectivity page body is exactly
     * "ONLINE" and no exception is thrown.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays "false" unless every step succeeds. Any exception, including a JSON key
            // missing for one entry, fails the whole run.
            String result = "false";
            try {
                URL url = new URL("https://connectivity-check.example/check_con.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream ins = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
                String page = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    page += line;
                }
                reader.close();
                conn.disconnect();
                // The comparison is exact against the newline-stripped body, so extra whitespace
                // or text means no list is built.
                if (page.contentEquals("ONLINE")) {

                    basindaList = new ArrayList<HashMap<String, String>>();
                    respPart1 = new String[videos.length];
                    respPart2 = new String[videos.length];

                    for (int i = 0; i < videos.length; i++) {
                        String[] datas = videos[i].split("\\[#\\]");
                        respPart1[i] = datas[0];
                        // Every entry needs at least two fields here. An entry without "[#]"
                        // throws, which makes the whole task return "false".
                        respPart2[i] = datas[1];

                        // Any link not containing "youtube" is treated as a Vimeo link.
                        if (!respPart2[i].contains("youtube")) {
                            String result1 = GET(respPart2[i]);

                            // A "FAIL" response leaves this entry out of basindaList. An empty
                            // response instead fails JSON parsing and ends the whole run.
                            if (result1.contentEquals("FAIL")) continue;

                            // The stream URL is at request.files.h264.sd.url. Each getString
                            // returns the nested object's JSON text, which is parsed again for the
                            // next level.
                            JSONObject Jobject = new JSONObject(result1);
                            String request = Jobject.getString("request");
                            JSONObject Jobject_req = new JSONObject(request);
                            String files = Jobject_req.getString("files");
                            JSONObject Jobject_files = new JSONObject(files);
                            String h264 = Jobject_files.getString("h264");
                            JSONObject Jobject_h264 = new JSONObject(h264);
                            String sd = Jobject_h264.getString("sd");
                            JSONObject Jobject_sd = new JSONObject(sd);


                            String url1 = Jobject_sd.getString("url");
                            // The same config body is parsed again to read the "960" entry of
                            // video.thumbs as the thumbnail.
                            JSONObject Jobject1 = new JSONObject(result1);
                            String video = Jobject1.getString("video");
                            JSONObject Jobject_video = new JSONObject(video);
                            String thumbs = Jobject_video.getString("thumbs");
                            JSONObject Jobject_thumbs = new JSONObject(thumbs);
                            String th1 = Jobject_thumbs.getString("960");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("title", respPart1[i]);
                            map.put("link", url1);
                            map.put("img", th1);
                            map.put("type", "vimeo");

                            basindaList.add(map);

                        } else {
                            HashMap<String, String> map = new HashMap<String, String>();
                            String video_id = extractYoutubeId(respPart2[i]);
                            // The thumbnail URL is built from the id, so a null id from
                            // extractYoutubeId ends up as the text "null" in it.
                            String th1 = "http://img.youtube.com/vi/" + video_id + "/0.jpg";
                            map.put("title", respPart1[i]);
                            map.put("link", respPart2[i]);
                            map.put("img", th1);
                            map.put("type", "youtube");

                            basindaList.add(map);
                        }
                    }

                    result="true";
                }
            }catch(Exception e){ result="false";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(pd!=null) pd.dismiss();
            // Only a "true" result sets the adapter. Otherwise no adapter is attached and the
            // list's empty view stays visible.
            if(result.contentEquals("true")){
                adapter=new lazy(m_activity, basindaList);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes a context and a list, but its count and row contents come from the outer results list.
     */
    public class lazy extends BaseAdapter {
        Context mContext;
        private LayoutInflater inflater=null;

        public lazy(Context d, ArrayList<HashMap<String, String>> list) {
            mContext=d;
            inflater = LayoutInflater.from(mContext);
        }
        public int getCount() {
            return results.size();
        }
        public Object getItem(int position) {
            return results.get(position);
        }

        public class ViewHolder {
            TextView title;
            SimpleDraweeView img;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                vi       = inflater.inflate(R.layout.c_item_video_gallery, null);
                holder.title   = (TextView)vi.findViewById(R.id.title);
                holder.img     = (SimpleDraweeView)vi.findViewById(R.id.img);

                vi.setTag(holder);
            }
            else {
                holder = (ViewHolder)vi.getTag();
            }

            // Title and image come from results, and the click handler below uses basindaList at
            // the same position.
            holder.title.setText(results.get(position).getTitle());

            Uri uri = Uri.parse(results.get(position).getImage());
            holder.img.setImageURI(uri);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(basindaList.get(position).get("type").contentEquals("vimeo")){
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // A Vimeo row opens the SD stream URL with ACTION_VIEW and the "video/mp4"
                        // type, so any installed video player can handle it.
                        intent.setDataAndType(Uri.parse(basindaList.get(position).get("link")), "video/mp4");
                        startActivity(intent);
                    }else {
                        Intent intent = null;
                        try {
                            // A YouTube row first tries the "vnd.youtube:" scheme with the
                            // extracted id, which the YouTube app handles.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + extractYoutubeId(basindaList.get(position).get("link"))));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            try {
                                // If no activity handles that scheme, it falls back to a web watch
                                // URL with the same id. This second startActivity is not caught.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + extractYoutubeId(basindaList.get(position).get("link"))));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    }
                }
            });
            return vi;
        }
    }
}
