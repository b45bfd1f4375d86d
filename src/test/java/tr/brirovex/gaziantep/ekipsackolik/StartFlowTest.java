package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.SalonBackend;
import tr.brirovex.gaziantep.ekipsackolik.app.SplashScreen;
import tr.brirovex.gaziantep.ekipsackolik.app.StartMain;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginMain;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;
import tr.brirovex.gaziantep.ekipsackolik.app.user.WelcomeActivity;

public class StartFlowTest extends AppTestBase {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void firstRunGoesFromTheStartCheckToTheIntroScreensAndOnToLogin() {
        start(SplashScreen.class);
        WelcomeActivity w = follow(WelcomeActivity.class);
        assertTrue(texts(w), texts(w).contains("Hoş Geldiniz") && texts(w).contains("1 / 3"));
        click(w, R.id.lay_continue);
        next(LoginMain.class);
        assertTrue(w.isFinishing());
    }

    @Test
    public void laterRunLogsTheSavedUserInElseOpensLogin() {
        APP.e.putBoolean("welcome", false).commit();
        String mail = login().email;
        start(SplashScreen.class);
        next(Main.class);
        assertEquals(mail, last("account_panel/login").get("param1"));
        assertTrue(APP.myPrefs.getString("USER", "").contains(mail));

        APP.main_user.pass = "yanlis";
        start(SplashScreen.class);
        next(LoginMain.class);
        assertNull(APP.main_user);
        assertNull(APP.myPrefs.getString("USER", null));

        start(SplashScreen.class);
        next(LoginMain.class);
    }

    @Test
    public void startCheckMessageOffersTheUpdateOrEndsTheApp() {
        SalonBackend.set("min_version", "9.9");
        SplashScreen s = start(SplashScreen.class);
        Dialog d = shown("Güncelleme Var");
        assertTrue(texts(d.getWindow().getDecorView()).contains("Güncelle"));
        d.findViewById(R.id.v_button).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull("no link opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=tr.brirovex.gaziantep.ekipsackolik", view.getDataString());
        assertTrue(s.isFinishing());

        SalonBackend.set("start_message", "Bakım[-]Sistemimiz bakımdadır.[-][-]TERMINATE");
        s = start(SplashScreen.class);
        d = shown("Sistemimiz bakımdadır.");
        d.findViewById(R.id.v_button).performClick();
        assertTrue(s.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedStartCheckShowsNothingAndDoesNotGoOn() {
        String path = APP.path;
        APP.path = "http://offline.example/SCKLK/mobil";
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            SplashScreen s = start(SplashScreen.class);
            assertTrue(waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
            long t = SystemClock.uptimeMillis();
            waitFor(() -> SystemClock.uptimeMillis() > t + 6000);
            Dialog d = ShadowDialog.getLatestDialog();
            assertFalse("a dialog is shown", d != null && d.isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(s.isFinishing());
        } finally {
            APP.path = path;
        }
    }

    @Test
    public void splashAndStartMainGoOnAfterEachPermissionAnswer() {
        shadowOf(app).denyPermissions(FINE);
        for (int answer = 0; answer < 3; answer++) {
            answer(start(StartMain.class), answer);
            next(LoginOptions.class);
            answer(start(SplashScreen.class), answer);
            next(WelcomeActivity.class);
        }
    }

    /** Answers the location request: 0 granted, 1 denied (rationale due), 2 denied for good. */
    private void answer(Activity a, int answer) {
        ShadowActivity sa = shadowOf(a);
        assertTrue("no permission asked", waitFor(() -> sa.getLastRequestedPermission() != null));
        assertEquals(FINE, sa.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, answer == 1);
        if (answer == 0) {
            shadowOf(app).grantPermissions(FINE);
        }
        a.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode, new String[]{FINE},
                new int[]{answer == 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        shadowOf(app).denyPermissions(FINE);
    }

    @Test
    public void loginOptionsLeadToLoginOrToTheIntroForANewUserOrBack() {
        start(StartMain.class);
        LoginOptions o = follow(LoginOptions.class);
        click(o, R.id.lay_login);
        next(LoginMain.class);
        click(o, R.id.lay_new_user);
        assertEquals("1", next(WelcomeActivity.class).getStringExtra("new_user"));
        click(o, R.id.top_left);
        assertTrue(o.isFinishing());
    }

    @Test
    public void startMainLogsTheSavedUserInElseOffersLoginOptions() {
        String mail = login().email;
        start(StartMain.class);
        next(Main.class);
        assertEquals(mail, last("account_panel/login_in").get("param1"));
        assertEquals("Ayşe", APP.main_user.name);

        APP.main_user.pass = "yanlis";
        start(StartMain.class);
        next(LoginOptions.class);
        assertNull(APP.main_user);
        assertNull(APP.myPrefs.getString("USER", null));
    }

    private static Map<String, String> last(String endpoint) {
        Map<String, String> got = null;
        for (Map<String, String> r : SalonBackend.requests()) {
            if (endpoint.equals(r.get("endpoint"))) {
                got = r;
            }
        }
        assertTrue("no request to " + endpoint, got != null);
        return got;
    }
}
