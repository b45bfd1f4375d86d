/*
 * Shows the about page. onCreate wires the views and the top bar, shows a progress dialog and
 * starts Connection, which posts the user id to get_about_us.php and splits the decoded part1 of
 * the reply on "[#]" into about. If the first field is non-empty, fillComponents loads field 2 as
 * HTML into the WebView and field 3 as the image URI; otherwise an error status is shown. The
 * share button and doSocialShare both write the launcher icon to a temporary PNG and build one
 * copy of a send intent per matching app. They then open an activity picker, and onActivityResult
 * starts the app the user picks.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

public class AboutUs extends AppCompatActivity {

    WebView webView1 ;
    Activity m_activity ;
    Bitmap bitmap ;
    TransparentProgressDialog pd ;
    /**
     * Holds the split about record: index 0 must be non-empty for success, index 2 is the page
     * HTML and index 3 the image URI.
     */
    String[] about ;
    /**
     * Appended after the app name in the share text built by doSocialShare.
     */
    String part_share ;
    TextView header ;
    TextView version_no ;
    ImageView close , share ;
    SimpleDraweeView img ;
    /**
     * Used for both picker launches and checked in onActivityResult to tell the picker's answer
     * apart.
     */
    int REQUEST_CODE_MY_PICK = 4 ;

    LinearLayout top_left ;
    ImageView img_left ;
    MyTextView tv_baslik ;
    String title ;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState ) ;
        m_activity = this ;

        pd = new TransparentProgressDialog( m_activity , "" , true ) ;
        // Shown in the top bar; it is null when the caller passed no title extra.
        title = getIntent().getStringExtra( "title" ) ;
        setContentView( R.layout.z_about_us ) ;

        img = ( SimpleDraweeView ) findViewById( R.id.img ) ;
        webView1 = ( WebView ) findViewById( R.id.webView1 ) ;
        version_no = ( TextView ) findViewById( R.id.version_no ) ;
        // APP.version is the versionName that StartMain stores at startup.
        version_no.setText( "v" + APP.version ) ;

        close = (ImageView) findViewById( R.id.close ) ;
        close.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish() ;
            }
        } );

        share = ( ImageView ) findViewById( R.id.share ) ;
        share.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The text ends with APP.package_name appended to the store page address.
                String ShareText =  "ÖRNEK SALON mobil uygulamasına bir göz atın\n https://play.google.com/store/apps/details?id=" + APP.package_name;

                Bitmap bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.ic_launcher ) ;

                // Writes the icon to temp/sample_wallpaper.png on external storage, so each share
                // overwrites the same file. Any failure here or later is only logged, and no
                // picker opens.
                File file = Environment.getExternalStorageDirectory() ;
                File myDir = new File( file.getAbsolutePath() + "/temp/" ) ;
                myDir.mkdirs() ;
                File wallpaperDirectory = new File( myDir, "sample_wallpaper.png" ) ;
                Uri uri = null ;
                try {
                    OutputStream fOut = new FileOutputStream( wallpaperDirectory ) ;
                    bitmap.compress( Bitmap.CompressFormat.PNG, 100, fOut ) ;
                    fOut.flush() ;
                    fOut.close() ;
                    uri = Uri.fromFile(wallpaperDirectory) ;

                    List< Intent > targetedShareIntents = new ArrayList< Intent >() ;

                    Intent share = new Intent( Intent.ACTION_SEND ) ;
                    share.setType( "text/plain" ) ;
                    share.setType( "image/*" ) ;
                    share.putExtra( Intent.EXTRA_EMAIL, "" ) ;
                    share.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.app_name ) ) ;
                    share.putExtra( Intent.EXTRA_STREAM, uri ) ;
                    share.putExtra( Intent.EXTRA_TEXT , ShareText ) ;
                    // One entry for each activity that accepts the send intent; if there are none,
                    // nothing is shown.
                    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities( share, 0 ) ;

                    if ( !resInfo.isEmpty() ) {
                        for ( ResolveInfo info : resInfo ) {
                            // A copy of share (type, subject, text and image) for that app alone
                            Intent targetedShare = new Intent( share ) ;
                            final String targetPkg = info.activityInfo.packageName.toLowerCase() ;

                            targetedShare.setPackage( targetPkg ) ;
                            targetedShareIntents.add( targetedShare ) ;
                        }

                        Intent chooserIntent = new Intent();
                        // ACTION_PICK_ACTIVITY returns the chosen intent to onActivityResult
                        // instead of starting it, which is why onActivityResult launches it.
                        chooserIntent.setAction( Intent.ACTION_PICK_ACTIVITY ) ;
                        chooserIntent.putExtra( Intent.EXTRA_INTENT , share ) ;
                        // The per-app copies are listed first in the picker.
                        chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray( new Intent[ 0 ] ) ) ;
                        startActivityForResult( chooserIntent , REQUEST_CODE_MY_PICK ) ;
                    }
                } catch ( Exception exc ) {
                    exc.printStackTrace() ;
                }
            }
        } );


        // The top bar layout must be inflated into the stub before tv_baslik, img_left and
        // top_left can be found.
        ViewStub stub = (ViewStub) findViewById( R.id.lay_stub ) ;
        stub.setLayoutResource( R.layout.b_top_img_txt_emp2 ) ;
        stub.inflate() ;

        LinearLayout parent = ( LinearLayout ) findViewById( R.id.parent ) ;
        parent.setBackgroundColor( getResources().getColor( R.color.body ) ) ;

        tv_baslik =  (MyTextView ) findViewById( R.id.tv_baslik ) ;
        tv_baslik.setText( title ) ;
        tv_baslik.setTextColor( getResources().getColor( R.color.a_white11 ) ) ;

        img_left = ( ImageView ) findViewById( R.id.img_left ) ;
        img_left.setImageResource( R.drawable.b_ic_prew_white) ;

        top_left = ( LinearLayout )  findViewById( R.id.top_left ) ;
        top_left.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        });

        pd.show();
        // about is filled in the background, and fillComponents runs only after Connection reports
        // "true", so about is set by then.
        new Connection().execute() ;
    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent intent ) {
        // The picker hands back the chosen share intent: start it
        if ( requestCode == REQUEST_CODE_MY_PICK && intent != null && intent.getComponent() != null ) {
            startActivity( intent ) ;
        } else {
            super.onActivityResult( requestCode , resultCode , intent ) ;
        }
    }


    public void fillComponents() {
        // Enabled before the server HTML is loaded, so scripts in that page run.
        webView1.getSettings().setJavaScriptEnabled( true ) ; // enable javascript
        webView1.setBackgroundColor( Color.WHITE ) ;

        // split drops empty trailing fields, so a page without an image has only three
        webView1.loadDataWithBaseURL( "" , about.length > 2 ? about[ 2 ] : "" , "text/html" , "UTF-8" , "" ) ;

        // With fewer than four fields an empty string is parsed, so no image address is given.
        img.setImageURI( Uri.parse( about.length > 3 ? about[ 3 ] : "" ) ) ;
    }


    //Doing a social share
    public void doSocialShare() {
        List<Intent> targetedShareIntents ;
        List<ResolveInfo> resInfo ;

        // Same flow as the share button, but with the mipmap launcher icon and a text made of the
        // app name plus part_share.
        bitmap = BitmapFactory.decodeResource( getResources() , R.mipmap.ic_launcher ) ;

        String ShareText =  getString( R.string.app_name ) + "\n" + part_share ;

        File file = Environment.getExternalStorageDirectory() ;
        File myDir = new File( file.getAbsolutePath() + "/temp/" ) ;
        myDir.mkdirs() ;
        File wallpaperDirectory = new File( myDir, "sample_wallpaper.png" ) ;
        Uri uri = null ;
        try {
            OutputStream fOut = new FileOutputStream( wallpaperDirectory ) ;
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, fOut ) ;
            fOut.flush() ;
            fOut.close() ;
            uri = Uri.fromFile(wallpaperDirectory) ;

            targetedShareIntents = new ArrayList<Intent>() ;
            Intent share = new Intent( Intent.ACTION_SEND ) ;
            share.setType( "text/plain" ) ;
            share.setType( "image/*" ) ;
            share.putExtra( Intent.EXTRA_EMAIL, "" ) ;
            share.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.app_name ) ) ;
            share.putExtra( Intent.EXTRA_STREAM, uri ) ;
            share.putExtra( Intent.EXTRA_TEXT , ShareText ) ;
            resInfo = getPackageManager().queryIntentActivities( share, 0 ) ;

            if ( !resInfo.isEmpty() ) {
                for ( ResolveInfo info : resInfo ) {
                    // A copy of share (type, subject, text and image) for that app alone
                    Intent targetedShare = new Intent( share ) ;
                    final String targetPkg = info.activityInfo.packageName.toLowerCase() ;

                    targetedShare.setPackage( targetPkg ) ;
                    targetedShareIntents.add( targetedShare ) ;
                }

                Intent chooserIntent = new Intent() ;
                chooserIntent.setAction( Intent.ACTION_PICK_ACTIVITY ) ;
                chooserIntent.putExtra( Intent.EXTRA_INTENT , share ) ;
                chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray( new Intent[ 0 ] ) ) ;
                startActivityForResult( chooserIntent , REQUEST_CODE_MY_PICK ) ;
            }
        } catch ( Exception exc ) {
            exc.printStackTrace() ;
        }
    }

    /**
     * Returns "true" only when the reply parses and its first field is non-empty. A null reply,
     * "fail", a parse exception or an empty first field gives "false".
     */
    private class Connection extends AsyncTask< String , Void , String > {
        @Override
        protected String doInBackground( String... urls ) {
            List<Pair<String , String>> param = new ArrayList<Pair<String , String>>() ;
            // Sends "0" when no user is logged in; param2 is "A", the same value StartMain sends
            // as param8.
            param.add( new Pair<>( "param1" , APP.base64Encode(  APP.main_user != null ? APP.main_user.id : "0" ) ) ) ;
            param.add( new Pair<>( "param2" , APP.base64Encode(  "A" ) ) ) ;

            String adress = APP.path + "/get_about_us.php" ;
            String responses = APP.post1( param , adress ) ;

            if ( responses != null && responses.contentEquals( "fail" ) == false ) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    Document doc = db.newDocumentBuilder().parse( new ByteArrayInputStream( responses.getBytes() ) ) ;
                    NodeList nl ;
                    nl = doc.getElementsByTagName( "row" );
                    // If there are no row elements, about stays null and about[0] throws, which
                    // the catch turns into "false".
                    for ( int i = 0 ; i < nl.getLength() ; i++ ) {
                        // For example "x[#]y[#]<p>Hi</p>" gives three fields: the page loads, and
                        // no image is set.
                        about = APP.base64Decode( APP.getElement( doc , "part1" ) ).split( "\\[#\\]" ) ;
                    }
                    if ( about[ 0 ].contentEquals( "" ) == false ) {
                        return "true" ;
                    } else {
                        return "false" ;
                    }
                } catch ( Exception e ) {
                    e.printStackTrace() ;
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute( String result ) {
            if ( pd != null )
                pd.dismiss() ;

            if ( result.contentEquals( "true" ) ) {
                fillComponents() ;
            } else {
                // Shows status type 1 with the generic connection error text; the activity stays
                // open with an empty page.
                APP.show_status( m_activity , 1 , getResources().getString( R.string.s_unexpected_connection_error_has_occured ) ) ;
            }
        }
    }
}
