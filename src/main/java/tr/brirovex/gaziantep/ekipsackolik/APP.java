/*
 * Application subclass for the whole process, plus static state and helpers used across the app.
 * On startup, onCreate initialises Fresco and Firebase and opens the "ah_firebase" preferences. It
 * then restores the saved user and card from Gson JSON, requests the Firebase instance token
 * asynchronously, and sets language_id from the device locale. The static myPrefs and e are set
 * only when onCreate runs, so callbacks and code that write preferences depend on it having run
 * first. The other static methods are independent utilities: a blocking form POST, number
 * formatting, Base64, input checks, status dialogs, XML text lookup and status-bar styling.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;

import tr.brirovex.gaziantep.classes.CARD;
import tr.brirovex.gaziantep.classes.CreateUserParams;
import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.views.MyStatusDialog;

public class APP extends Application {


    /**
     * Shared editor for myPrefs; the token callback in onCreate writes through it, and it is null
     * until onCreate has run.
     */
    public static SharedPreferences.Editor e;
    public static SharedPreferences myPrefs;
    /**
     * Name of the preferences file opened in onCreate; the keys USER, CARD, selected_card and
     * regId used here all live in it.
     */
    public static final String SHARED_PREF = "ah_firebase";

    public static String path=
            "https://www.app-backend.example/SCKLK/mobil";

    public static String[] part_cities=new String[]{};


    public static String package_name="tr.brirovex.gaziantep.ekipsackolik";


    public static String file_prefix="EKIPSACKOLIK";

    public static String device_id="";
    public static String android_id="NOT_PERMITED";

    /**
     * Ends as "1" for a Turkish default locale and "2" for any other, as set at the end of
     * onCreate and again on each configuration change.
     */
    public static String language_id="1";
    /**
     * Restored from the JSON under "USER" in onCreate; null when nothing was saved.
     */
    public static USER main_user;
    public static String version;

    public static double lat=0;
    public static double lon=0;

    public static String selected_card="";


    /**
     * Never null after onCreate: restored from the JSON under "CARD", or a new CARD built from an
     * empty list.
     */
    public static CARD CARD=null;

    public static ArrayList<CARD> cards;

    public static LocationManager mLocationManager;

    public static CreateUserParams create_user_params;



    /**
     * Only calls super; Android documents onTerminate as never called on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // FirebaseInitProvider does this on a device; a host that starts no content providers needs it here
        FirebaseApp.initializeApp(this);

        // The preferences and editor must exist before the token callback below can store regId.
        myPrefs = getApplicationContext().
                getSharedPreferences(SHARED_PREF,
                        MODE_PRIVATE);
        e = myPrefs.edit();
        Gson gson = new Gson();
        String json = myPrefs.getString("USER", null);
        if (json != null) {
            // If the stored JSON is malformed, Gson throws a JsonSyntaxException here and onCreate
            // fails.
            main_user = gson.fromJson(json, USER.class);
        }else{
            main_user =null;
        }


        // The Turkish check at the end of onCreate overwrites this result and decides the final
        // value, so an English locale ends as "2" and so does German.
        if(Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {
            language_id="2";
        }else{
            language_id="1";
        }
        // Last selected card key; an empty string when none was saved.
        selected_card=myPrefs.getString("selected_card","");

        // The token arrives asynchronously, so just after startup regId may still hold the
        // previous token or be absent; a failed task leaves it unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {

                        if (task.isSuccessful()) {
                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            e.putString("regId", token);
                            // commit writes to disk synchronously and returns only when the write
                            // is done, unlike apply.
                            e.commit();
                        }

                    }
                });

        String json2 = myPrefs.getString("CARD", null);
        if (json2 != null) {
            CARD = gson.fromJson(json2, CARD.class);
        }else{
            CARD =new CARD(new ArrayList<>());
        }


        if(Locale.getDefault().getLanguage().equals(new Locale("tr").getLanguage())) {
            language_id="1";
        }else{
            language_id="2";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same rule as onCreate: only Turkish gives "1", and every other language gives "2".
        if(Locale.getDefault().getLanguage().equals(new Locale("tr").getLanguage())) {
            language_id="1";
        }else{
            language_id="2";
        }
    }

    /**
     * Sends params as a form-encoded POST to link and returns the response body as text. execute
     * blocks, so this must run off the main thread, where Android throws
     * NetworkOnMainThreadException. HTTP error statuses still return their body, because only
     * transport failures throw. Any exception returns the string "fail". A new OkHttpClient is
     * created on every call.
     */
    public static String post1(List<? extends Pair> params, String link) {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Each pair becomes one form field; duplicate names are sent as repeated fields, in
            // list order.
            for (Pair<String, String> item : params) {
                formBuilder.add(item.first, item.second);
            }
            RequestBody body = formBuilder.build();
            Request request = new Request.Builder().url(link).post(body).build();

            OkHttpClient ok = new OkHttpClient();
            try {
                Response response = ok.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {

            }
        } catch (Exception e) {

        }
        return "fail";
    }


    /**
     * Always gives exactly two decimals with '.' as the separator, whatever the locale: 5.0 →
     * "5.00", 0.5 → "0.50", and 1234.5 → "1234.50", since the pattern has no grouping. A null
     * value throws from format.
     */
    public static String formatFigureTwoPlaces(Double value) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setDecimalFormatSymbols(symbols);
        return decimalFormat.format(value);
    }
    /**
     * Same rules with one decimal: 7.0 → "7.0", 2.26 → "2.3".
     */
    public static String formatFigureOnePlaces(Double value) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setDecimalFormatSymbols(symbols);
        return decimalFormat.format(value);
    }

    /**
     * Encodes the UTF-8 bytes of token as single-line Base64 (NO_WRAP adds no line breaks), e.g.
     * "abc" → "YWJj". A null token throws from getBytes.
     */
    public static String base64Encode(String token){
        byte[]tokenencoded= null;
        try {
            tokenencoded = token.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodedString = Base64.encodeToString(tokenencoded, Base64.NO_WRAP);
        return encodedString;
    }
    /**
     * Reverses base64Encode; DEFAULT accepts input with or without line breaks. Malformed Base64
     * throws IllegalArgumentException from decode, and "fail" is returned only if UTF-8 were
     * unsupported.
     */
    public static String base64Decode(String encoded){

        byte [] encodeByte=Base64.decode(encoded,Base64.DEFAULT);
        String decoded="fail";
        try {
            decoded=new String(encodeByte,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;

    }

    /**
     * Null or empty input gives false; otherwise the whole text must match Android's EMAIL_ADDRESS
     * pattern, so surrounding spaces fail.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }



    /**
     * Returns Settings.Secure.ANDROID_ID and falls back to Build.SERIAL only when that setting is
     * null.
     */
    public static String getDeviceId(Context context)
    {
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(deviceId != null)
            return deviceId;
        else
            return Build.SERIAL;
    }

    public static boolean isPhoneNumberValid(String number)
    {
        // Mobile number in the form 0(5xx) xxx-xxxx
        Pattern pattern = Pattern.compile("^0\\(5(\\d{2})\\)[ ](\\d{3})[- ](\\d{4})$");
        // The separator before the last four digits may be '-' or a space, so "0(532) 123-4567"
        // and "0(532) 123 4567" match, but "05321234567" does not; a null number throws.
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();
    }

    /**
     * Builds and shows a MyStatusDialog, passing the activity as both of its first two arguments,
     * together with the given id and message.
     */
    public static void show_status(Activity a,int _id,String msg){
        MyStatusDialog msd=new MyStatusDialog(a,a,_id,msg);
        msd.show();
    }
    public static void show_status_with_dismiss(Activity a,int _id,String msg,DialogInterface.OnDismissListener custom_dismiss){
        MyStatusDialog msd=new MyStatusDialog(a,a,_id,msg);
        // The listener is set before show, so it is in place for any dismissal.
        msd.setCustomDismiss(custom_dismiss);
        msd.show();
    }

    /**
     * Returns the text of the first element with this tag name anywhere in doc, including its
     * descendants' text, or "" when none exists.
     */
    public static String getElement(Document doc,String name){
        if(doc.getElementsByTagName(name).getLength()>0){
            return doc.getElementsByTagName(name).item(0).getTextContent();
        }else{
            return"";
        }
    }

    /**
     * Makes the status bar transparent with content drawn under it, step by step by API level.
     * Only the length of changeAdjust is read. With no extra argument the keyboard starts hidden
     * and the window pans; passing any value, true or false, leaves the soft-input mode untouched.
     */
    public static void setWindowsProperties(Activity activity, boolean isInSearch, boolean... changeAdjust){
        // API 19–20 only: the translucent-status flag gives the see-through bar these levels
        // support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // From API 21 the translucent flag is cleared, because while it is set it overrides the
        // transparent colour set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isInSearch) {
                // This call replaces the visibility flags set above instead of adding to them, so
                // it repeats STABLE and FULLSCREEN next to LIGHT_STATUS_BAR (dark status icons).
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if(changeAdjust.length<=0){
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Sets or clears bits in the window's layout flags; the change takes effect only once the
     * attributes are passed back through setAttributes.
     */
    static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
