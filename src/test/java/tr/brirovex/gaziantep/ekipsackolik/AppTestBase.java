package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.SalonBackend;
import tr.brirovex.gaziantep.classes.MainItem;
import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;

/** Plays the device for the tests: backend stand-in, media, permissions, the main looper and background work. */
@RunWith(AppTestBase.Device.class)
public abstract class AppTestBase {
    /**
     * The device's Apache HTTP client (org.apache.http.legacy) is one consistent library; android-all holds only
     * 15 leftover org.apache.http classes that clash with httpclient 4.5. So org.apache.http comes whole from the
     * test class path (httpclient/httpcore listed before android-all in pom.xml), not from android-all.
     */
    public static class Device extends RobolectricTestRunner {
        public Device(Class<?> c) throws InitializationError {
            super(c);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    protected Application app;

    @Before
    public void device() {
        SalonBackend.ensureStarted();
        SalonBackend.reset();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try { // SplashScreen and StartMain set it from the manifest before any later screen uses it, logged in or not
            APP.version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The backend stand-in's first seeded customer, logged in and saved as the app saves it. */
    protected USER login() {
        Map<String, String> a = SalonBackend.accounts().get(0);
        USER u = new USER(a.get("id"), a.get("name"), a.get("surname"), a.get("email"), a.get("phone"), a.get("city"),
                a.get("image"), a.get("code"), a.get("pass"));
        APP.main_user = u;
        APP.e.putString("USER", new Gson().toJson(u)).commit();
        return u;
    }

    protected <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(app, c));
    }

    protected <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (time moves on) while background work finishes, until cond holds or 10 s pass. */
    protected static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return cond.getAsBoolean();
    }

    /** Waits for the next activity the app starts and asserts its class; null expects any (a mail, a dial, a link). */
    protected Intent next(Class<?> expected) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no activity started" + (expected == null ? "" : ", expected " + expected.getSimpleName()), got[0]);
        if (expected != null) {
            assertEquals(expected.getName(), got[0].getComponent().getClassName());
        }
        return got[0];
    }

    /** Waits for the next activity the app starts, asserts its class and starts it as the device would. */
    protected <T extends Activity> T follow(Class<T> expected) {
        return start(expected, next(expected));
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        assertTrue(v.performClick());
        idle();
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getAdapter().getView(position, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
        idle();
    }

    /** Every visible text under v, joined by " | ". */
    protected static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join(" | ", out);
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The dialog shown last, waiting for one to show. */
    protected static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d;
    }

    /** Waits for the dialog shown last to show and hold every text, asserts it does and returns it. */
    protected static Dialog shown(String... want) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && holds(texts(d.getWindow().getDecorView()), want);
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        String got = texts(d.getWindow().getDecorView());
        for (String w : want) {
            assertTrue(got, got.contains(w));
        }
        return d;
    }

    /** Whether got holds every text wanted. */
    private static boolean holds(String got, String... want) {
        for (String w : want) {
            if (!got.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Waits for a showing dialog with a view of that id (the last shown, if several) and returns it. */
    protected static Dialog dialogWith(int id) {
        assertTrue("no dialog with view " + id, waitFor(() -> showingWith(id) != null));
        return showingWith(id);
    }

    /** The last shown dialog still showing with a view of that id, or null. */
    private static Dialog showingWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Starts Main and waits until its grid holds the menu init_scr.php serves (the stand-in salon's 12 items). */
    protected Main openMain() {
        Main m = start(Main.class);
        assertTrue("menu not filled", waitFor(() -> grid(m).getAdapter() != null && grid(m).getAdapter().getCount() == 12));
        return m;
    }

    /** Main's menu. */
    protected static GridView grid(Main m) {
        return m.findViewById(R.id.list);
    }

    /** Taps Main's menu item with that prep code, as a finger on its cell does. */
    protected static void tapMenu(Main m, String prep) {
        GridView grid = grid(m);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MainItem) grid.getAdapter().getItem(i)).getPrep().equals(prep)) {
                clickRow(grid, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + prep);
    }
}
