/*
 * Tests Main's menu grid and each screen or outside intent its items and controls lead to. A test
 * sets backend values with SalonBackend.set, logs in, and opens Main. It then taps a menu item or
 * control and checks the activity that follows, the intent sent out, or what SalonBackend
 * recorded. The helpers read the UI through adapters and shadows: cells counts grid cells, rows
 * renders list rows, html waits for a WebView's loaded data, status reads the status dialog, and
 * count counts recorded requests per endpoint. Several tests use 12 cells as the sign the menu was
 * filled and 0 as the sign Main is still waiting.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import backend.SalonBackend;
import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.app.SelfAd;
import tr.brirovex.gaziantep.ekipsackolik.app.main.AboutUs;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Campaigns;
import tr.brirovex.gaziantep.ekipsackolik.app.main.CheckIn;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Launge;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.ekipsackolik.app.main.MyQrCode;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Notifications;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Survey;
import tr.brirovex.gaziantep.ekipsackolik.app.main.TabContact;
import tr.brirovex.gaziantep.ekipsackolik.app.main.services.OurServices;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;

/** Main's menu and the screens its items and controls open. */
public class MainMenuTest extends AppTestBase {

    /**
     * Returns 0 while the grid has no adapter, so "not filled yet" and "filled with nothing" read
     * the same.
     */
    private static int cells(Main m) {
        ListAdapter a = grid(m).getAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** The texts of each row as the list's adapter draws them. */
    private static List<String> rows(AdapterView<?> list) {
        // Each row is built fresh with a null convertView, so it reflects what the adapter binds
        // rather than which rows the list has laid out.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static String html(Activity a, int id) {
        WebView w = a.findViewById(id);
        // Content passed through loadDataWithBaseURL can arrive after a background load; the
        // assert that follows turns a timeout into "nothing loaded".
        waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        assertNotNull("nothing loaded", shadowOf(w).getLastLoadDataWithBaseURL());
        return shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /** The title and message of the status dialog showing now. */
    private static String status() {
        // The dialog is found by its message view; title and message are joined with " | ", the
        // format the tests' expected strings use.
        Dialog d = dialogWith(R.id.v_message);
        return ((TextView) d.findViewById(R.id.v_title)).getText() + " | " + ((TextView) d.findViewById(R.id.v_message)).getText();
    }

    private static long count(String endpoint) {
        // Counts every matching request since the backend started, so tests compare the count
        // before and after an action rather than its absolute value.
        return SalonBackend.requests().stream().filter(r -> endpoint.equals(r.get("endpoint"))).count();
    }

    @Test
    public void mainShowsTheBackendsMenuWithBadgesBottomTextAndContactMail() {
        SalonBackend.set("bottom_text", "Her gün 09:00 - 21:00 açığız.");
        SalonBackend.set("contact_mail", "yaz@salon.example");
        login();
        Main m = openMain();
        // In a cell that has a badge, the count comes first, as in "2 | BİLDİRİMLER"; cells 0, 3,
        // 6 and 11 are checked out of the 12.
        List<String> cells = rows(grid(m));
        assertEquals("HAKKIMIZDA", cells.get(0));
        // the notifications badge counts the backend's two notifications; the gifts badge the user's one active gift
        assertEquals("2 | BİLDİRİMLER", cells.get(3));
        assertEquals("1 | HEDİYE VE PUANLAR", cells.get(6));
        assertEquals("CHECK-IN", cells.get(11));
        assertEquals("Her gün 09:00 - 21:00 açığız.", ((TextView) m.findViewById(R.id.tv_bottom)).getText().toString());
        // The contact mail ends up in UtilObjects.utilparams; the mail item in
        // writeToUsOpensAMailToTheContactMail sends to this address.
        assertEquals("yaz@salon.example", UtilObjects.utilparams.getContact_email());
    }

    @Test
    public void giftAndCheckMessagesShowTheirDialogsAndTheGiftButtonFillsTheMenu() {
        // Four "[-]"-separated fields, title, message and two button labels, appear in that order
        // in the gift dialog.
        SalonBackend.set("gift_text", "Hoş geldin hediyesi[-]İlk ziyaretinize fön bizden.[-]Harika[-]Daha sonra");
        // The html part before "[-]" goes into webView1 and the label after it onto
        // button_positive.
        SalonBackend.set("check_message", "<p>Yarın salonumuz kapalıdır.</p>[-]Anladım");
        login();
        Main m = start(Main.class);
        Dialog gift = dialogWith(R.id.gift_title), check = dialogWith(R.id.button_positive);
        assertEquals("Hoş geldin hediyesi | İlk ziyaretinize fön bizden. | Harika | Daha sonra",
                texts(gift.getWindow().getDecorView()));
        assertEquals("Anladım", ((TextView) check.findViewById(R.id.button_positive)).getText().toString());
        assertEquals("<p>Yarın salonumuz kapalıdır.</p>",
                shadowOf((WebView) check.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data);
        // The menu stays empty while the gift dialog is open; tapping gift_btn1 closes the dialog
        // and fills the 12 cells.
        assertEquals("the menu waits for the gift dialog", 0, cells(m));
        assertTrue(gift.findViewById(R.id.gift_btn1).performClick());
        assertTrue(waitFor(() -> cells(m) == 12));
        assertFalse(gift.isShowing());
    }

    @Test
    public void surveyLoadsItsLinkAndClosingItFillsTheMenu() {
        String link = "http://www.app-backend.example/SCKLK/anket.php?id=7";
        SalonBackend.set("survey_link", link);
        login();
        Main m = start(Main.class);
        ShadowActivity sm = shadowOf(m);
        // With a survey link set, Main starts Survey for a result with request code 5 before it
        // fills the menu.
        assertTrue(waitFor(() -> sm.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult req = sm.getNextStartedActivityForResult();
        assertEquals(Survey.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(5, req.requestCode);
        assertEquals(0, cells(m));

        // Survey loads the link as a URL through loadUrl, not as data.
        Survey s = start(Survey.class, req.intent);
        assertEquals(link, shadowOf((WebView) s.findViewById(R.id.webView)).getLastLoadedUrl());
        click(s, R.id.top_left);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The two activities are built separately, so Survey's result is handed to Main by hand,
        // paired with the request's intent.
        sm.receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue("menu empty after the survey", waitFor(() -> cells(m) == 12));
    }

    @Test
    public void selfAdOpensItsLinkAndClosingItFillsTheMenu() {
        String image = "http://www.app-backend.example/SCKLK/img/ad.png", link = "http://kampanya.example/bahar";
        // The self ad value is the image URL and the click-through link joined by "[#]"; Main
        // starts SelfAd with request code 6.
        SalonBackend.set("self_ad", image + "[#]" + link);
        login();
        Main m = start(Main.class);
        ShadowActivity sm = shadowOf(m);
        assertTrue(waitFor(() -> sm.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult req = sm.getNextStartedActivityForResult();
        assertEquals(SelfAd.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(6, req.requestCode);
        assertEquals(0, cells(m));

        SelfAd ad = start(SelfAd.class, req.intent);
        click(ad, R.id.img);
        // Tapping the image sends an ACTION_VIEW intent for the link, which is outside the app,
        // hence next(null).
        Intent view = next(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        click(ad, R.id.close);
        assertTrue(ad.isFinishing());
        // Closing the ad returns no data, so the result is delivered with a null intent.
        sm.receiveResult(req.intent, shadowOf(ad).getResultCode(), null);
        assertTrue("menu empty after the self ad", waitFor(() -> cells(m) == 12));
    }

    @Test
    public void pullToRefreshAsksInitScrAgain() throws Exception {
        login();
        Main m = openMain();
        long before = count("init_scr");
        SwipeRefreshLayout pull = m.findViewById(R.id.refreshLayout);
        // The listener is read from SwipeRefreshLayout's private mListener, because a swipe
        // gesture can't be performed here. setRefreshing(true) first puts the layout where a real
        // pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Kept to check by identity that the grid's item is not replaced while the reply is
        // parsed.
        Object shown = grid(m).getAdapter().getItem(0);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        // while the reply is read off the UI thread, the grid keeps the list it shows
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Busy-waits up to 10 s until the request is recorded and no AsyncTask pool thread is
        // running.
        long end = System.currentTimeMillis() + 10_000;
        while (!(count("init_scr") == before + 1 && pool.getActiveCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertSame("the grid's list changed off the UI thread", shown, grid(m).getAdapter().getItem(0));
        // Afterwards the refresh completes: exactly one extra init_scr, the spinner stopped and
        // the grid back at 12 cells.
        assertTrue(waitFor(() -> count("init_scr") == before + 1 && !pull.isRefreshing()));
        assertEquals(12, cells(m));
    }

    @Test
    public void aMenuTapWithoutAUserOpensTheLoginOptions() {
        // With no user, the same item that opens AboutUs after login leads to LoginOptions.
        APP.main_user = null;
        Main m = openMain();
        tapMenu(m, "MODALTYPE1");
        next(LoginOptions.class);
    }

    @Test
    public void qrButtonShowsTheUsersCodeAsAnImage() {
        USER u = login();
        Main m = start(Main.class);
        click(m, R.id.lay_qr);
        MyQrCode q = follow(MyQrCode.class);
        // login returns the signed-in USER, whose code is printed under the QR image.
        assertEquals(u.code, ((TextView) q.findViewById(R.id.tv_code)).getText().toString());
        ImageView img = q.findViewById(R.id.img_qr);
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
    }

    @Test
    public void aboutUsShowsItsPageAndTheVersion() {
        login();
        Main m = openMain();
        tapMenu(m, "MODALTYPE1");
        AboutUs a = follow(AboutUs.class);
        assertTrue(html(a, R.id.webView1).contains("2005 yılından beri saç tasarımı"));
        assertTrue(texts(a).contains("HAKKIMIZDA"));
        assertEquals("v" + APP.version, ((TextView) a.findViewById(R.id.version_no)).getText().toString());

        // Share: the picker hands back the chosen app's intent, which is then started
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
        click(a, R.id.share);
        Intent pick = next(null);
        // Sharing goes through ACTION_PICK_ACTIVITY, whose chosen intent comes back as a result,
        // rather than a chooser.
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        // the picker's own entries: one intent per app, each carrying the image and the text
        Parcelable[] initial = pick.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertNotNull("initial intents not parcelable", initial);
        // The only registered app gives the only initial intent, aimed at its package.
        Intent chatShare = (Intent) initial[0];
        assertEquals("com.example.chat", chatShare.getPackage());
        assertEquals("image/*", chatShare.getType());
        assertNotNull(chatShare.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(chatShare.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + APP.package_name));
        // Acts as the picker: the EXTRA_INTENT template is copied and given the chosen app's
        // class. AboutUs then starts it once the result arrives.
        Intent chosen = new Intent((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).setClassName("com.example.chat", "com.example.chat.Share");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("com.example.chat.Share", next(null).getComponent().getClassName());

        // a page without an image: split leaves three fields
        SalonBackend.set("about_image", "");
        // Started directly with the "title" extra, which AboutUs expects when opened from the
        // menu.
        AboutUs noImage = start(AboutUs.class, new Intent(app, AboutUs.class).putExtra("title", "HAKKIMIZDA"));
        assertTrue(html(noImage, R.id.webView1).contains("2005 yılından beri saç tasarımı"));
    }

    @Test
    public void ourServicesShowsItsPage() {
        login();
        Main m = openMain();
        // The item key is spelled SEGEUEFOROURSERVICES, unlike the other SEGUE keys.
        tapMenu(m, "SEGEUEFOROURSERVICES");
        OurServices s = follow(OurServices.class);
        assertTrue(html(s, R.id.webView).contains("<li>Manikür ve pedikür</li>"));
        assertTrue(texts(s).contains("HİZMETLERİMİZ"));
    }

    @Test
    public void writeToUsOpensAMailToTheContactMail() {
        SalonBackend.set("contact_mail", "yaz@salon.example");
        login();
        Main m = openMain();
        tapMenu(m, "MODALTYPE4");
        // MODALTYPE4 sends ACTION_SENDTO with a mailto URI whose scheme-specific part is the
        // contact mail set above.
        Intent mail = next(null);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("yaz@salon.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void notificationsListTheBackendsNotificationsFromTheMenuAndWhenMainIsOpenedFromANotification() {
        login();
        Main m = openMain();
        tapMenu(m, "MODALTYPE3");
        Notifications n = follow(Notifications.class);
        ListView list = n.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        // startsWith: a row carries more text after its title and message.
        assertTrue(rows.get(0), rows.get(0).startsWith("Yeni Hizmet | Cilt bakımı hizmetimiz başladı."));
        assertTrue(rows.get(1), rows.get(1).startsWith("Bayram Tatili"));

        // Opened with call_type "notification", Main goes straight on to Notifications.
        start(Main.class, new Intent(app, Main.class).putExtra("call_type", "notification"));
        next(Notifications.class);
    }

    @Test
    public void salonShowsItsPage() {
        login();
        Main m = openMain();
        tapMenu(m, "SEGUEFORSALOON");
        Launge l = follow(Launge.class);
        assertTrue(html(l, R.id.webView).contains("8 koltuklu çalışma alanımızla"));
        assertTrue(texts(l).contains("SALONUMUZ"));
    }

    @Test
    public void campaignsListTheBackendsCampaignsAndATapShowsOne() {
        login();
        Main m = openMain();
        tapMenu(m, "SEGUEFORSHOWCAMPAINGS");
        Campaigns c = follow(Campaigns.class);
        ListView list = c.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Bahar İndirimi | Tüm boya işlemlerinde %20 indirim.", rows.get(0));
        // Tapping row 1 shows that campaign's title and message in a dialog, not a new screen.
        clickRow(list, 1);
        Dialog d = dialog();
        assertEquals("Arkadaşını Getir", ((TextView) d.findViewById(R.id.v_title)).getText().toString());
        assertEquals("Arkadaşınızla gelin, ikinize de fön bizden.",
                ((TextView) d.findViewById(R.id.v_message)).getText().toString());
    }

    @Test
    public void contactShowsTheSalonsDetailsAndThePhoneDials() {
        login();
        Main m = openMain();
        tapMenu(m, "MODALTYPE5");
        TabContact t = follow(TabContact.class);
        TextView phone = t.findViewById(R.id.tv_phone);
        // The details arrive from the backend after the screen opens, so the phone field is polled
        // until filled.
        assertTrue(waitFor(() -> phone.getText().length() > 0));
        String shown = texts(t);
        for (String s : new String[]{"Güzellik ve Kuaför Salonu", "Örnek Mahallesi, Deneme Caddesi No:1, Şehitkamil / Gaziantep",
                "0(342) 000 00 00", "info@app-backend.example"}) {
            assertTrue(shown, shown.contains(s));
        }
        click(t, R.id.lay_phone);
        Intent dial = next(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the phone exactly as shown, parentheses and spaces included.
        assertEquals("tel:0(342) 000 00 00", dial.getDataString());
    }

    @Test
    public void checkInIsTakenOnceADayAndTheSecondIsWarned() {
        login();
        Main m = openMain();
        tapMenu(m, "SEGUEFORCHECKIN");
        CheckIn c = follow(CheckIn.class);
        click(c, R.id.lay_check_in);
        // The check-in is recorded once, under the signed-in user's id.
        assertTrue(waitFor(() -> SalonBackend.checkIns().size() == 1));
        assertEquals("Başarılı | Check-in işleminiz alındı. Salonumuza hoş geldiniz!", status());
        Map<String, String> in = SalonBackend.checkIns().get(0);
        assertEquals(APP.main_user.id, in.get("user"));
        // v_button closes the success dialog before the second tap.
        assertTrue(dialog().findViewById(R.id.v_button).performClick());

        click(c, R.id.lay_check_in);
        // Read right after the click, with no wait; the backend still holds one check-in.
        assertEquals("Uyarı | Bugün zaten check-in yaptınız.", status());
        assertEquals(1, SalonBackend.checkIns().size());
    }
}
