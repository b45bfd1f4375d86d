/*
 * Drives the beauty section from Main's menu into the Beauty screen and through its three rows:
 * the info page in a WebView, the photo gallery with its zoom dialog, and the video gallery, whose
 * entries hand YouTube and Vimeo videos to other activities. Beauty stays open while each child
 * screen is started from the intent it sent, so all rows are clicked on the same Beauty instance.
 * The last step restarts the video gallery with a different connectivity setting to check that it
 * then shows no rows.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.SalonBackend;

import tr.brirovex.gaziantep.ekipsackolik.app.main.beauty.Beauty;
import tr.brirovex.gaziantep.ekipsackolik.app.main.beauty.PhotoGallery;
import tr.brirovex.gaziantep.ekipsackolik.app.main.beauty.VideoGallery;
import tr.brirovex.gaziantep.ekipsackolik.app.main.beauty.What;
import tr.brirovex.gaziantep.views.MyZoomImageDialog;

public class BeautyTest extends AppTestBase {
    private static final String IMG = "http://www.app-backend.example/SCKLK/img/";

    @Test
    public void beautyMenuOpensThePageThePhotosWithZoomAndTheYoutubeAndVimeoVideos() {
        login();
        tapMenu(openMain(), "SEGUEFORBEAUTY");
        Beauty beauty = follow(Beauty.class);
        assertTrue(texts(beauty), texts(beauty).contains("GÜZELLİK"));
        // The rows only get click listeners after background work finishes, so a click before this
        // wait would do nothing.
        assertTrue("rows never armed", waitFor(() -> beauty.findViewById(R.id.lay_video).hasOnClickListeners()));

        click(beauty, R.id.lay_what);
        What what = follow(What.class);
        assertTrue(texts(what), texts(what).contains("Nedir?"));
        WebView web = what.findViewById(R.id.webView);
        // The page is loaded as data with a base URL rather than fetched by the WebView, so the
        // shadow's last loaded data holds the served text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("kaş tasarımı ve makyaj"));

        click(beauty, R.id.lay_photo);
        PhotoGallery photos = follow(PhotoGallery.class);
        AdapterView<?> photoList = photos.findViewById(R.id.list);
        assertEquals(3, photoList.getAdapter().getCount());
        // Gallery items are full image URLs built on IMG; position 1 holds the second image.
        assertEquals(IMG + "beauty_2.png", photoList.getAdapter().getItem(1));
        clickRow(photoList, 1);
        assertTrue("photo not zoomed", dialog() instanceof MyZoomImageDialog);

        click(beauty, R.id.lay_video);
        VideoGallery videos = follow(VideoGallery.class);
        AdapterView<?> videoList = videos.findViewById(R.id.list);
        assertTrue("video list never filled", waitFor(() -> videoList.getAdapter() != null));
        assertEquals(2, videoList.getAdapter().getCount());
        assertEquals("Saç Bakım Önerileri", texts(videoList.getAdapter().getView(0, null, videoList)));
        assertEquals("Salonumuzdan Görüntüler", texts(videoList.getAdapter().getView(1, null, videoList)));
        clickRow(videoList, 0);
        Intent youtube = shadowOf(app).getNextStartedActivity();
        assertNotNull("YouTube entry opened nothing", youtube);
        // The YouTube entry opens the vnd.youtube scheme with just the video id, while the Vimeo
        // entry below opens a direct mp4 URL with an explicit video/mp4 type.
        assertEquals("vnd.youtube:ornekVideo01", youtube.getDataString());
        clickRow(videoList, 1);
        Intent vimeo = shadowOf(app).getNextStartedActivity();
        assertNotNull("Vimeo entry opened nothing", vimeo);
        assertEquals("http://www.app-backend.example/SCKLK/media/vimeo_100000001.mp4", vimeo.getDataString());
        assertEquals("video/mp4", vimeo.getType());

        // a connectivity page other than ONLINE: no rows to tap
        SalonBackend.set("connectivity", "OFFLINE");
        // A copy of the gallery's own intent restarts the screen with the same extras under the
        // changed setting.
        VideoGallery offline = start(VideoGallery.class, new Intent(videos.getIntent()));
        // The progress dialog closing marks the end of the load, after which the list can be
        // checked.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // A null adapter means the list was never filled, which is what a non-ONLINE reply must
        // lead to.
        assertNull(((AdapterView<?>) offline.findViewById(R.id.list)).getAdapter());
    }
}
