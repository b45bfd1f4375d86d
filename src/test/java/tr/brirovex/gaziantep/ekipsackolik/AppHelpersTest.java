/*
 * Checks the shared helpers on APP: Base64 of UTF-8 text, the mail and mobile number checks,
 * reading the first matching XML element, figure formatting, the language id set on a
 * configuration change, and form posting through post1 against SalonBackend. Each test runs after
 * AppTestBase's setup, which starts and resets SalonBackend, so the requests that
 * SalonBackend.requests() lists come from that test alone. The tests that change the JVM's default
 * locale restore it in a finally block, because later tests share that default. The last test
 * drives real screens to see how records with missing fields are shown.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;

import backend.SalonBackend;
import tr.brirovex.gaziantep.ekipsackolik.app.SelfAd;
import tr.brirovex.gaziantep.ekipsackolik.app.SplashScreen;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.views.MyInfoDialog;

public class AppHelpersTest extends AppTestBase {
    /**
     * Holds every Turkish letter in both cases, including dotted and dotless I, so any step that
     * encodes outside UTF-8 or drops bytes above ASCII shows up as a mismatch after the round
     * trip.
     */
    private static final String TURKISH = "Şükrü Çağlar, Iğdır'da İğne ve Öğün: ğüşıöç ĞÜŞİÖÇ";

    @Test
    public void base64CarriesTurkishTextAsUtf8BothWaysOnOneLine() {
        String encoded = APP.base64Encode(TURKISH);
        // The expected value is the JDK's standard encoding of the UTF-8 bytes, so the helper must
        // encode UTF-8 bytes with the standard alphabet.
        assertEquals(Base64.getEncoder().encodeToString(TURKISH.getBytes(StandardCharsets.UTF_8)), encoded);
        assertEquals(TURKISH, APP.base64Decode(encoded));
        // Twenty copies give output far past 76 characters, the width at which MIME encoders break
        // lines, so an encoder that wraps would leave a newline here.
        String longText = TURKISH.repeat(20);
        String longEncoded = APP.base64Encode(longText);
        assertFalse("NO_WRAP: one line", longEncoded.contains("\n"));
        assertEquals(longText, APP.base64Decode(longEncoded));
        // a reply wrapped at 76 characters still decodes
        assertEquals(longText, APP.base64Decode(Base64.getMimeEncoder().encodeToString(longText.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void mailAndMobilePhoneChecksAcceptOnlyTheFormsTheScreensAskFor() {
        assertFalse(APP.isValidEmail(null));
        assertFalse(APP.isValidEmail(""));
        assertFalse(APP.isValidEmail("ayse@"));
        assertFalse(APP.isValidEmail("ayse example.com"));
        assertTrue(APP.isValidEmail("ayse@example.com"));
        // Both a hyphen and a space before the last four digits pass. The bare eleven digits fail,
        // and so does the same mask with 4 in place of 5 at the start of the area code.
        assertTrue(APP.isPhoneNumberValid("0(532) 123-4567"));
        assertTrue(APP.isPhoneNumberValid("0(532) 123 4567"));
        assertFalse(APP.isPhoneNumberValid("05321234567"));
        assertFalse(APP.isPhoneNumberValid("0(432) 123-4567"));
    }

    @Test
    public void getElementGivesTheFirstElementsTextOrEmpty() throws Exception {
        // The second row and the empty part2 let the test tell three cases apart: the first of
        // several matches, an element with no text, and a tag that is absent.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<rows><row><part1>ilk</part1><part2></part2></row><row><part1>ikinci</part1></row></rows>"
                        .getBytes(StandardCharsets.UTF_8)));
        assertEquals("ilk", APP.getElement(doc, "part1"));
        // An element that is present but empty and a tag that is not in the document both give an
        // empty string, not null.
        assertEquals("", APP.getElement(doc, "part2"));
        assertEquals("", APP.getElement(doc, "part3"));
    }

    @Test
    public void figuresUseADotEvenUnderATurkishLocale() {
        Locale before = Locale.getDefault();
        // Under the Turkish locale the default decimal separator is a comma, so these figures only
        // come out with a dot if the helper sets its own locale or symbols.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("1234.50", APP.formatFigureTwoPlaces(1234.5));
            assertEquals("0.50", APP.formatFigureTwoPlaces(0.5));
            assertEquals("7.0", APP.formatFigureOnePlaces(7.0));
            // 0.34 rounds to 0.3 at one place, and 7.0 keeps its trailing zero, so the helper pads
            // to the fixed width rather than trimming.
            assertEquals("0.3", APP.formatFigureOnePlaces(0.34));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void languageIdStaysTurkishOneElseTwoAfterAConfigurationChange() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            // onConfigurationChanged reads the default locale again and sets language_id; German,
            // standing for a non-Turkish language, is expected to give 2.
            app.onConfigurationChanged(app.getResources().getConfiguration());
            assertEquals("2", APP.language_id);
            Locale.setDefault(new Locale("tr", "TR"));
            app.onConfigurationChanged(app.getResources().getConfiguration());
            assertEquals("1", APP.language_id);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void post1SendsTheFormFieldsAndSaysFailWhenTheHostIsUnreachable() {
        List<Pair<String, String>> params = List.of(new Pair<>("param1", APP.base64Encode(TURKISH)),
                new Pair<>("param2", APP.base64Encode("A")));
        // An unreachable host gives the literal reply fail rather than an exception, so callers
        // test the reply against that word.
        assertEquals("fail", APP.post1(params, "http://127.0.0.1:1/x"));
        String reply = APP.post1(params, APP.path + "/start_new.php");
        assertTrue(reply, reply.contains("<rows><row><part1>"));
        // SalonBackend records each request with its endpoint name and its fields already
        // Base64-decoded, so the last entry is the start_new.php call just made. param1 coming
        // back equal to TURKISH shows that the encoded value survived form encoding.
        List<Map<String, String>> seen = SalonBackend.requests();
        Map<String, String> last = seen.get(seen.size() - 1);
        assertEquals("start_new", last.get("endpoint"));
        assertEquals(TURKISH, last.get("param1"));
        assertEquals("A", last.get("param2"));
    }

    @Test
    public void recordsWithMissingFieldsAreShownWithEmptyFields() {
        // [-]: a start message with a title only
        SalonBackend.set("start_message", "Sunucu Bakımda");
        // SplashScreen shows the start message in a MyInfoDialog. texts skips empty views, so only
        // the title and the button label appear.
        SplashScreen splash = start(SplashScreen.class);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyInfoDialog));
        Dialog info = dialog();
        assertEquals("Sunucu Bakımda | Tamam", texts(info.getWindow().getDecorView()));
        info.findViewById(R.id.v_button).performClick();
        // The button neither dismisses this dialog nor finishes the splash screen, so the app does
        // not go on past a start message.
        assertTrue(info.isShowing());
        assertFalse(splash.isFinishing());

        // [#]: a self ad with an image and no link
        SalonBackend.set("start_message", "");
        SalonBackend.set("self_ad", "http://www.app-backend.example/SCKLK/img/ad.png");
        login();
        start(Main.class);
        SelfAd ad = follow(SelfAd.class);
        click(ad, R.id.img);
        // A null next intent shows that tapping an ad image with no link started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
