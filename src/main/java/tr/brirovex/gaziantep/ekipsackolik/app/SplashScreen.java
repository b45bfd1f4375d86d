/*
 * A launch screen that asks a start endpoint whether the app may continue, then routes the user to
 * the intro screens, an automatic login or the login screen. Connection posts the version and
 * language and, in onPostExecute, sets the is_checked, can_go and have_message flags that check()
 * polls for, first after three seconds and then every two seconds. When the server says continue,
 * MainStart() either fetches intro items through Connection3 when the "welcome" preference is
 * unset or true, or starts network location updates and logs in the saved user through
 * Connection2. Any other server answer is shown in a MyInfoDialog whose button action comes from
 * that answer.
 */
package tr.brirovex.gaziantep.ekipsackolik.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.classes.WelcomeItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginMain;
import tr.brirovex.gaziantep.ekipsackolik.app.user.WelcomeActivity;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyInfoDialog;

@SuppressLint("ApplySharedPref")
public class SplashScreen  extends ActivityManagePermission {
    /**
     * Holds this activity so the inner AsyncTasks, listeners and dialog callbacks can start
     * activities and finish it.
     */
    private Activity m_activity;
    /**
     * Each task's onPostExecute dismisses this dialog when it is non-null.
     */
    public TransparentProgressDialog pd;
    /**
     * Written only by Connection.onPostExecute; check() keeps re-posting itself until this becomes
     * true.
     */
    boolean is_checked =false;
    /**
     * True only when the start answer's part1 was "CONTINUE"; then check() asks for location
     * permission and calls MainStart().
     */
    boolean can_go =false;
    /**
     * True when the start endpoint answered with anything other than "CONTINUE"; check() then
     * shows part1 in a dialog.
     */
    boolean have_message =false;
    /**
     * part1 and part2 hold the base64-decoded start response; part1 is also the dialog text, split
     * on "[-]" for its action.
     */
    String part1,part2,part3,part4;
    /**
     * Decoded login response; login succeeds only when respPart1 is "OK", and respPart3 carries
     * the user fields joined by "[#]".
     */
    public String respPart1,respPart2;
    private String respPart3,respPart4;
	private PackageInfo pInfo;
    /**
     * Intro items from Connection3, split on "[##]", one string per item.
     */
    String[] welcomePart1;
    /**
     * Defaults to "0", is replaced by the launching intent's extra when present, and is forwarded
     * to Main by StartMenu().
     */
    String call_type ="0";
    /**
     * Filled by Connection3 and passed to WelcomeActivity as the "results" extra.
     */
    ArrayList<WelcomeItem> results_welcome;

    /**
     * Request code sent with the coarse-location permission request in MainStart().
     */
    private static final int MY_PERMISSION_ACCESS_COURSE_LOCATION = 1000;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity =this;
        pd = new TransparentProgressDialog(m_activity,"",true);
        APP.setWindowsProperties(m_activity,true);
        setContentView(R.layout.z_splash);

        // A launch from a notification can pass its own call_type, which later reaches Main
        // unchanged.
        if(getIntent().hasExtra("call_type")){
            call_type = getIntent().getStringExtra("call_type");
        }
        pInfo = null;
        // APP.version must be set before Connection runs, because it is sent as param1 of the
        // start request.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        APP.version = pInfo.versionName;
        // The "IMAGE_IDS" argument is not read by Connection.doInBackground.
        new Connection().execute("IMAGE_IDS");
        // The first check runs after 3000 ms so the start request has time to answer; check()
        // retries every 2000 ms after that.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                check();
            }
        },3000);


    }

    public void check() {
        // The push token is cached under "regId"; when it is empty a token is requested
        // asynchronously and this run continues without waiting for it.
        APP.device_id = APP.myPrefs.getString("regId","");
        if(APP.device_id.contentEquals("")){
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Connection2 re-reads "regId" from preferences, so a token stored
                            // here before login is still sent.
                            APP.e.putString("regId",task.getResult().getToken());
                            APP.e.commit();
                        }
                    });
        }
        if(is_checked){
            if(can_go){
                // All three permission outcomes call MainStart(), so the answer only decides
                // whether location is tracked later.
                askCompactPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        MainStart();
                    }

                    @Override
                    public void permissionDenied() {
                        MainStart();
                    }

                    @Override
                    public void permissionForeverDenied() {
                        MainStart();
                    }
                });
            }else if(have_message){
                final String[] infos = part1.split("\\[-\\]");
                // The dialog receives the whole part1 string, not only the first field.
                MyInfoDialog alert = new MyInfoDialog(m_activity, part1);
                alert.setButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(infos.length>3){
                            if(infos[3].contentEquals("TERMINATE")){
                                // "TERMINATE" closes the app at the splash screen without
                                // continuing.
                                m_activity.finish();
                            }else if(infos[3].contentEquals("UPDATE")){
                                Uri uri = Uri.parse((infos.length>2)?infos[2]:"market://details?id=" +APP.package_name);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    // The splash is finished only when the store intent could be
                                    // started; otherwise the toast below appears and the dialog
                                    // stays.
                                    startActivity(goToMarket);
                                    m_activity.finish();
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(m_activity, "Google Play Uygulaması yüklü değil...", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // Any other action keyword just dismisses the dialog, leaving the
                                // activity on the splash layout.
                                alert.dismiss();
                            }
                        }
                    }
                });
                alert.show();
            }
        }else{
            // Start check has not answered yet; try again later
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    check();
                }
            },2000);
        }
    }

    /**
     * Chooses between the intro screens and the login path, and on the login path starts location
     * tracking before any login request.
     */
    private void MainStart(){
        APP.android_id =APP.getDeviceId(m_activity);
        // The "welcome" preference defaults to true, so the intro items are fetched unless
        // something has stored false.
        if (APP.myPrefs.getBoolean("welcome", true)) {
            new Connection3().execute();
        }else{
            pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            APP.version = pInfo.versionName;
            // Fine-location permission decides whether APP.mLocationManager is set, which
            // Connection2 later checks before geocoding.
            boolean has_permission =isPermissionGranted(m_activity,Manifest.permission.ACCESS_FINE_LOCATION);
            if(has_permission){
                APP.mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            }
            // Keeps APP.lat and APP.lon current; Connection2 reads them, so an immediate login may
            // send values from before the first fix.
            LocationListener mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    APP.lat = location.getLatitude();
                    APP.lon = location.getLongitude();
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) { }
                @Override
                public void onProviderEnabled(String provider) { }
                @Override
                public void onProviderDisabled(String provider) { }
            };
            // Coarse location is requested separately through ActivityCompat with the request code
            // above.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_ACCESS_COURSE_LOCATION);
            }
            if(has_permission){
                // With minimum time 0 and minimum distance 0.0f, every network location update
                // reaches the listener.
                APP.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, mLocationListener);
            }
            // Automatic login runs only when the saved user has both a non-empty email and a
            // non-empty password; otherwise the login screen opens.
            if (APP.main_user != null && APP.main_user.email.length() > 0) {
                if (APP.main_user != null && APP.main_user.pass.length() > 0) {
                    new Connection2().execute("IMAGE_IDS");
                }else{
                    start();
                }
            }else{
                start();
            }
        }
    }

    /**
     * Finishing here keeps the splash out of the back stack behind LoginMain.
     */
    public void start(){
        startActivity(new Intent(m_activity,LoginMain.class).putExtra("call_type", "0"));
        finish();
    }

    /**
     * Both branches open Main; the notification case differs only through the call_type extra
     * added below.
     */
    public void StartMenu(){
        Intent mIntent;
        if(call_type.contentEquals("notification")){
            mIntent = new Intent(m_activity, Main.class);
        }else{
            mIntent = new Intent(m_activity, Main.class);
        }
        mIntent.putExtra("call_type", call_type);
        // CLEAR_TOP removes activities above an existing Main instance instead of stacking a
        // second one.
        mIntent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(mIntent);
        finish();
    }

    /**
     * Re-authenticates the saved user with the server and reports "true" to open Main, or any
     * other string to open LoginMain.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... para) {
            APP.device_id = APP.myPrefs.getString("regId","");
            String brand="",release_vers="";
            try{
                brand  = Build.MANUFACTURER+" "+Build.MODEL;
                release_vers = Build.VERSION.RELEASE;
            }catch (Exception e1) {
                e1.printStackTrace();
            }
            String il="",ilce="";
            double lat=0.0;
            double lon=0.0;
            // Province and district names come from the first geocoded address, and only when a
            // location manager was set up; otherwise the coordinates are sent as 0.0.
            if(APP.mLocationManager!=null){
                lat = APP.lat;
                lon = APP.lon;
                Geocoder gcd = new Geocoder(m_activity, Locale.getDefault());
                try {
                    List<Address> addresses = gcd.getFromLocation(lat,lon,1);
                    if (addresses != null && addresses.size() > 0) {
                        il = addresses.get(0).getAdminArea();
                        ilce = addresses.get(0).getSubAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A geocoder I/O failure keeps the coordinates but sends an empty district.
                    ilce = "";
                }
            }else{
                lat =0.0;
                lon=0.0;
            }
            // Every value is base64-encoded before posting, including the numeric coordinates as
            // text such as "41.0".
            List<Pair<String, String>> values = new ArrayList<>();
            values.add(new Pair<>("param1", APP.base64Encode(APP.main_user.email)));
            values.add(new Pair<>("param2", APP.base64Encode(APP.main_user.pass)));
            values.add(new Pair<>("param3", APP.base64Encode(lat+"")));
            values.add(new Pair<>("param4", APP.base64Encode(lon+"")));
            values.add(new Pair<>("param5", APP.base64Encode(il)));
            values.add(new Pair<>("param6", APP.base64Encode(ilce)));
            values.add(new Pair<>("param7", APP.base64Encode(APP.device_id)));
            values.add(new Pair<>("param8", APP.base64Encode("A")));
            values.add(new Pair<>("param9", APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param10", APP.base64Encode(brand)));
            values.add(new Pair<>("param12", APP.base64Encode(release_vers)));
            values.add(new Pair<>("param13",  APP.base64Encode(APP.android_id)));
            values.add(new Pair<>("param14",  APP.base64Encode(APP.version!=null?APP.version:"")));
            String result = APP.post1(values,APP.path+"/account_panel/login.php");
            // A null result or the literal "fail" counts as a connection failure and returns
            // "false".
            if(result!=null){
                if(!result.contentEquals("fail")){
                    try{
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
                        NodeList nl = doc.getElementsByTagName("row");
                        // Each pass reads by tag name from the whole document rather than from row
                        // i, so every pass gets the same values.
                        for (int i = 0; i < nl.getLength(); i++) {
                            respPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                            respPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                            respPart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                            respPart4 = APP.base64Decode(APP.getElement(doc, "part4"));
                        }
                        if(respPart1.contentEquals("OK")){
                            // Up to nine USER fields are taken from respPart3; e.g. "a[#]b" gives
                            // "a" and "b" followed by seven empty strings.
                            String[]part = respPart3.split("\\[#\\]");
                            USER u = new USER((part.length>0)?part[0]:"",(part.length>1)?part[1]:"",(part.length>2)?part[2]:"",(part.length>3)?part[3]:"",(part.length>4)?part[4]:"",(part.length>5)?part[5]:"",(part.length>6)?part[6]:"",(part.length>7)?part[7]:"",(part.length>8)?part[8]:"");
                            APP.main_user = u;
                            final Gson gson = new Gson();
                            String json = gson.toJson(u);
                            // The user is saved as JSON under "USER" so a later launch can log in
                            // again without typing.
                            APP.e.putString("USER", json);
                            APP.e.commit();
                            return "true";
                        }else{
                            // A non-"OK" answer forgets the stored user, so the next launch goes
                            // straight to the login screen.
                            APP.main_user = null;
                            APP.e.putString("USER", null);
                            APP.e.commit();
                            return "error";
                        }
                    }catch(Exception er){
                        // A parse failure falls through to the final "false", which opens
                        // LoginMain.
                        er.printStackTrace();
                    }
                }else{
                    return "false";
                }
            }else{
                return "false";
            }
            return "false";
        }
        @Override
        protected void onPostExecute(String result) {
            if(pd!=null){
                pd.dismiss();
            }
            // "error" and "false" both lead to LoginMain; only "true" opens Main.
            if(result.contentEquals("true"))
                StartMenu();
            else
                start();
        }
    }

    /**
     * Loads the intro items and opens WelcomeActivity with them, or shows a connection error and
     * stays on the splash.
     */
    private class Connection3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... para) {
            List<Pair<String, String>> values = new ArrayList<>();
            results_welcome = new ArrayList<>();
            // The request is posted with an empty parameter list.
            String result = APP.post1(values,APP.path+"/get_intro_screen_items.php");
            if(result!=null){
                if(!result.contentEquals("fail")){
                    try{
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
                        NodeList nl = doc.getElementsByTagName("row");
                        for (int i = 0; i < nl.getLength(); i++) {
                            // Items are separated by "[##]" and fields by "[#]"; e.g. "A[#]B[##]C"
                            // becomes items ("A","B","","") and ("C","","","").
                            welcomePart1= APP.base64Decode(APP.getElement(doc,"part1")).split("\\[##\\]");
                        }
                        // An empty first item means the server returned no intro items, treated as
                        // a failure.
                        if(!welcomePart1[0].contentEquals("")){
                            for(int i=0;i<welcomePart1.length;i++){
                                String[]_part =welcomePart1[i].split("\\[#\\]");
                                WelcomeItem item = new WelcomeItem(_part.length>0?_part[0]:"",_part.length>1?_part[1]:"",_part.length>2?_part[2]:"",_part.length>3?_part[3]:"");
                                results_welcome.add(item);
                            }
                            return "true";
                        }else{
                            return "false";
                        }
                    }catch(Exception er){
                        er.printStackTrace();
                    }
                }else{
                    return "false";
                }
            }else{
                return "false";
            }
            return "false";
        }
        @Override
        protected void onPostExecute(String result) {
            if(pd!=null){
                pd.dismiss();
            }
            if(result.contentEquals("true")){
                // "new_user" is "0" because this path runs for a returning launch, not right after
                // registration.
                startActivity(new Intent(m_activity, WelcomeActivity.class).putExtra("results",results_welcome).putExtra("new_user","0"));
                finish();
            }
            else{
                // On failure the activity stays on the splash screen with the error status shown.
                APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Asks the start endpoint whether this version may continue and records the answer in the
     * flags that check() polls.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... para) {
            List<Pair<String, String>> values = new ArrayList<>();
            values.add(new Pair<>("param1",APP.base64Encode(APP.version)));
            values.add(new Pair<>("param2",APP.base64Encode(APP.language_id)));
            // The endpoint receives the base64-encoded app version and language id.
            String result = APP.post1(values,APP.path+"/start_new.php");
            if(result!=null){
                if(!result.contentEquals("fail")){
                    try{
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
                        NodeList nl = doc.getElementsByTagName("row");
                        for (int i = 0; i < nl.getLength(); i++) {
                            part1= APP.base64Decode(APP.getElement(doc,"part1"));
                            part2=APP.base64Decode(APP.getElement(doc,"part2"));
                        }
                        // Only the exact text "CONTINUE" lets the app go on; any other decoded
                        // text is treated as a message for the user.
                        if(part1.contentEquals("CONTINUE")){
                            return "true";
                        }else{
                            return "message";
                        }
                    }catch(Exception er){
                        er.printStackTrace();
                    }
                }else{
                    // "bos" and "false" both end in the last branch of onPostExecute, where
                    // neither flag is set.
                    return "bos";
                }
            }else{
                return "bos";
            }
            return "false";
        }
        @Override
        protected void onPostExecute(String result) {
            if(pd!=null){
                pd.dismiss();
            }
            // is_checked is set for every outcome so check() stops retrying; when neither flag is
            // set, check() does nothing further and the splash stays.
            is_checked =true;
            if(result.contentEquals("true")){
                can_go = true;
            }else
            if(result.contentEquals("message")){
                can_go =false;
                have_message =true;
            }else{
                can_go =false;
                have_message =false;
            }
        }
    }
}
