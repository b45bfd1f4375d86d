/*
 * Runs the startup screen: it asks for fine location, and then continues the same way whatever the
 * answer. MainStart records the device id and app version, starts network location updates into
 * APP.lat/APP.lon when permitted, and checks the stored user. A user with an email, a password and
 * a well-formed email triggers Connection2, which posts login data (credentials, coordinates,
 * geocoded area, device details) to login_in.php and parses the XML reply. On "OK" it rebuilds and
 * stores the user; on any other status it clears the user. onPostExecute then opens Main through
 * StartMenu or LoginOptions through start, and either path finishes this activity.
 */
package tr.brirovex.gaziantep.ekipsackolik.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

/**
 * The permission helper base class supplies askCompactPermission and isPermissionGranted, which
 * are called here without qualification.
 */
@SuppressLint("NewApi")
public class StartMain extends ActivityManagePermission {

    private Activity m_activity;

    public static String user_id;
    public TransparentProgressDialog pd;
    public PackageInfo pInfo;
    public String part1;
    /**
     * Set by Connection2 from the part1 to part3 elements of the login reply: part1 carries the
     * status and part2 the "[#]"-separated user record.
     */
    public String respPart1, respPart2;
    private String respPart3;

    /**
     * Defaults to "0", is replaced by the launching intent's call_type extra, and is forwarded to
     * Main by StartMenu.
     */
    String call_type = "0";

    /**
     * Request code sent with the coarse-location request in MainStart.
     */
    private static final int MY_PERMISSION_ACCESS_COURSE_LOCATION = 1000;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState ) ;

        m_activity = this;
        APP.setWindowsProperties( m_activity , true ) ;

        if ( getIntent().hasExtra("call_type" ) ) {
            call_type = getIntent().getStringExtra("call_type" ) ;
        }

        // Created up front but shown only when a login request is sent; it is dismissed in
        // onPostExecute.
        pd = new TransparentProgressDialog( m_activity , "" , true ) ;

        // All three outcomes call MainStart, so startup never stops here; the answer only decides
        // whether location updates begin.
        askCompactPermission( android.Manifest.permission.ACCESS_FINE_LOCATION , new PermissionResult() {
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

    }

    private void MainStart() {
        APP.android_id = APP.getDeviceId( m_activity );

        pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo( this.getPackageName() , 0 ) ;
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace() ;
        }
        // Stored globally and sent later as param14.
        APP.version = pInfo.versionName;
        // Read once; it guards both creating the location manager and requesting updates, and
        // Connection2 treats a null manager as "no location".
        boolean permissionGranted = isPermissionGranted( this , android.Manifest.permission.ACCESS_FINE_LOCATION ) ;

        if ( permissionGranted == true ) {
            APP.mLocationManager = ( LocationManager ) getSystemService( LOCATION_SERVICE ) ;
        }
        // Only keeps the newest fix in APP.lat/APP.lon; the login task reads whatever is there
        // when it runs, so a fix that arrives later is not sent.
        LocationListener mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged( Location location )
            {
                APP.lat = location.getLatitude() ;
                APP.lon = location.getLongitude() ;
            }

            @Override
            public void onStatusChanged( String provider , int status , Bundle extras ) {

            }

            @Override
            public void onProviderEnabled( String provider ) {

            }

            @Override
            public void onProviderDisabled( String provider ) {

            }
        } ;

        // Coarse location is requested separately, and the answer is not awaited, so the code
        // below runs at once.
        if ( ContextCompat.checkSelfPermission( StartMain.this ,
                android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions( this ,
                    new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION } ,
                    MY_PERMISSION_ACCESS_COURSE_LOCATION ) ;
        }


        if ( permissionGranted == true ) {
            // Minimum time and distance of 0 deliver every update the network provider reports.
            APP.mLocationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER , 0 , 0 , mLocationListener ) ;
        }

        // Auto-login needs a stored user with a non-empty email and password and an email accepted
        // by APP.isValidEmail; every other case goes to LoginOptions.
        if ( APP.main_user == null || APP.main_user.email.length() <= 0 ) {
            start() ;
        } else {
            if ( APP.main_user == null || APP.main_user.pass.length() <= 0 ) {
                start() ;
            } else {
                boolean valid_mail = APP.isValidEmail( APP.main_user.email ) ;
                if ( valid_mail == true ) {
                    pd.show() ;
                    // doInBackground does not read the "IMAGE_IDS" argument.
                    new Connection2().execute( "IMAGE_IDS" ) ;
                } else {
                    start() ;
                }
            }
        }

    }


    /**
     * Always passes call_type "0", and finishes this screen so that back does not return to it.
     */
    public void start() {
        startActivity( new Intent( m_activity , LoginOptions.class ).putExtra( "call_type" , "0" ) ) ;
        finish() ;
    }

    /**
     * Both branches build the same Main intent; CLEAR_TOP removes any activities above an existing
     * Main in the task.
     */
    public void StartMenu() {
        Intent intent ;

        if ( call_type.contentEquals( "notification" ) ) {
            intent = new Intent( m_activity , Main.class ) ;
        } else {
            intent = new Intent( m_activity , Main.class ) ;
        }
        intent.putExtra( "call_type", call_type ) ;
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) ;
        startActivity( intent ) ;
        finish() ;
    }

    /**
     * Returns "true" when the server answers OK, "error" when it answers with another status, and
     * "false" for a null reply, "fail" or any parse exception; only "true" leads to Main.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground ( String... urls ){
            // An empty string is used when no regId is stored; it is sent as param7.
            APP.device_id = APP.myPrefs.getString( "regId" , "" ) ;

            List<Pair<String , String>> param = new ArrayList<Pair<String, String>>() ;
            String model = "";
            String version = "";
            try {
                model = Build.MANUFACTURER + " " + Build.MODEL;
                version = Build.VERSION.RELEASE;
            }
            catch ( Exception exc ) {
                exc.printStackTrace();
            }

            // These defaults are posted when no location manager was set: coordinates of 0 and
            // empty area names.
            String admin_area = "" ;
            String sub_admin_area = "" ;
            double latitude = 0 ;
            double longitude = 0 ;
            if ( APP.mLocationManager != null ) {
                latitude = APP.lat ;
                longitude = APP.lon ;

                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder( StartMain.this.m_activity , Locale.getDefault() ) ;

                try {
                    // Only one address is asked for; its admin and sub-admin areas become param5
                    // and param6, and Address may return null for either.
                    addresses = geocoder.getFromLocation( latitude , longitude , 1 ) ;
                    if ( addresses != null && addresses.size() > 0 ) {
                        admin_area = addresses.get( 0 ).getAdminArea() ;
                        sub_admin_area = addresses.get( 0 ).getSubAdminArea() ;
                    }
                } catch ( IOException e ) {
                    e.printStackTrace() ; // getFromLocation() may sometimes fail
                    sub_admin_area = "" ;
                }
            }
            // Every value is base64-encoded before posting; there is no param11, and param9 and
            // param13 both carry the Android id.
            param.add( new Pair<>( "param1" , APP.base64Encode( APP.main_user.email ) ) ) ;
            param.add( new Pair<>( "param2" , APP.base64Encode( APP.main_user.pass ) ) ) ;
            param.add( new Pair<>( "param3" , APP.base64Encode( "" + latitude ) ) ) ;
            param.add( new Pair<>( "param4" , APP.base64Encode( "" + longitude ) ) ) ;
            param.add( new Pair<>( "param5" , APP.base64Encode( admin_area ) ) ) ;
            param.add( new Pair<>( "param6" , APP.base64Encode( sub_admin_area ) ) ) ;
            param.add( new Pair<>( "param7" , APP.base64Encode( APP.device_id ) ) ) ;
            param.add( new Pair<>( "param8" , APP.base64Encode( "A" ) ) ) ;
            param.add( new Pair<>( "param9", APP.base64Encode( APP.android_id ) ) ) ;
            param.add( new Pair<>( "param10", APP.base64Encode( model ) ) ) ;
            param.add( new Pair<>( "param12", APP.base64Encode( version ) ) ) ;
            param.add( new Pair<>( "param13", APP.base64Encode( APP.android_id ) ) ) ;
            param.add( new Pair<>( "param14", APP.base64Encode( APP.version != null ? APP.version : "" ) ) ) ;
            param.add( new Pair<>( "param15", APP.base64Encode( APP.language_id ) ) ) ;

            String adress = APP.path + "/account_panel/login_in.php" ;
            String responses = APP.post1( param , adress ) ;

            if ( responses != null && responses.contentEquals( "fail" ) == false ) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    Document doc = db.newDocumentBuilder().parse( new ByteArrayInputStream( responses.getBytes() ) );

                    NodeList nl ;
                    // If there are no row elements, respPart1 stays null on the first run,
                    // respPart1.contentEquals throws, and the catch below turns that into "false".
                    nl = doc.getElementsByTagName( "row" );
                    for ( int i = 0 ; i < nl.getLength() ; i++ ) {
                        respPart1 = APP.base64Decode( APP.getElement( doc , "part1" ) ) ;
                        respPart2 = APP.base64Decode( APP.getElement( doc , "part2" ) ) ;
                        respPart3 = APP.base64Decode( APP.getElement( doc , "part3" ) ) ;
                    }

                    if ( respPart1.contentEquals( "OK" ) ) {
                        String[] userData = respPart2.split( "\\[#\\]" ) ;

                        USER user = new USER(
                                userData.length > 0 ? userData[ 0 ] : "",
                                userData.length > 1 ? userData[ 1 ] : "",
                                userData.length > 2 ? userData[ 2 ] : "",
                                userData.length > 3 ? userData[ 3 ] : "",
                                userData.length > 4 ? userData[ 4 ] : "",
                                userData.length > 5 ? userData[ 5 ] : "",
                                userData.length > 6 ? userData[ 6 ] : "",
                                userData.length > 7 ? userData[ 7 ] : "",
                                APP.main_user.pass
                        ) ;

                        APP.main_user = user ;

                        Gson gson= new Gson() ;
                        // The rebuilt user is serialized with Gson and put under the key "USER",
                        // replacing the earlier entry.
                        String json = gson.toJson( user ) ;
                        APP.e.putString( "USER" , json ) ;
                        APP.e.commit() ;
                        return "true";
                    } else {
                        // Any status other than OK clears both the global user and the "USER"
                        // entry.
                        APP.main_user = null ;
                        APP.e.putString( "USER", null ) ;
                        APP.e.commit() ;
                        return "error";
                    }
                } catch ( Exception e ) {
                    e.printStackTrace() ;
                }
            }
            return "false" ;
        }

        @Override
        protected void onPostExecute( String result ) {
            // This runs on the main thread, so the dialog can be dismissed here.
            if ( pd != null )
                pd.dismiss();

            // Both "error" and "false" send the user to LoginOptions.
            if ( result.contentEquals( "true" ) ) {
                StartMenu() ;
            } else {
                start() ;
            }
        }
    }
}
