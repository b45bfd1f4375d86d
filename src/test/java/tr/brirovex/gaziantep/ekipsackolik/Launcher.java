/*
 * Drives the app under Robolectric one screen at a time and reports each screen. start() prepares
 * the device, builds the entry intent from system properties, then loops: it reports the previous
 * activity, builds and sets up the next one, and waits in settle for the next activity intent,
 * skipping intents aimed at other packages. show prints a screen's visible texts, found by the
 * recursive texts walk, and hands its decor view to shoot for a PNG. It then does the same for
 * each showing dialog whose unwrapped context is that activity. The shot counter is the only
 * instance state; it numbers the files in the order they are written.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.SalonBackend;

/**
 * The app's start on its host here (Robolectric plays the device). It does the device's part and no more: starts the
 * backend stand-in, lets the device play media, grants the permissions a user would allow, launches the entry
 * activity (SplashScreen, or -Dstart=NAME with -Dextra.KEY=VALUE string extras), runs the app's background work,
 * starts each activity the app asks for, and for each screen prints its class and visible texts and writes a PNG of
 * its window under target/launcher/. Not a test: surefire's default patterns leave it out; run it with
 * mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestBase.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Prefixes tried in this order by entryClass, relative to the launcher's package. For
     * "SplashScreen" the first name tried is ...ekipsackolik.app.SplashScreen. The final empty
     * prefix tries ...ekipsackolik.SplashScreen itself.
     */
    private static final String[] PACKAGES = {"app.", "app.main.", "app.main.treat.", "app.user.", "app.main.beauty.",
            "app.main.gift.", "app.main.reservation.", "app.main.services.", ""};
    /**
     * Pre-incremented in shoot, so the first file is 01 and names sort in the order the
     * screenshots were taken.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        SalonBackend.ensureStarted();
        // Every data source is reported as 1000 ms long with no preparation delay, so media
        // playback can prepare and complete.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The "start" property is a simple class name, resolved through PACKAGES.
        Intent intent = new Intent(app, entryClass(System.getProperty("start", "SplashScreen")));
        // A property such as -Dextra.title=X becomes the string extra "title" = "X"; substring(6)
        // drops the six characters of "extra.".
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), System.getProperty(key));
            }
        }
        // Integer.getInteger reads the "screens" system property, defaulting to 8; it caps how
        // many activities are built.
        int screens = Integer.getInteger("screens", 8);
        Activity current = null;
        for (int i = 0; i < screens && intent != null; i++) {
            // A screen is reported only after settle has let its background work run, so its texts
            // and picture show the settled state.
            if (current != null) {
                show(current);
            }
            // setup() takes the activity through create, start, resume and visible, so the decor
            // view has a size when it is drawn.
            current = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            intent = settle(app);
            // Intents naming another package or no component are only logged; settle runs again
            // for the app's next intent, and null ends the loop.
            while (intent != null && !ours(intent)) {
                System.out.println("[the app opens outside the app] " + intent);
                intent = settle(app);
            }
        }
        show(current);
    }

    /**
     * Returns the first prefix that loads; a miss on every prefix falls through to a
     * ClassNotFoundException carrying the bare name.
     */
    private static Class<? extends Activity> entryClass(String name) throws ClassNotFoundException {
        for (String p : PACKAGES) {
            try {
                return Class.forName(Launcher.class.getPackage().getName() + "." + p + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Implicit intents (no component), such as views, dials and mails, do not count as ours.
     */
    private static boolean ours(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Only reached with an explicit component: the entry intent built from a class, or one that
     * passed ours.
     */
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Runs the main looper and lets background work finish until the app starts an activity or goes quiet. */
    private static Intent settle(Application app) throws InterruptedException {
        // The 6000 ms budget is wall-clock time from the call and is not extended by activity, so
        // settle returns null after about six seconds of quiet.
        long quietUntil = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < quietUntil) {
            // Advances the main looper's clock by 100 ms, running tasks posted or due in that
            // span, including results posted from background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Real sleep gives background threads time to finish before the next pass.
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Several dialogs of one activity each get their own file, because shoot's counter differs
     * even when the name repeats.
     */
    private void show(Activity activity) throws Exception {
        System.out.println("== Screen " + activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("   " + String.join(" | ", texts));
        shoot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed or that belong to earlier
            // screens; both checks keep only this screen's open ones.
            if (d.isShowing() && ownerOf(d) == activity) {
                List<String> dt = new ArrayList<>();
                texts(d.getWindow().getDecorView(), dt);
                System.out.println("   [dialog " + d.getClass().getSimpleName() + "] " + String.join(" | ", dt));
                shoot(d.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed wrapper, until an Activity or a non-wrapper
     * is reached. The result may be the application, which never equals the activity.
     */
    private static Context ownerOf(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static void texts(View v, List<String> out) {
        // INVISIBLE and GONE views skip their whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Shown text wins, with newlines turned into spaces; an empty field falls back to its
            // hint in brackets; with neither, nothing is added.
            if (t != null && t.length() > 0) {
                out.add(t.toString().replace('\n', ' '));
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        // Pre-order depth-first walk: a parent's text comes before its children's, in child index
        // order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private void shoot(View decor, String name) throws Exception {
        // A view that was never laid out has nothing to draw, and createBitmap rejects a zero
        // width or height.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The third screenshot of Main, for example, becomes target/launcher/03-Main.png.
        File out = new File("target/launcher/" + String.format("%02d", ++shot) + "-" + name + ".png");
        // Creates target/launcher on the first write; later calls find it already there.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   wrote " + out);
    }
}
