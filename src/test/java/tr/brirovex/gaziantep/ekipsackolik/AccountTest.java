/*
 * Robolectric tests that drive the account screens against SalonBackend: login by code, a wrong
 * password and an empty field, password recovery, a sign-up refused twice before it succeeds, and
 * logout from Main's side menu. Each test checks the dialog texts the user sees and what is stored
 * in APP.main_user, the "USER" preference and the backend's recorded requests and accounts. The
 * geocoder shadow and the location manager set up in @Before give every test location services but
 * no address.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import backend.SalonBackend;
import tr.brirovex.gaziantep.ekipsackolik.app.StartMain;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginMain;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginNew;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginNewDone;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginNewSecond;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginNewThird;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;
import tr.brirovex.gaziantep.ekipsackolik.app.user.PassRecovery;
import tr.brirovex.gaziantep.ekipsackolik.app.user.WelcomeActivity;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

/** Runs on a device whose geocoder finds no match for the location, which it reports as null. */
@Config(shadows = AccountTest.NoMatchGeocoder.class)
public class AccountTest extends AppTestBase {

    @Implements(Geocoder.class)
    public static class NoMatchGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Before
    public void located() {
        // APP holds the location manager in a static field; setting it before each test gives the
        // screens the test application's service.
        APP.mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reaches the login screen the way a user does, through the lay_login button of LoginOptions.
     */
    private LoginMain loginScreen() {
        click(start(LoginOptions.class), R.id.lay_login);
        return follow(LoginMain.class);
    }

    @Test
    public void loginWithCodeAndPasswordOpensMainAndSavesTheUser() {
        LoginMain l = loginScreen();
        set(l, R.id.et_code, "SK100002");
        set(l, R.id.et_pass, "654321");
        click(l, R.id.tv_login);
        next(Main.class);
        assertTrue(l.isFinishing());
        assertEquals("can@example.com", APP.main_user.email);
        assertTrue(APP.myPrefs.getString("USER", "").contains("can@example.com"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndWarnsOfAnEmptyField() {
        LoginMain l = loginScreen();
        set(l, R.id.et_code, "ayse@example.com");
        set(l, R.id.et_pass, "000000");
        click(l, R.id.tv_login);
        // The refusal dialog is closed through its button, so the next step starts with no dialog
        // open.
        close(shown("Şifreniz hatalı. Lütfen tekrar deneyiniz."));
        assertNull(APP.main_user);

        // Counting requests before and after shows that the empty-field warning comes from a local
        // check that sends nothing.
        int sent = SalonBackend.requests().size();
        set(l, R.id.et_pass, "");
        click(l, R.id.tv_login);
        shown("Lütfen boş alanları doldurunuz.");
        assertEquals(sent, SalonBackend.requests().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordRecoveryAnswersKnownUnknownAndInvalidMails() {
        click(loginScreen(), R.id.tv_pass_rec);
        PassRecovery p = follow(PassRecovery.class);
        set(p, R.id.et_mail, "ayse@example.com");
        click(p, R.id.lay_send);
        // The known address gets a success dialog naming it; the unknown one below gets a warning.
        close(shown("Başarılı", "Şifre yenileme bilgileri ayse@example.com adresine gönderildi."));

        set(p, R.id.et_mail, "kimse@example.com");
        click(p, R.id.lay_send);
        close(shown("Uyarı", "Bu e-posta adresiyle kayıtlı bir hesap bulunamadı."));

        int sent = SalonBackend.requests().size();
        set(p, R.id.et_mail, "ayse.example.com");
        click(p, R.id.lay_send);
        shown("Uyarı", "Lütfen geçerli bir e-posta adresi giriniz...");
        assertEquals(sent, SalonBackend.requests().size());
    }

    @Test
    public void signUpRefusesTakenMailAndPhoneThenCreatesTheAccountAndOpensMain() {
        click(start(LoginOptions.class), R.id.lay_new_user);
        WelcomeActivity w = follow(WelcomeActivity.class);
        click(w, R.id.lay_continue);
        LoginNew n = follow(LoginNew.class);
        set(n, R.id.et_name_new, "Deniz");
        set(n, R.id.et_surname_new, "Acar");
        click(n, R.id.lay_skip);
        LoginNewSecond s = follow(LoginNewSecond.class);

        set(s, R.id.et_mail_new, "ayse@example.com");
        // Uses type rather than set, so the field's formatter turns 5559998877 into (555)
        // 999-8877, as asserted next.
        type(s.findViewById(R.id.et_phone_new), "5559998877");
        assertEquals("(555) 999-8877", ((EditText) s.findViewById(R.id.et_phone_new)).getText().toString());
        set(s, R.id.et_pass_new, "deniz1");
        click(s, R.id.tv_skip);
        close(shown("Bu e-posta adresiyle kayıtlı bir hesap zaten var."));

        set(s, R.id.et_mail_new, "deniz@example.com");
        set(s, R.id.et_phone_new, "");
        // The field was emptied first so typing starts from nothing; 5321112233 is a phone number
        // already in use.
        type(s.findViewById(R.id.et_phone_new), "5321112233");
        click(s, R.id.tv_skip);
        close(shown("Bu telefon numarasıyla kayıtlı bir hesap zaten var."));
        assertNull(shadowOf(app).getNextStartedActivity());

        set(s, R.id.et_phone_new, "");
        type(s.findViewById(R.id.et_phone_new), "5559998877");
        click(s, R.id.tv_skip);
        LoginNewThird t = follow(LoginNewThird.class);
        ListView cities = t.findViewById(R.id.list);
        // waitFor takes a condition on the adapter because the city list fills after the screen
        // opens.
        assertTrue(waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 5));
        // Picking the first row is what stores Gaziantep as the city, as the account check below
        // confirms.
        clickRow(cities, 0);
        LoginNewDone d = follow(LoginNewDone.class);
        // Only dialogs shown after this count are searched, so an earlier
        // TransparentProgressDialog cannot satisfy the check.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        click(d, R.id.tv_donee);
        assertTrue("no progress dialog while the account is created", ShadowDialog.getShownDialogs()
                .subList(shownBefore, ShadowDialog.getShownDialogs().size()).stream().anyMatch(x -> x instanceof TransparentProgressDialog));
        close(shown("Hesabınız oluşturuldu. Hoş geldiniz, Deniz!"));
        next(Main.class);

        // The newest backend account is the one just created; joining six fields into one string
        // makes a failure show them all at once.
        Map<String, String> a = SalonBackend.accounts().get(SalonBackend.accounts().size() - 1);
        assertEquals("Deniz|Acar|deniz@example.com|(555) 999-8877|Gaziantep|deniz1", a.get("name") + "|"
                + a.get("surname") + "|" + a.get("email") + "|" + a.get("phone") + "|" + a.get("city") + "|" + a.get("pass"));
        assertEquals(a.get("id"), APP.main_user.id);
    }

    @Test
    public void sideMenuShowsTheUserAndLogsOut() {
        login();
        start(StartMain.class);
        Main m = follow(Main.class);
        click(m, R.id.top_leftt);
        // shown is given the user's full name and e-mail, the two texts the menu fills from
        // APP.main_user.
        Dialog menu = shown("Ayşe Yılmaz", "ayse@example.com");
        menu.findViewById(R.id.v_logout).performClick();
        // idle lets the logout's startActivity and finish take effect before they are checked.
        idle();
        next(LoginOptions.class);
        assertTrue(m.isFinishing());
        assertNull(APP.main_user);
        assertNull(APP.myPrefs.getString("USER", null));
    }

    /**
     * Replaces the whole text at once, so a formatting field receives the final value directly;
     * see type for keystroke input.
     */
    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types key by key, as a user does, so the field's own formatting runs. */
    private static void type(EditText e, String keys) {
        for (char c : keys.toCharArray()) {
            e.getText().append(c);
        }
    }

    /**
     * Presses v_button, the single button of the status and message dialogs, then idles so the
     * dismissal and any work it triggers complete.
     */
    private static void close(Dialog d) {
        d.findViewById(R.id.v_button).performClick();
        idle();
    }
}
