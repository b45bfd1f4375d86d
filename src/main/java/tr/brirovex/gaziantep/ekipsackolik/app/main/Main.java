/*
 * Runs the app's home screen: it plays a background video from a raw resource, shows a
 * three-column grid of categories loaded from the server, and routes each grid tap to a feature
 * screen, or to the login screen when no user is signed in. Connection posts to init_scr.php and
 * parses Base64-encoded XML fields into many shared String fields on a background thread. Its
 * onPostExecute then picks one follow-up: SelfAd, Survey, the gift dialog or filling the grid
 * directly. The SelfAd and Survey paths come back through onActivityResult to fill the grid.
 * Connection4 runs on every resume, and Connection8 sends the note typed into the note dialog.
 * Grid taps read fields such as respart5 that only a finished Connection has set.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.BannerItem;
import tr.brirovex.gaziantep.classes.MainItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.UtilObjects;
import tr.brirovex.gaziantep.ekipsackolik.app.SelfAd;
import tr.brirovex.gaziantep.ekipsackolik.app.main.beauty.Beauty;
import tr.brirovex.gaziantep.ekipsackolik.app.main.gift.GiftAndPromotions;
import tr.brirovex.gaziantep.ekipsackolik.app.main.reservation.RandevuAlBolum;
import tr.brirovex.gaziantep.ekipsackolik.app.main.services.OurServices;
import tr.brirovex.gaziantep.ekipsackolik.app.main.treat.Treat;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;
import tr.brirovex.gaziantep.extras.ActionEditText;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TextureVideoView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyAnnouncementDialog;
import tr.brirovex.gaziantep.views.MyDialogCenter;
import tr.brirovex.gaziantep.views.MyInfoDialog;
import tr.brirovex.gaziantep.views.MySlideMenuDialog;

public class Main extends ActivityManagePermission {
    public static String selected_chat_id = "";
    /**
     * Filled from part9 by Connection and stored as the contact e-mail in UtilObjects on success;
     * the MODALTYPE4 grid item addresses its mailto intent to that stored value.
     */
    public String info_mail;
    /**
     * part8 split on "[#]"; a non-empty first element makes Connection open SelfAd with the whole
     * array instead of filling the grid straight away.
     */
    public String[] respart8;
    /**
     * Decoded part3; when respart8 gives no ad and this is non-empty, Connection opens Survey with
     * it as the "link" extra.
     */
    public String respart3;
    /**
     * part2 split on "[-]"; gift() reads indexes 0 to 3 as title, description and the two button
     * labels, so a non-empty first part needs at least four parts.
     */
    public String[] respart2;
    Activity m_activity;
    LinearLayout top_left;
    ImageView img_left;

    LinearLayout lay_qr;

    JazzyGridView list;
    RefreshLayout refreshLayout;

    /**
     * The list the grid adapter reads; it is replaced as a whole by Connection (its loaded list)
     * or fillCompoments2 (results_temp), never edited in place.
     */
    ArrayList<MainItem> results;
    /**
     * Built by Connection2 on its background thread and only swapped into results by
     * fillCompoments2.
     */
    ArrayList<MainItem> results_temp;
    /**
     * Reset to a new empty list at the start of each Connection run; pageAdapter reads its size
     * and entries.
     */
    ArrayList<BannerItem> results_banner;
    /**
     * Created on the first fillMainItems call, so it stays null until the grid has been filled
     * once.
     */
    private lazy adapter;
    public String note_dialog_hint;
    TextView tv_bottom;
    /**
     * part19 split on "[-]": index 0 is HTML for paintingDialog's WebView and index 1 its button
     * label; a non-empty index 0 triggers the dialog after a load.
     */
    public String[] check_painting;
    /**
     * part16 split on "[-]", same layout as check_painting, used by checkDialog.
     */
    public String[] check_message;
    /**
     * "1" makes dateDialog refuse Sundays and show sunday_control_messages instead.
     */
    public String sunday_control;
    public String sunday_control_messages;
    /**
     * "1" makes the reservation item and paintingDialog's button open dateDialog; any other value
     * opens the note dialog. Connection sets it in the same pass that builds the grid items, so it
     * is loaded before any item can be tapped.
     */
    String respart5;
    private TransparentProgressDialog pd;
    /**
     * Decoded part1 of the send_note.php reply; "OK" and "FAIL" decide Connection8's outcome, and
     * notePart2 carries the text shown to the user.
     */
    String notePart1;
    String notePart2;
    private String qrPart1;
    private String qrPart2;
    private String payPart1;
    private String payPart2;
    private String payPart3;
    private String payPart4;
    String bottom_text;
    /**
     * Date picked in dateDialog; select_month is zero-based as in Calendar, so 0 is January.
     */
    protected int select_month;
    protected int select_day;
    protected int select_year;
    private String part_share;
    Bitmap bitmap;
    private ActionEditText et_message;
    protected String message;
    /**
     * Kept as a field so Connection8's success dialog can close it after the note is sent.
     */
    private Dialog gorusDialog;
    /**
     * Set from the "active_city" extra at creation or from a city-selection result, where a change
     * also reloads the screen.
     */
    public String active_city = "";


    private TextureVideoView videoView;
    /**
     * part1 and part2 of get_address_details.php split on "[#]"; unlike the other reply fields
     * they are split without Base64 decoding.
     */
    String[] addressPart1;
    String[] addressPart2;


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including right after onCreate, so the address
        // request goes out on first launch as well.
        new Connection4().execute("");
    }



    /**
     * True only when the Wi-Fi adapter is on and getNetworkId() is not -1, which Android returns
     * when the device is not joined to a network.
     */
    private boolean checkWifiOnAndConnected() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int mNetworkId = wifiInfo.getNetworkId();

            if (mNetworkId != -1) {
                return true;
            }
            return false;

        } else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    /**
     * Category records from part11, split on "[##]"; each record is split again on "[#]" into
     * MainItem fields.
     */
    private String[] part_category_items;
    /**
     * When non-empty after the grid fills, SelfAd is started with it about 500 ms later.
     */
    public String part_intertiate_ads = "";
    /**
     * Captured in onCreate only when Wi-Fi is connected and the supplicant state is COMPLETED;
     * otherwise they stay "".
     */
    private String wifi_ssid = "";
    private String wifi_bssid = "";
    private String wifi_ssiddata = "";
    /**
     * Shown in MyInfoDialog when non-empty and reset to "" on dismiss, so each message shows once;
     * its third "[-]" part equal to "CLS" also allows the interstitial.
     */
    private String part_user_message = "";
    /**
     * Holds the contents of the last barcode scan that returned any.
     */
    private String result_code = "";

    /**
     * Usable grid size: 95% of the measured width and 98% of the measured height, set once after
     * the first layout. Each cell is width/3 by height/4; for a 1080×1600 grid that gives
     * 1026×1568 and cells of 342×392. Both stay 0 until that layout pass.
     */
    private int width = 0;
    private int height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Alias for the activity used by the inner classes and listeners.
        m_activity = Main.this;
        // One progress dialog shared by the whole screen; the tasks' onPostExecute methods and the
        // gift buttons dismiss it.
        pd = new TransparentProgressDialog(m_activity, "", true);

        if (getIntent().hasExtra("active_city")) {
            active_city = getIntent().getStringExtra("active_city");
        }

        // Fills the wifi_* fields once at creation; they are not refreshed on later Wi-Fi changes.
        if (checkWifiOnAndConnected()) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifi.getConnectionInfo();
            if (connection.getSupplicantState() == SupplicantState.COMPLETED) {
                wifi_ssid = connection.getSSID();
                wifi_bssid = connection.getBSSID();
                wifi_ssiddata = connection.getMacAddress();

            }
        }
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.z_main);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        videoView = (TextureVideoView) findViewById(R.id.videoview);
        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        // Points the video view at the raw "gka" resource and starts it, scaled with CENTER_CROP
        // to fill the view.
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.gka);
        videoView.setDataSource(afd);
        videoView.play();

        top_left = (LinearLayout) findViewById(R.id.top_leftt);
        // Opens the slide menu for a signed-in user, otherwise the login options screen.
        top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (APP.main_user != null) {
                    new MySlideMenuDialog(m_activity).show();
                } else {
                    Intent i1 = new Intent(m_activity, LoginOptions.class);
                    startActivity(i1);
                }
            }
        });

        img_left = (ImageView) findViewById(R.id.img_leftt);
        img_left.setImageResource(R.drawable.list1);

        lay_qr = (LinearLayout) findViewById(R.id.lay_qr);
        lay_qr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(m_activity, MyQrCode.class));
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        // Pull-to-refresh reruns the full Connection load; its onPostExecute calls finishRefresh
        // to stop the header animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(final RefreshLayout refresh_layout) {
                new Connection().execute("");
            }
        });


        list = (JazzyGridView) findViewById(R.id.list);
        // Three columns, matching the width/3 cell width set in getView.
        list.setNumColumns(3);
        // Dispatches on the item's prep code with exact contentEquals matches. Each known code
        // needs APP.main_user, otherwise LoginOptions opens; most codes open a screen with the
        // item title as the "title" extra, and an unknown code does nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, final int position, long arg3) {
                // Reads from whichever list results points to at tap time, which is the one the
                // adapter last drew.
                final MainItem item = results.get(position);

                if (item.getPrep().contentEquals("MODALTYPE1")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, AboutUs.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }
                } else if (item.getPrep().contentEquals("SEGEUEFOROURSERVICES")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, OurServices.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }

                } else if (item.getPrep().contentEquals("MODALTYPE4")) {
                    if (APP.main_user != null) {
                        // Opens a mail composer addressed to the contact e-mail that Connection
                        // stored from part9.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts(
                                        "mailto", UtilObjects.utilparams.getContact_email(), null));

                        m_activity.startActivity(emailIntent);
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("MODALTYPE3")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, Notifications.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("SEGUEFORGIFTSANDPROMOTIONS")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, GiftAndPromotions.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("MODALTYPE2")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, Treat.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("SEGUEFORBEAUTY")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, Beauty.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }



                } else if (item.getPrep().contentEquals("SEGUEFORSALOON")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, Launge.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("SEGUEFORSHOWCAMPAINGS")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, Campaigns.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }



                } else if (item.getPrep().contentEquals("MODALTYPE5")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, TabContact.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("SEGUEFORSHOWRESERVATIONS")) {
                    if (APP.main_user != null) {
                        // respart5 picks the reservation flow: the date picker for "1", otherwise
                        // the free-text note dialog.
                        if (respart5.contentEquals("1")) {
                            dateDialog();
                        } else {
                            gorusDialog();
                        }
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }


                } else if (item.getPrep().contentEquals("SEGUEFORCHECKIN")) {
                    if (APP.main_user != null) {
                        startActivity(new Intent(m_activity, CheckIn.class).putExtra("title", item.getTitle()));
                    } else {
                        Intent i1 = new Intent(m_activity, LoginOptions.class);
                        startActivity(i1);
                    }

                }
            }
        });


        // The listener removes itself first, so the size is captured once, after the grid's first
        // layout pass.
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = list.getMeasuredWidth();
                height = list.getMeasuredHeight();
                width = (int) (width * 0.95f);
                height = (int) (height * 0.98f);
            }
        });


        // The spinner is shown before the first load; Connection's onPostExecute dismisses it on
        // success and on failure.
        pd.show();
        new Connection().execute("");

        // Launched from a notification, the Notifications screen opens on top at once while the
        // grid is still loading behind it.
        if (getIntent().hasExtra("call_type")) {
            if (getIntent().getStringExtra("call_type").contentEquals("notification")) {
                startActivity(new Intent(m_activity, Notifications.class));
            }
        }
    }

    /**
     * Full-screen message that back and outside touches cannot close; only its button dismisses
     * it. It renders check_message[0] as HTML with JavaScript enabled, labels the button with
     * check_message[1] (so two parts are expected) and plays a beep.
     */
    public void checkDialog() {
        final Dialog d = new Dialog(Main.this, android.R.style.Theme_Black_NoTitleBar);
        d.setContentView(R.layout.dialog_ckeck);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        WebView wv = (WebView) d.findViewById(R.id.webView1);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadDataWithBaseURL("", check_message[0], "text/html", "UTF-8", "");
        MyTextView tv = (MyTextView) d.findViewById(R.id.button_positive);
        tv.setText(check_message[1]);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(),
                R.raw.beep);
        // The player releases itself when the beep ends, so no reference to it is kept.
        mPlayer.setOnCompletionListener(MediaPlayer::release);
        mPlayer.start();
        d.show();
    }

    /**
     * Same layout as checkDialog but cancelable; its button dismisses the dialog and then
     * continues into the reservation flow chosen by respart5.
     */
    public void paintingDialog() {
        final Dialog d = new Dialog(Main.this, android.R.style.Theme_Black_NoTitleBar);
        d.setContentView(R.layout.dialog_ckeck);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        WebView wv = (WebView) d.findViewById(R.id.webView1);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadDataWithBaseURL("", check_painting[0], "text/html", "UTF-8", "");
        MyTextView tv = (MyTextView) d.findViewById(R.id.button_positive);
        tv.setText(check_painting[1]);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                if (respart5.contentEquals("1")) {
                    dateDialog();
                } else {
                    gorusDialog();
                }
            }
        });
        MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(),
                R.raw.beep);
        mPlayer.setOnCompletionListener(MediaPlayer::release);
        mPlayer.start();
        d.show();
    }

    /**
     * Final step after a load: sets the bottom text, binds the grid, then either shows the pending
     * user message or schedules the interstitial. The storage permission request at the end leaves
     * all three outcomes empty, so the result changes nothing here.
     */
    private void fillCompoments() {

        tv_bottom.setText(bottom_text);
        fillMainItems();

        if (!part_user_message.contentEquals("")) {
            MyInfoDialog mid = new MyInfoDialog(m_activity, part_user_message);
            mid.setCustomDismiss(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The interstitial follows the message only when the message has a third "[-]"
                    // part equal to "CLS"; for "a[-]b[-]CLS" it is scheduled 500 ms after
                    // dismissal.
                    String[] parts = part_user_message.split("\\[-\\]");
                    if (parts.length > 2) {
                        if (parts[2].contentEquals("CLS")) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (!part_intertiate_ads.contentEquals("")) {
                                        startActivity(new Intent(m_activity, SelfAd.class).putExtra("onemli", part_intertiate_ads));
                                    }

                                }
                            }, 500);
                        }
                    }
                    part_user_message = "";
                }
            });
            mid.show();
        } else {
            // With no user message the interstitial check runs 500 ms after the grid is bound.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (!part_intertiate_ads.contentEquals("")) {
                        startActivity(new Intent(m_activity, SelfAd.class).putExtra("onemli", part_intertiate_ads));
                    }

                }
            }, 500);
        }


        askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {
            }
        });
    }

    /**
     * Lighter refresh used by Connection2: swaps in results_temp, rebinds and shows any pending
     * user message, but starts no interstitial and asks no permission.
     */
    private void fillCompoments2() {

        results = results_temp;
        fillMainItems();

        if (!part_user_message.contentEquals("")) {
            MyInfoDialog mid = new MyInfoDialog(m_activity, part_user_message);
            mid.setCustomDismiss(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    part_user_message = "";
                }
            });
            mid.show();
        }

    }

    /**
     * Creates and attaches the adapter only once, then notifies now and again after 500 ms. The
     * second notify rebinds cells after the layout listener may have set width and height, since
     * getView sizes each cell from them.
     */
    private void fillMainItems() {

        if (adapter == null) {
            adapter = new lazy();
            list.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);

    }

    /**
     * Scanner results come back under IntentIntegrator's own request code; codes 5 and 6 are used
     * directly by Connection for Survey and SelfAd.
     */
    int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
    int camera_type = 0;
    int REQUEST_CODE_FOR_PROFILE = 2;
    int REQUEST_CODE_FOR_SELECT_CITY = 3;
    int REQUEST_CODE_MY_PICK = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A RESULT_FIRST_USER from the scanner flips camera_type between 0 and 1 and starts a new
        // scan on that camera.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_FIRST_USER) {
            // Restart the scanner with the other camera
            camera_type = camera_type != 0 ? 0 : 1;
            IntentIntegrator integrator = new IntentIntegrator(m_activity);
            integrator.setCaptureActivity(ScannerActivity.class).setCameraId(camera_type).initiateScan();

        } else if (requestCode == REQUEST_CODE_FOR_PROFILE && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CODE_MY_PICK) {

            if (intent != null && intent.getComponent() != null
                    && !TextUtils.isEmpty(intent.getComponent().flattenToShortString())) {
                startActivity(intent);
            }
        } else if (requestCode == 5 || requestCode == 6) {
            // Survey and SelfAd were started instead of filling the grid
            fillCompoments();
        } else if (requestCode == REQUEST_CODE_FOR_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            String city_data = intent.getStringExtra("active_city");
            if (city_data != null) {
                active_city = city_data;
                pd.show();
                new Connection().execute("");

            }

        } else {
            // Any other result is offered to IntentIntegrator; only when it does not recognise the
            // request does the default handling run.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                if (result.getContents() != null) {
                    result_code = result.getContents();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }




    public void doSocialShare() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String text = getString(R.string.app_name) + "\n" + part_share;
        File sd = Environment.getExternalStorageDirectory();
        File dest = new File(sd.getAbsolutePath() + "/" + "temp" + "/");
        dest.mkdirs();
        File f = new File(dest, "sample_wallpaper.png");
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            final Uri screenshotUri = Uri.fromFile(f);
            List<Intent> shareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            List<ResolveInfo> allShareIntents = getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!allShareIntents.isEmpty()) {
                for (ResolveInfo ri : allShareIntents) {
                    // A copy of shareIntent (type, subject, text and image) for that app alone
                    Intent singleShareAction = new Intent(shareIntent);
                    singleShareAction.setPackage(ri.activityInfo.packageName.toLowerCase());
                    shareIntents.add(singleShareAction);
                }

                final Intent croppingIntent = new Intent();
                croppingIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
                croppingIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
                croppingIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Intent[0]));
                startActivityForResult(croppingIntent, REQUEST_CODE_MY_PICK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager over results_banner: each page is inflated from c_item_banner with image, title and
     * text, and a tap opens the announcement dialog for that banner. destroyItem casts the page to
     * LinearLayout, so the layout's root must be one.
     */
    private class pageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = new View(m_activity);
            view = inflater.inflate(R.layout.c_item_banner, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            SimpleDraweeView item_image = (SimpleDraweeView) view.findViewById(R.id.img);
            item_image.setImageURI(results_banner.get(position).getImage());
            title.setText(results_banner.get(position).getTitle());
            desc.setText(results_banner.get(position).getDesc());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyAnnouncementDialog(m_activity, results_banner.get(position));
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {

            return results_banner.size();
        }

    }

    /**
     * Grid adapter that reads results directly, so assigning a new list to results and notifying
     * is enough to redraw the grid.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public MainItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell through its ViewHolder tag and reapplies the width/3 by height/4
         * size on every bind, so sizes measured after the first bind take effect on the next
         * notify.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            MainItem item = results.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.c_item_main, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.badge = (MyTextView) convertView.findViewById(R.id.badge);
                holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img_main);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 3, height / 4));

            holder.title.setText(item.getTitle());
            holder.img.setImageURI(Uri.parse(item.getImage()));

            // The badge shows only for a positive integer: "3" shows "3", while "0", "-2", "" or
            // non-numeric text leave prep at 0 and hide it.
            int prep = 0;
            try {
                prep = Integer.parseInt(item.getBadge());
            } catch (Exception e) {

            }
            if (prep > 0) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(item.getBadge());
            } else {
                holder.badge.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView title;
            MyTextView badge;
            SimpleDraweeView img;
        }
    }

    private void startVideo() {

    }

    /**
     * Non-cancelable dialog whose title, text and two button labels come from respart2[0..3];
     * either button dismisses the spinner and the dialog and then fills the screen, so both lead
     * to the same next step.
     */
    private void gift() {
        final Dialog d = new Dialog(Main.this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_gift_menu);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);

        TextView title = (TextView) d.findViewById(R.id.gift_title);
        TextView desc = (TextView) d.findViewById(R.id.gift_desc);
        TextView btn1 = (TextView) d.findViewById(R.id.gift_btn1);
        btn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pd != null) {
                    pd.dismiss();
                }
                d.dismiss();
                fillCompoments();
            }
        });

        TextView btn2 = (TextView) d.findViewById(R.id.gift_btn2);
        btn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                d.dismiss();
                pd.dismiss();
                fillCompoments();
            }
        });
        title.setText(respart2[0]);
        desc.setText(respart2[1]);
        btn1.setText(respart2[2]);
        btn2.setText(respart2[3]);
        d.show();
    }

    /**
     * Reservation date picker starting on today. The key listener returns true for every key, so
     * all keys are consumed and back only dismisses. A valid date opens RandevuAlBolum with the
     * date as yyyy-MM-dd.
     */
    private void dateDialog() {

        final Dialog d = new Dialog(Main.this, android.R.style.Theme_Black_NoTitleBar);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.single_layout3);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    d.dismiss();
                }
                return true;
            }
        });

        LinearLayout close = (LinearLayout) d.findViewById(R.id.top_left);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        MyTextView baslik = (MyTextView) d.findViewById(R.id.tv_baslik);
        baslik.setText("RANDEVU TARİHİ");
        MyTextView desc = (MyTextView) d.findViewById(R.id.tv_desc);

        desc.setText(
                "Lütfen randevu almak istediğiniz tarihi seçip DEVAM ET butonuna dokunarak, sonraki adıma geçiniz...");
        final DatePicker datePicker1 = (DatePicker) d.findViewById(R.id.datePicker1);
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        datePicker1.init(year, month, day, null);

        MyTextView send = (MyTextView) d.findViewById(R.id.tv_send);

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                select_year = datePicker1.getYear();
                select_month = datePicker1.getMonth();
                select_day = datePicker1.getDayOfMonth();


                // Only the date fields are set; the time of day stays the current one, and
                // DAY_OF_WEEK is recomputed from the new date.
                Calendar selected = Calendar.getInstance();
                selected.set(select_year, select_month, select_day);


                // Sundays may be closed for appointments
                if (selected.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && sunday_control.contentEquals("1")) {
                    final MyDialogCenter dialog = new MyDialogCenter(m_activity, R.drawable.warning_icon, "Uyarı!", sunday_control_messages, "Tamam", true);
                    dialog.setNegativeClicl(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {

                    // Both strings are built without zero padding. The parse accepts single-digit
                    // fields because "-" separates them, and formatter.format pads them again, so
                    // day 5 of month index 2 becomes "-3-5" and then "-03-05".
                    String currentTime = year + "-" + (month + 1) + "-" + day;
                    String mustBeTime = select_year + "-" + (select_month + 1) + "-" + select_day;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date currentTimeDate = new Date();
                    Date mustBeTimeDate = new Date();

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {

                        currentTimeDate = sdf.parse(currentTime);
                        mustBeTimeDate = sdf.parse(mustBeTime);
                        String date = formatter.format(mustBeTimeDate);

                        // Both dates are parsed at midnight, so today passes (compareTo gives 0).
                        // A past date does nothing, with no message.
                        if (currentTimeDate.compareTo(mustBeTimeDate) <= 0) {
                            Intent next_step_intent = new Intent(Main.this, RandevuAlBolum.class);
                            next_step_intent.putExtra("baslik", "KUAFÖR SEÇİMİ");
                            next_step_intent.putExtra("date", date);
                            startActivity(next_step_intent);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        d.show();

    }

    /**
     * Note dialog: the close button clears message, and send needs text that is non-blank after
     * trimming. The text is then stored untrimmed and posted by Connection8 with the spinner
     * shown. The user's avatar shows only when a non-empty image URI exists.
     */
    private void gorusDialog() {

        gorusDialog = new Dialog(Main.this, android.R.style.Theme_Black_NoTitleBar);
        gorusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gorusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gorusDialog.setContentView(R.layout.dialog_note);
        gorusDialog.setCancelable(true);
        gorusDialog.setCanceledOnTouchOutside(true);
        LinearLayout close = (LinearLayout) gorusDialog.findViewById(R.id.ll_close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                message = "";
                gorusDialog.dismiss();
            }
        });

        LinearLayout send = (LinearLayout) gorusDialog.findViewById(R.id.ll_send);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (et_message.getText().toString().trim().length() > 0) {
                    message = et_message.getText().toString();
                    pd.show();
                    new Connection8().execute("");
                } else {
                    final MyDialogCenter dialog2 = new MyDialogCenter(m_activity, R.drawable.warning_icon, "Not",
                            "Lütfen iletmek istediğiniz mesajı yazınız...", "Tamam", true);
                    dialog2.setNegativeClicl(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    dialog2.show();
                }
            }
        });

        if (APP.main_user != null && APP.main_user.image != null) {
            if (!APP.main_user.image.contentEquals("")) {
                SimpleDraweeView user_img = (SimpleDraweeView) gorusDialog.findViewById(R.id.user_img);
                user_img.setImageURI(Uri.parse(APP.main_user.image));
            }
        }

        // et_message is bound before show and read only on a click, so the send handler always
        // sees this dialog's field.
        et_message = (ActionEditText) gorusDialog.findViewById(R.id.et_message);
        et_message.setHint(note_dialog_hint);

        gorusDialog.show();
    }

    /**
     * Posts the user id ("0" when signed out), the note text and "A", each Base64-encoded, to
     * send_note.php and maps the reply to "true", "error", "hata" or "false".
     */
    private class Connection8 extends AsyncTask<String, Void, String> {

        private ArrayList<Pair> getPairs() {
            ArrayList<Pair> items = new ArrayList<Pair>();
            items.add(new Pair("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            items.add(new Pair("param2", APP.base64Encode(message)));
            items.add(new Pair("param3", APP.base64Encode("A")));
            return items;
        }

        @Override
        protected String doInBackground(String... str) {
            ArrayList<Pair> pairs = getPairs();
            String result = APP.post1(pairs, APP.path + "/send_note.php");
            if (result != null) {
                if (!result.contentEquals("fail")) {
                    try {
                        try {
                            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db
                                    .parse(new ByteArrayInputStream(result.getBytes()));
                            NodeList nodeList = doc.getElementsByTagName("row");
                            // APP.getElement is given the whole document rather than the row, so
                            // each pass reads the same values. If no row was read, notePart1 is
                            // still null and the exception thrown by contentEquals is caught,
                            // giving "false".
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                notePart1 = (APP.base64Decode(APP.getElement(doc, "part1")));
                                notePart2 = (APP.base64Decode(APP.getElement(doc, "part2")));
                            }

                            if (notePart1.contentEquals("OK")) {
                                return "true";
                            } else if (notePart1.contentEquals("FAIL")) {
                                return "error";
                            } else {
                                return "hata";
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            return "false";
                        }
                    } catch (Exception e) {
                    }
                }

            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {

            if (pd != null) {
                pd.dismiss();
            }

            // "true" shows a success dialog whose button closes both it and the note dialog;
            // "error" shows the server's notePart2; "hata" and "false" both fall to the generic
            // connection error.
            if (result.contentEquals("true")) {

                final MyDialogCenter dialog = new MyDialogCenter(m_activity, R.drawable.success_icon, "Notunuz İletildi!", notePart2,
                        "Tamam", true);
                dialog.setNegativeClicl(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gorusDialog.dismiss();
                    }
                });
                dialog.show();

            } else if (result.contentEquals("error")) {

                APP.show_status(m_activity, 2, notePart2);

            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Posts the user id, APP.version and "A" to get_address_details.php on each resume. The
     * request counts as a success only when the first address part is non-empty; any other outcome
     * shows the generic error.
     */
    private class Connection4 extends AsyncTask<String, Void, String> {

        private ArrayList<Pair> getPairs() {
            ArrayList<Pair> items = new ArrayList<Pair>();
            items.add(new Pair("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            items.add(new Pair("param2", APP.base64Encode(APP.version)));
            items.add(new Pair("param3", APP.base64Encode("A")));
            return items;
        }

        @Override
        protected String doInBackground(String... str) {
            ArrayList<Pair> pairs = getPairs();
            String result = APP.post1(pairs, APP.path + "/get_address_details.php");
            if (result != null) {
                if (!result.contentEquals("fail")) {
                    try {
                        try {
                            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db
                                    .parse(new ByteArrayInputStream(result.getBytes()));
                            NodeList nodeList = doc.getElementsByTagName("row");
                            for (int i = 0; i < nodeList.getLength(); i++) {

                                addressPart1 = APP.getElement(doc, "part1").split("\\[#\\]");
                                addressPart2 = APP.getElement(doc, "part2").split("\\[#\\]");
                            }

                            if (!addressPart1[0].contentEquals("")) {
                                return "true";
                            } else {
                                return "false";
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            return "false";
                        }
                    } catch (Exception e) {
                    }
                }

            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {

            if (pd != null) {
                pd.dismiss();
            }

            if (!result.contentEquals("true")) {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }


        }
    }

    /**
     * Sends the same init_scr.php request as Connection but rebuilds only the category list, into
     * results_temp. On success it hands over to fillCompoments2; a failure shows nothing and does
     * not touch the spinner.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        private ArrayList<Pair> getPairs() {
            ArrayList<Pair> items = new ArrayList<Pair>();
            items.add(new Pair("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            items.add(new Pair("param2", APP.base64Encode(APP.device_id)));
            items.add(new Pair("param3", APP.base64Encode(APP.android_id)));
            items.add(new Pair("param4", APP.base64Encode(APP.android_id)));
            items.add(new Pair("param6", APP.base64Encode("A")));
            return items;
        }

        @Override
        protected String doInBackground(String... str) {
            results_temp = new ArrayList<MainItem>();
            ArrayList<Pair> pairs = getPairs();
            String result = APP.post1(pairs, APP.path + "/init_scr.php");
            if (result != null) {
                if (!result.contentEquals("fail")) {
                    try {
                        try {
                            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db
                                    .parse(new ByteArrayInputStream(result.getBytes()));
                            NodeList nodeList = doc.getElementsByTagName("row");
                            for (int i = 0; i < nodeList.getLength(); i++) {

                                part_category_items = APP.base64Decode(APP.getElement(doc, "part11")).split("\\[##\\]");
                            }

                            if (!part_category_items[0].contentEquals("")) {

                                for (int i = 0; i < part_category_items.length; i++) {
                                    String itm = part_category_items[i];
                                    // Each record splits on "[#]" into up to five MainItem fields,
                                    // and missing trailing fields become "": "a[#]b" gives ("a",
                                    // "b", "", "", "").
                                    String[] store_data = itm.split("\\[#\\]");
                                    MainItem category_item = new MainItem(store_data.length > 0 ? store_data[0] : "",
                                            store_data.length > 1 ? store_data[1] : "",
                                            store_data.length > 2 ? store_data[2] : "",
                                            store_data.length > 3 ? store_data[3] : "",
                                            store_data.length > 4 ? store_data[4] : "");

                                    results_temp.add(category_item);
                                }

                                return "true";
                            } else {
                                return "false";
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            return "false";
                        }
                    } catch (Exception e) {
                    }
                }

            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.contentEquals("true")) {
                fillCompoments2();

            }
        }
    }

    /**
     * Main screen load: posts the user and device ids to init_scr.php, decodes every screen
     * setting into the activity's fields and builds the category list. onPostExecute then chooses
     * what opens next.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        // Filled off the UI thread; the grid's list is swapped for it in onPostExecute
        private final ArrayList<MainItem> loaded = new ArrayList<MainItem>();

        private ArrayList<Pair> getPairs() {
            ArrayList<Pair> items = new ArrayList<Pair>();
            items.add(new Pair("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            items.add(new Pair("param2", APP.base64Encode(APP.device_id)));
            items.add(new Pair("param3", APP.base64Encode(APP.android_id)));
            items.add(new Pair("param4", APP.base64Encode(APP.android_id)));
            items.add(new Pair("param6", APP.base64Encode("A")));
            return items;
        }

        @Override
        protected String doInBackground(String... str) {
            results_banner = new ArrayList<BannerItem>();
            ArrayList<Pair> pairs = getPairs();
            String result = APP.post1(pairs, APP.path + "/init_scr.php");
            if (result != null) {
                if (!result.contentEquals("fail")) {
                    try {
                        try {
                            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db
                                    .parse(new ByteArrayInputStream(result.getBytes()));
                            NodeList nodeList = doc.getElementsByTagName("row");
                            // Every field is Base64-decoded before splitting; the separators are
                            // "[-]" for dialog texts, "[##]" between categories and "[#]" inside
                            // records and the ad list.
                            for (int i = 0; i < nodeList.getLength(); i++) {

                                check_painting = APP.base64Decode(APP.getElement(doc, "part19")).split("\\[-\\]");
                                check_message = APP.base64Decode(APP.getElement(doc, "part16")).split("\\[-\\]");
                                bottom_text = APP.base64Decode(APP.getElement(doc, "part14"));
                                part_category_items = APP.base64Decode(APP.getElement(doc, "part11")).split("\\[##\\]");
                                respart5 = APP.base64Decode(APP.getElement(doc, "part5"));
                                sunday_control = APP.base64Decode(APP.getElement(doc, "part17"));
                                sunday_control_messages = APP.base64Decode(APP.getElement(doc, "part18"));
                                note_dialog_hint = APP.base64Decode(APP.getElement(doc, "part21"));
                                respart2 = APP.base64Decode(APP.getElement(doc, "part2")).split("\\[-\\]");
                                respart8 = (APP.base64Decode(APP.getElement(doc, "part8")).split("\\[#\\]"));
                                respart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                                info_mail = APP.base64Decode(APP.getElement(doc, "part9"));

                            }

                            // Success needs a non-empty first category: an empty part11 decodes to
                            // "" and splits to [""], so the load reports "false" and the generic
                            // error shows.
                            if (!part_category_items[0].contentEquals("")) {

                                if (!part_category_items[0].contentEquals("")) {
                                    for (int i = 0; i < part_category_items.length; i++) {
                                        String itm = part_category_items[i];
                                        String[] store_data = itm.split("\\[#\\]");
                                        MainItem category_item = new MainItem(store_data.length > 0 ? store_data[0] : "",
                                                store_data.length > 1 ? store_data[1] : "",
                                                store_data.length > 2 ? store_data[2] : "",
                                                store_data.length > 3 ? store_data[3] : "",
                                                store_data.length > 4 ? store_data[4] : "");

                                        loaded.add(category_item);
                                    }
                                }

                                return "true";
                            } else {
                                return "false";
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            return "false";
                        }
                    } catch (Exception e) {
                    }
                }

            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {

            if (pd != null) {
                pd.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }

            // On success the grid list is swapped first; on the first load the adapter does not
            // exist yet and is created later by fillCompoments.
            if (result.contentEquals("true")) {
                results = loaded;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                UtilObjects.utilparams.setContact_email(info_mail);

                // Follow-up by priority: SelfAd when respart8[0] is set (code 6), otherwise Survey
                // when respart3 is set (code 5), otherwise the gift dialog when respart2[0] is
                // set, otherwise fillCompoments directly. The first two reach fillCompoments again
                // through onActivityResult.
                if (respart8[0].contentEquals("")) {
                    if (respart3.contentEquals("")) {
                        if (respart2[0].contentEquals("")) {
                            pd.dismiss();
                            fillCompoments();
                        } else {
                            gift();
                        }
                    } else {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        Intent intent = new Intent(Main.this, Survey.class);
                        intent.putExtra("link", respart3);
                        startActivityForResult(intent, 5);
                    }
                } else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Intent intent = new Intent(Main.this, SelfAd.class);
                    intent.putExtra("onemli", respart8);
                    startActivityForResult(intent, 6);
                }

                // 500 ms later each server dialog whose HTML is non-empty is shown; both can
                // appear, with checkDialog on top because it is shown second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!check_painting[0].contentEquals("")) {
                            paintingDialog();
                        }
                        if (!check_message[0].contentEquals("")) {
                            checkDialog();
                        }
                    }
                }, 500);

            } else {
                // A failed load leaves the grid as it was and shows only the generic connection
                // error.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }
}
