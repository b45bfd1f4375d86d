/*
 * Covers the points and gifts screens, the treat ordering screens and the handling of push
 * messages, all against SalonBackend. Scanning runs without a camera: scan hands a result intent
 * straight to the screen that started ScannerActivity, and closeMessage reads and dismisses the
 * message dialog that follows. Points and treat orders are then checked in SalonBackend's own
 * records, not only on screen. The push tests build MyFirebaseMessagingService, feed it a
 * RemoteMessage whose message entry is a JSON object, and inspect notification 101 together with
 * the intent it would open.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.SalonBackend;
import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.app.SplashScreen;
import tr.brirovex.gaziantep.ekipsackolik.app.main.ScannerActivity;
import tr.brirovex.gaziantep.ekipsackolik.app.main.gift.GiftAndPromotions;
import tr.brirovex.gaziantep.ekipsackolik.app.main.gift.GiftAndPromotionsDetail;
import tr.brirovex.gaziantep.ekipsackolik.app.main.treat.Treat;
import tr.brirovex.gaziantep.ekipsackolik.app.main.treat.Treat2;

/** Gifts and points, the gift list, treats and push messages. */
public class GiftTreatPushTest extends AppTestBase {

    @Test
    public void giftsMenuShowsThePointsAndAScannedCodeAddsItsPoints() {
        login();
        tapMenu(openMain(), "SEGUEFORGIFTSANDPROMOTIONS");
        GiftAndPromotions g = follow(GiftAndPromotions.class);
        // The seeded user holds 40 points with 60 to go; the wait is needed because both figures
        // arrive after background loading.
        assertTrue(texts(g), waitFor(() -> texts(g).contains("40 | Bir sonraki hediyenize 60 puan kaldı")));

        click(g, R.id.lay_qr_row);
        // The QR row starts ScannerActivity for a result; next captures that intent so that scan
        // can answer it as the scanner would.
        scan(g, next(ScannerActivity.class), "SALON-PUAN-10");
        String shown = closeMessage();
        assertTrue(shown, shown.contains("Başarılı") && shown.contains("Hesabınıza 10 puan eklendi"));
        // 40 held plus 10 from the code gives 50 in SalonBackend's points table.
        assertEquals(50, points());
    }

    @Test
    public void scanRefusesARepeatedCodeOpensAVideoCodeAndRestartsOnCameraSwitch() {
        login();
        GiftAndPromotions g = start(GiftAndPromotions.class);
        assertTrue(waitFor(() -> texts(g).contains("puan kaldı")));
        click(g, R.id.lay_qr_row);
        Intent scanner = next(ScannerActivity.class);

        scan(g, scanner, "SALON-PUAN-25");
        assertTrue(closeMessage().contains("25 puan eklendi"));
        // The same code a second time is refused, so the total stays at 40 + 25 = 65.
        scan(g, scanner, "SALON-PUAN-25");
        String refused = closeMessage();
        assertTrue(refused, refused.contains("Hata | Bu QR kodu daha önce okuttunuz."));
        assertEquals("points added once", 65, points());

        scan(g, scanner, "SALON-VIDEO-01");
        // A video code adds no points and instead starts MyVideoDialog as an activity, with the
        // video address in its url extra.
        Intent video = next(MyVideoDialog.class);
        assertEquals("http://www.app-backend.example/SCKLK/media/tanitim.mp4", video.getStringExtra("url"));

        ScannerActivity s = start(ScannerActivity.class, scanner);
        // Switching camera finishes the scanner with RESULT_FIRST_USER. Handing that result back
        // to GiftAndPromotions must start a new scan on the other camera.
        click(s, R.id.lay_switch_camera);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(s).getResultCode());
        shadowOf(g).receiveResult(scanner, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        Intent again = next(ScannerActivity.class);
        // The first scan asked for camera 0, so the restarted one must ask for camera 1.
        assertEquals(0, scanner.getIntExtra(Intents.Scan.CAMERA_ID, -1));
        assertEquals("the other camera", 1, again.getIntExtra(Intents.Scan.CAMERA_ID, -1));
    }

    @Test
    public void giftListShowsActiveCodesAsQrImagesZoomsARowAndListsUsedOrExpiredAsPassive() throws Exception {
        login();
        GiftAndPromotions g = start(GiftAndPromotions.class);
        click(g, R.id.lay_gift_row);
        GiftAndPromotionsDetail d = follow(GiftAndPromotionsDetail.class);
        ListView list = d.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals("only the unused, valid promotion is active", 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row), texts(row).contains("Ücretsiz Fön") && texts(row).contains("HEDIYE-FON-01"));
        // qr decodes the row's bitmap, so this checks that the image encodes the gift code itself,
        // not just that an image is shown.
        assertEquals("HEDIYE-FON-01", qr((ImageView) row.findViewById(R.id.qr)));

        clickRow(list, 0);
        Dialog zoom = dialog();
        assertTrue(texts(zoom.getWindow().getDecorView()).contains("Bir sonraki ziyaretinizde fön bizden."));
        assertEquals("HEDIYE-FON-01", qr((ImageView) zoom.findViewById(R.id.v_image)));
        zoom.findViewById(R.id.v_close).performClick();

        // Keeping the old adapter lets the wait tell a fresh passive list apart from the active
        // one still in place.
        Object active = list.getAdapter();
        click(d, R.id.tv_pasif);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter() != active));
        assertEquals(2, list.getAdapter().getCount());
        String passive = texts(list.getAdapter().getView(0, null, list)) + " | "
                + texts(list.getAdapter().getView(1, null, list));
        assertTrue(passive, passive.contains("%10 İndirim") && passive.contains("Kış Kampanyası"));

        // a tab whose reply has no items shows the empty view, not the other tab's rows
        USER known = APP.main_user;
        // User 99 has no gifts in SalonBackend, so each tab's reply is empty and the list must be
        // cleared rather than left with the other tab's rows.
        APP.main_user = new USER("99", "", "", "", "", "", "", "", ""); // an account the salon has no gifts for
        click(d, R.id.tv_aktif);
        assertTrue("passive rows left under the active tab", waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals(View.VISIBLE, d.findViewById(android.R.id.empty).getVisibility());
        APP.main_user = known;
        // Restoring the known user in between refills the active list with its one row, so the
        // passive check that follows also starts from shown rows.
        click(d, R.id.tv_aktif);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        APP.main_user = new USER("99", "", "", "", "", "", "", "", "");
        click(d, R.id.tv_pasif);
        assertTrue("active rows left under the passive tab", waitFor(() -> list.getAdapter().getCount() == 0));
    }

    @Test
    public void giftsScreenWithoutAUserWarnsInsteadOfCrashing() {
        // With no user the screen shows a warning rather than failing, yet it still sends its
        // request with param1 set to 0.
        APP.main_user = null;
        start(GiftAndPromotions.class);
        assertTrue(closeMessage().startsWith("Uyarı"));
        assertEquals("0", SalonBackend.requests().get(SalonBackend.requests().size() - 1).get("param1"));
    }

    @Test
    public void treatMenuSendsThePickedTreatForTheUser() {
        login();
        tapMenu(openMain(), "MODALTYPE2");
        Treat t = follow(Treat.class);
        ListView list = t.findViewById(R.id.list);
        // Three treats are served; row 2 is the third, Limonata.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertTrue(texts(t), texts(t).contains("İKRAM"));
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Limonata"));
        // marked gives -1, so no row is selected before the user taps one.
        assertEquals("no row marked before a tap", -1, marked(list));

        clickRow(list, 2);
        assertEquals(2, marked(list));
        // top_right sends the marked treat; SalonBackend records it as treat 3 for user 1, the
        // account that login saved.
        click(t, R.id.top_right);
        String shown = closeMessage();
        assertTrue(shown, shown.contains("İkram talebiniz alındı: Limonata"));
        List<Map<String, String>> orders = SalonBackend.treatOrders();
        assertEquals(1, orders.size());
        assertEquals("3", orders.get(0).get("treat"));
        assertEquals("1", orders.get(0).get("user"));
    }

    @Test
    public void closedTreatServiceShowsItsMessageAndItsButtonClosesTheScreen() {
        // With treats_open set to 0 the treat service reports itself closed, and the message
        // dialog's button finishes the screen instead of only closing the dialog.
        SalonBackend.set("treats_open", "0");
        login();
        Treat t = start(Treat.class);
        Dialog d = dialogWith(R.id.v_button);
        String shown = texts(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains("İkram Modülü") && shown.contains("İkram servisimiz şu anda kapalıdır."));
        d.findViewById(R.id.v_button).performClick();
        assertTrue(t.isFinishing());
    }

    @Test
    public void treatPushOpensTreat2WhichSendsThePickedTreatAndGoesBackToTheStart() {
        login();
        // A treat push carries the user id, Base64-encoded, between [#] markers, followed by the
        // text that the notification shows.
        Notification n = push("treat[#]" + APP.base64Encode("1") + "[#]Ayşe size bir ikram ısmarladı");
        assertEquals("Ayşe size bir ikram ısmarladı", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Treat2.class.getName(), open.getComponent().getClassName());
        // The id reaches Treat2 still encoded, in the user_id extra.
        assertEquals(APP.base64Encode("1"), open.getStringExtra("user_id"));

        Treat2 t = start(Treat2.class, open);
        // Treat2 takes its title from the push title, which push builds as Salon followed by the
        // message type.
        assertEquals("Salon treat", ((TextView) t.findViewById(R.id.tv_baslik)).getText().toString());
        ListView list = t.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertEquals("no row marked before a tap", -1, marked(list));
        clickRow(list, 1);
        click(t, R.id.top_right);
        assertTrue(closeMessage().contains("İkram talebiniz alındı: Çay"));
        // Row 1 picked here is recorded as treat 2, again for user 1.
        assertEquals("2", SalonBackend.treatOrders().get(0).get("treat"));
        assertEquals("1", SalonBackend.treatOrders().get(0).get("user"));

        // top_left leaves Treat2 by starting SplashScreen, the app's start screen.
        click(t, R.id.top_left);
        next(SplashScreen.class);
    }

    @Test
    public void pushMessageTypesShowNotification101OpeningTheStartWithTheirCallType() {
        // Each pair is a message type and the call_type that the opened SplashScreen should
        // receive; duyuru maps to notification.
        String[][] cases = {{"notification", "notification"}, {"reminder", "reminder"}, {"paint", "paint"},
                {"duyuru", "notification"}};
        for (String[] c : cases) {
            Notification n = push(c[0] + "[#]Mesaj " + c[0]);
            assertEquals("Salon " + c[0], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Mesaj " + c[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
            assertEquals(c[1], open.getStringExtra("call_type"));
        }
        // a body with no type, and a treat body without its user id, are shown as plain notifications
        for (String body : new String[]{"Yarın salonumuz kapalıdır.", "treat[#]Size bir ikram var"}) {
            Notification n = push(body);
            // Only the text after the first ] is shown. With no marker indexOf gives -1 and the
            // whole body stays; for treat[#]Size bir ikram var it gives 7, leaving Size bir ikram
            // var.
            assertEquals(body.substring(body.indexOf(']') + 1), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("notification", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("call_type"));
        }
    }

    @Test
    public void pushWithoutAMessageEntryShowsNothing() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("other", "1").build());
        // Without a message entry the service posts nothing, so the manager holds 0 notifications.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    // ---------------------------------------------------------------- helpers

    /** The camera's part: the scanner's result as IntentIntegrator delivers it to the screen that asked. */
    private static void scan(Activity a, Intent scanner, String code) {
        // RESULT_OK with the code in Intents.Scan.RESULT is the form that zxing's IntentIntegrator
        // parses; idle then lets the screen act on it.
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        idle();
    }

    /** The message dialog's texts; its button then closes it. */
    private static String closeMessage() {
        Dialog d = dialogWith(R.id.v_button);
        String t = texts(d.getWindow().getDecorView());
        // Clicking and then idling lets the dismissal run before the next step looks for a dialog.
        d.findViewById(R.id.v_button).performClick();
        idle();
        return t;
    }

    /** The row whose marker shows, or -1. */
    private static int marked(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so the img2 marker reflects the adapter's
            // own choice, not a recycled view.
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.img2).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private static int points() {
        for (Map<String, String> p : SalonBackend.points()) {
            // User 1 is the seeded account that login uses; -1 means SalonBackend has no points
            // row for it.
            if (p.get("user").equals("1")) {
                return Integer.parseInt(p.get("points"));
            }
        }
        return -1;
    }

    /** The text the QR image shown in v encodes. */
    private static String qr(ImageView v) throws Exception {
        // The cast requires a BitmapDrawable. Its pixels are read as ARGB ints and binarized so
        // that QRCodeReader can decode them.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** A push message as Firebase hands it to the service; returns notification 101 on my_channel_01. */
    private Notification push(String body) {
        // The type is whatever precedes the first [, or mesaj for a body with no marker;
        // treat[#]... gives treat, and so the title Salon treat.
        String type = body.contains("[") ? body.substring(0, body.indexOf('[')) : "mesaj";
        // The JSON carries title, body, sound and click_action, the form the service reads under
        // the message key.
        String json = "{\"title\":\"Salon " + type + "\",\"body\":\"" + body
                + "\",\"sound\":\"default\",\"click_action\":\"OPEN\"}";
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("message", json).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        Notification n = nm.getNotification(101);
        assertNotNull("no notification 101", n);
        assertEquals("my_channel_01", n.getChannelId());
        // The service must create the channel as well as post on it.
        assertNotNull(manager.getNotificationChannel("my_channel_01"));
        // Every push reuses id 101, so one notification replaces the last and the count stays at 1
        // across the loop's messages.
        assertEquals(1, nm.size());
        return n;
    }
}
