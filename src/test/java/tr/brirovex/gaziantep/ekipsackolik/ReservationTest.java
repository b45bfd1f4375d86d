/*
 * Tests reservation and note flows that start from Main's SEGUEFORSHOWRESERVATIONS item. The
 * booking path runs date dialog, RandevuAlBolum (staff), RandevuHizmet (services), RandevuAlSaat
 * (hours), then RandevuAl (confirm). When the backend's "reservation" value is "0", the same item
 * shows a note dialog instead. Results are checked against SalonBackend's bookings, notes and
 * request log. The hour helpers render a RandevuAlSaat cell through its adapter and spell it out
 * as text, so a test can compare hours by string.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.SalonBackend;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.ekipsackolik.app.main.reservation.RandevuAl;
import tr.brirovex.gaziantep.ekipsackolik.app.main.reservation.RandevuAlBolum;
import tr.brirovex.gaziantep.ekipsackolik.app.main.reservation.RandevuAlSaat;
import tr.brirovex.gaziantep.ekipsackolik.app.main.reservation.RandevuHizmet;

/** The reservation and the note to the salon, both behind Main's SEGUEFORSHOWRESERVATIONS item. */
public class ReservationTest extends AppTestBase {

    @Test
    public void reservationFromTheMenuBooksTheChosenStaffServicesAndHour() {
        // Tomorrow, moved to Monday if it falls on a Sunday, because Sundays are refused unless
        // sunday_closed is "0".
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1); // the salon closes on Sundays
        }
        login();
        tapMenu(openMain(), "SEGUEFORSHOWRESERVATIONS");
        Dialog dates = dialogWith(R.id.datePicker1);
        pickDate(dates, day);

        RandevuAlBolum staff = follow(RandevuAlBolum.class);
        AdapterView<?> staffList = loadedList(staff);
        // Row 2 is Zeynep Çelik; the booking below records her as staff "3".
        assertTrue(texts(staffList.getAdapter().getView(2, null, staffList)).contains("Zeynep Çelik"));
        clickRow(staffList, 2);

        RandevuHizmet services = follow(RandevuHizmet.class);
        AdapterView<?> serviceList = loadedList(services);
        // Rows 0 and 1 are both selected; they become service ids "1,2" with names "Saç
        // Kesimi,Fön".
        clickRow(serviceList, 0);
        clickRow(serviceList, 1);
        click(services, R.id.tv_send);

        RandevuAlSaat hours = follow(RandevuAlSaat.class);
        // Cell 2 is 11:00, free and enabled.
        assertEquals("11:00", hour(hours, 2));
        hour(hours, 2, R.id.ana_kisim).performClick();

        RandevuAl confirm = follow(RandevuAl.class);
        String shown = texts(confirm);
        assertTrue(shown, shown.contains("Kuaför : Zeynep Çelik"));
        assertTrue(shown, shown.contains("İşlemler : Saç Kesimi,Fön"));
        assertTrue(shown, shown.contains("Tarih : " + new SimpleDateFormat("dd-MM-yyyy").format(day.getTime())));
        assertTrue(shown, shown.contains("Saat : 11:00"));
        click(confirm, R.id.tv_send);
        // The first dialog only confirms; the booking is sent by its v_positive.
        shown("Randevu talebiniz gönderilecek").findViewById(R.id.v_positive).performClick();

        Dialog done = shown("İŞLEM BAŞARILI!", "Randevu talebiniz alındı");
        Map<String, String> b = SalonBackend.bookings().get(SalonBackend.bookings().size() - 1);
        // All fields are joined into one line so a single assert shows the whole booking: date,
        // staff 3, hour, user 1, service ids and names.
        assertEquals(ymd(day) + " 3 11:00 1 1,2 Saç Kesimi,Fön", b.get("date") + " " + b.get("staff") + " "
                + b.get("hour") + " " + b.get("user") + " " + b.get("services") + " " + b.get("service_names"));
        done.findViewById(R.id.v_button).performClick();
        next(Main.class);

        // the same staff and date asked again: that hour is now full
        RandevuAlSaat again = start(RandevuAlSaat.class, new Intent(hours.getIntent()));
        assertEquals("11:00 Dolu (kapalı)", hour(again, 2));
    }

    @Test
    public void dateDialogRefusesClosedSundaysAndPastDatesAndStartsFromToday() {
        Calendar today = Calendar.getInstance();
        Calendar sunday = Calendar.getInstance();
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        login();
        SalonBackend.set("sunday_message", "Pazar günleri randevu verilmiyor.");

        // part17 "1": a Sunday shows part18 and starts nothing
        tapMenu(openMain(), "SEGUEFORSHOWRESERVATIONS");
        Dialog dates = dialogWith(R.id.datePicker1);
        // Clears intents started so far, so a null afterwards means the date tap itself started
        // nothing.
        drainStarted();
        pickDate(dates, sunday);
        // With the default closed-Sunday setting, a Sunday shows the sunday_message text.
        shown("Uyarı!", "Pazar günleri randevu verilmiyor.");
        assertNull(shadowOf(app).getNextStartedActivity());

        // part17 "0": Sundays are open; a past date still starts nothing; today starts the staff list
        SalonBackend.set("sunday_closed", "0");
        tapMenu(openMain(), "SEGUEFORSHOWRESERVATIONS");
        dates = dialogWith(R.id.datePicker1);
        drainStarted();
        pickDate(dates, yesterday);
        assertNull("a past date started a screen", shadowOf(app).getNextStartedActivity());
        // When today is a Sunday, this date and today are the same day; both taps then start the
        // staff list.
        pickDate(dates, sunday);
        assertEquals(ymd(sunday), next(RandevuAlBolum.class).getStringExtra("date"));
        pickDate(dates, today);
        assertEquals(ymd(today), next(RandevuAlBolum.class).getStringExtra("date"));
    }

    @Test
    public void hourGridShowsPastBookedAndFreeHoursAndATakenHourIsRefused() {
        login();
        // the stand-in's day is 2030-01-07 12:30; its seeded booking is the next day 10:00 with staff 3
        SalonBackend.set("now", "2030-01-07 12:30");
        // Extras are passed as RandevuAl's steps would hand them on: baslik, personel (staff id),
        // personel_name, select_names, select_services.
        Intent i = new Intent(app, RandevuAlSaat.class).putExtra("baslik", "RANDEVU SAATİ").putExtra("personel", "3")
                .putExtra("personel_name", "Zeynep Çelik").putExtra("select_names", "Saç Kesimi")
                .putExtra("select_services", "1");

        RandevuAlSaat today = start(RandevuAlSaat.class, new Intent(i).putExtra("date", "2030-01-07"));
        // Cell index 3 is 12:00; it is already past at 12:30, so it is marked Bitti and disabled,
        // while 13:00 in cell 4 is free.
        assertEquals("12:00 Bitti (kapalı)", hour(today, 3));
        assertEquals("13:00", hour(today, 4));

        RandevuAlSaat tomorrow = start(RandevuAlSaat.class, new Intent(i).putExtra("date", "2030-01-08"));
        // Cell 1 (10:00) holds the seeded booking.
        assertEquals("10:00 Dolu (kapalı)", hour(tomorrow, 1));
        assertEquals("11:00", hour(tomorrow, 2));

        // what RandevuAlSaat hands on for the taken hour (a user who saw it free before it was taken)
        hour(tomorrow, 1, R.id.ana_kisim).performClick();
        RandevuAl confirm = follow(RandevuAl.class);
        click(confirm, R.id.tv_send);
        dialog().findViewById(R.id.v_positive).performClick();
        shown("Seçtiğiniz saat dolu. Lütfen başka bir saat seçiniz.");
        // The salon refuses the request, so only the seeded booking exists.
        assertEquals(1, SalonBackend.bookings().size());

        // without a user the request goes out with user "0" and the salon's answer is shown
        APP.main_user = null;
        click(confirm, R.id.tv_send);
        dialog().findViewById(R.id.v_positive).performClick();
        shown("Randevu almak için giriş yapmalısınız.");

        // leaving while the hours load: nothing is built on the closed screen
        int asked = SalonBackend.requests().size();
        RandevuAlSaat left = Robolectric.buildActivity(RandevuAlSaat.class, new Intent(i).putExtra("date", "2030-01-08"))
                .setup().get();
        // Back is pressed right after setup, before the hours reply can be handled.
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertTrue(waitFor(() -> SalonBackend.requests().size() > asked
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        // After the reply was handled, the list still has no adapter.
        assertNull(((AdapterView<?>) left.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void noteFromTheMenuReachesTheSalon() {
        // With reservation "0", the menu item opens the note dialog instead of the date dialog.
        SalonBackend.set("reservation", "0");
        login();
        tapMenu(openMain(), "SEGUEFORSHOWRESERVATIONS");
        Dialog note = dialogWith(R.id.et_message);
        ((TextView) note.findViewById(R.id.et_message)).setText("Perşembe biraz geç kalacağım.");
        note.findViewById(R.id.ll_send).performClick();

        shown("Notunuz İletildi!", "Notunuz salonumuza iletildi. Teşekkür ederiz.");
        Map<String, String> n = SalonBackend.notes().get(0);
        // The note is stored under user "1" with the text as typed.
        assertEquals("1 Perşembe biraz geç kalacağım.", n.get("user") + " " + n.get("text"));
    }

    @Test
    public void emptyNoteIsRefusedBeforeSending() {
        SalonBackend.set("reservation", "0");
        login();
        tapMenu(openMain(), "SEGUEFORSHOWRESERVATIONS");
        Dialog note = dialogWith(R.id.et_message);
        ((TextView) note.findViewById(R.id.et_message)).setText("   ");
        note.findViewById(R.id.ll_send).performClick();

        shown("Lütfen iletmek istediğiniz mesajı yazınız...");
        assertFalse(SalonBackend.requests().stream().anyMatch(r -> r.get("endpoint").equals("send_note")));
        assertTrue(SalonBackend.notes().isEmpty());
    }

    @Test
    public void paintingDialogButtonOpensTheNoteDialog() {
        SalonBackend.set("reservation", "0");
        // The html part before "[-]" goes into the dialog shown when Main opens; the label after
        // it goes onto button_positive.
        SalonBackend.set("painting_message", "<p>Yeni boya renklerimiz geldi!</p>[-]NOT BIRAK");
        login();
        openMain();
        Dialog painting = dialogWith(R.id.button_positive);
        assertEquals("NOT BIRAK", ((TextView) painting.findViewById(R.id.button_positive)).getText().toString());
        painting.findViewById(R.id.button_positive).performClick();
        // Dismissed so that only the guest run's dialogs are showing when Main opens again.
        dialogWith(R.id.et_message).dismiss();

        APP.main_user = null; // a guest gets the same note dialog
        openMain();
        dialogWith(R.id.button_positive).findViewById(R.id.button_positive).performClick();
        assertTrue(dialogWith(R.id.et_message).isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Sets the date dialog's picker to the day and taps DEVAM ET. */
    private static void pickDate(Dialog dates, Calendar day) {
        ((DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.tv_send).performClick();
        idle();
    }

    private void drainStarted() {
        // Each call removes one started intent; the loop ends when the queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget what was started before
        }
    }

    private static AdapterView<?> loadedList(android.app.Activity a) {
        AdapterView<?> list = a.findViewById(R.id.list);
        // Waits for a non-empty adapter, since each list is filled after a backend reply.
        assertTrue("list not filled", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    /** A view inside the hour cell at pos, as RandevuAlSaat's adapter binds it. */
    private static View hour(RandevuAlSaat s, int pos, int id) {
        AdapterView<?> grid = loadedList(s);
        View cell = grid.getAdapter().getView(pos, null, grid);
        // An id of 0 returns the whole cell; any other id returns the view inside it.
        return id == 0 ? cell : cell.findViewById(id);
    }

    /** The hour cell as the user sees it: "10:00", "10:00 Dolu (kapalı)" (full, not tappable) ... */
    private static String hour(RandevuAlSaat s, int pos) {
        View cell = hour(s, pos, 0);
        boolean full = cell.findViewById(R.id.lay_bitti).getVisibility() == View.VISIBLE;
        // The text reads tv_saat, then tv_bitti when lay_bitti is visible, then " (kapalı)" when
        // ana_kisim is disabled; a past 12:00 gives "12:00 Bitti (kapalı)".
        return ((TextView) cell.findViewById(R.id.tv_saat)).getText()
                + (full ? " " + ((TextView) cell.findViewById(R.id.tv_bitti)).getText() : "")
                + (cell.findViewById(R.id.ana_kisim).isEnabled() ? "" : " (kapalı)");
    }

    private static String ymd(Calendar c) {
        // 7 January 2030 gives "2030-01-07", the form the booking and the date extra use.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
