/*
 * Tests ImageGalleryView, which shows stored scans in three tabs: recent, favourites and not sent.
 * The sent, notSent and store helpers seed the ONprintEnrichedImage records before the gallery
 * opens, each with its own copy of a picture in the app's files. The gallery reads them on open,
 * and tests then use titles, cell and emptyArea to read each tab's grid. Taps on a cell go through
 * the connectivity check, the scan service and the action view. The action view is found through
 * android.R.id.content, because it reuses the gallery's toolbar ids.
 */
package com.syrano.sdk.view.imageMenu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintEnrichedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubs.scanservice.ScanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery: tabs of stored scans, edit mode, favourite and delete icons, back, and a tap that
 * searches a scan again and opens its actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageGalleryViewTest {

    /**
     * The Application from setUp, used for strings, the files dir and the connectivity service.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.grantedApp();
    }

    /** Stores a sent scan: the service's answer for a catalogue picture, read by the app. */
    private void sent(String id, String picture, String date) throws Exception {
        // A sent scan: the catalogue answer for the given id, sent = true, not a favourite.
        store(TestSupport.catalogueAnswer(id), picture, true, date, false);
    }

    /** Stores a scan as the camera stores it offline: a random id, no answer, its picture. */
    private void notSent(String picture, String date, boolean favourite) throws Exception {
        // An offline scan has no answer, so it gets a random id and the placeholder title.
        ONprintEnrichedImage image = new ONprintEnrichedImage();
        image.setONprintImageId(UUID.randomUUID().toString());
        image.setTitle(app.getString(R.string.no_sent));
        store(image, picture, false, date, favourite);
    }

    /** Stores the scan with a copy of the catalogue picture (or picture file) in the app's files, as the camera saves it. */
    private void store(ONprintEnrichedImage image, String picture, boolean sent, String date, boolean favourite) throws Exception {
        // A random file name keeps two scans of the same picture from sharing, or overwriting, one
        // file. The delete test relies on each scan owning its file.
        File copy = new File(app.getFilesDir(), UUID.randomUUID() + ".png");
        // A value containing '/' is taken as a file path as it stands. Otherwise it is a catalogue
        // name, for example "img-checker" becomes CATALOGUE + "img-checker.png".
        Files.copy(Paths.get(picture.contains("/") ? picture : TestSupport.CATALOGUE + picture + ".png"), copy.toPath());
        image.setPathONprintImageFile(copy.getAbsolutePath());
        image.setSent(sent);
        image.setFavorite(favourite);
        // The tests rely on this date string for the order in each tab, newest first.
        image.setDateOfScan(date);
        ONprintEnrichedImage.addNew(image);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageGalleryView open() {
        // Idles after setup, so the tabs have loaded the stored scans before any grid is read.
        ImageGalleryView gallery = Robolectric.buildActivity(ImageGalleryView.class).setup().get();
        idle();
        return gallery;
    }

    /**
     * Reads only the cells that are laid out, in the order shown.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.gallery_title)).getText().toString());
        }
        return titles;
    }

    private static View cell(RecyclerView grid, int position, int id) {
        return grid.getChildAt(position).findViewById(id);
    }

    /**
     * Looks in the grid's parent, so each tab's own empty-area view is found, not the first one in
     * the activity.
     */
    private static int emptyArea(RecyclerView grid) {
        return ((View) grid.getParent()).findViewById(R.id.info_empty_area).getVisibility();
    }

    /** Waits until the action view opened over the gallery shows its buttons. */
    private static void waitForActions(ImageGalleryView gallery) {
        // Waits for rows, not only the list, because the list can exist before it is filled.
        TestSupport.waitFor("the action view", () -> {
            RecyclerView list = gallery.findViewById(R.id.action_list);
            return list != null && list.getChildCount() > 0;
        });
    }

    /** The action view opened over the gallery (the gallery's own toolbar has the same ids). */
    private static View actionView(ImageGalleryView gallery) {
        // gallery.findViewById would return the gallery's toolbar first, since both use the same
        // ids. Going through the fragment's view reaches the action view's toolbar.
        return gallery.getFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    @Test
    public void tabsListNewestFirstWithEditFavouriteDeleteAndBack() throws Exception {
        // The dates set the order: the not-sent scan is the newest but does not appear in the
        // recent tab.
        sent("img-checker", "img-checker", "2025-01-01 10:00:00.000");
        sent("img-stripes", "img-stripes", "2025-01-02 10:00:00.000");
        notSent("img-columns", "2025-01-03 10:00:00.000", false);
        ImageGalleryView gallery = open();
        RecyclerView recent = gallery.findViewById(R.id.listOfRecent);
        RecyclerView favourites = gallery.findViewById(R.id.listOfFavorites);
        RecyclerView noSent = gallery.findViewById(R.id.listOfNoSent);

        // Recent holds only the sent scans, newest first, so the stripes answer (City Concert)
        // comes before the checker one.
        assertEquals(Arrays.asList("City Concert", "Spring Catalogue"), titles(recent));
        // Equal tops mean the two cells sit side by side in one row of the grid.
        assertEquals(cell(recent, 0, R.id.gallery_image).getTop(), cell(recent, 1, R.id.gallery_image).getTop());
        assertEquals(View.VISIBLE, emptyArea(favourites));
        assertEquals(Arrays.asList(app.getString(R.string.no_sent)), titles(noSent));

        // Edit switches every tab to delete mode, Done back
        TextView edit = gallery.findViewById(R.id.toolbar_star_text);
        edit.performClick();
        assertEquals(app.getString(R.string.terminated), edit.getText().toString());
        // The favourites tab is empty here, so only recent and not-sent cells are checked.
        for (RecyclerView grid : new RecyclerView[]{recent, noSent}) {
            assertEquals(View.VISIBLE, cell(grid, 0, R.id.gallery_delete).getVisibility());
            assertEquals(View.INVISIBLE, cell(grid, 0, R.id.gallery_favorite).getVisibility());
            // In edit mode the image is not clickable, so a tap cannot start a search while
            // deleting.
            assertFalse(cell(grid, 0, R.id.gallery_image).isClickable());
        }
        edit.performClick();
        assertEquals(View.INVISIBLE, cell(noSent, 0, R.id.gallery_delete).getVisibility());

        // the favourite icon toggles
        cell(recent, 0, R.id.gallery_favorite).performClick();
        // Idles so the tabs' refresh after the toggle has run before favourites are read.
        idle();
        assertEquals(Arrays.asList("City Concert"), titles(favourites));
        assertEquals(View.INVISIBLE, emptyArea(favourites));
        // Un-starring works from the favourites tab too, and emptying it brings back its empty
        // area.
        cell(favourites, 0, R.id.gallery_favorite).performClick();
        idle();
        assertTrue(ONprintEnrichedImage.getFavorites().isEmpty());
        assertEquals(View.VISIBLE, emptyArea(favourites));

        // the delete icon removes the scan and its picture
        String path = ONprintEnrichedImage.getRecent().get(1).getPathONprintImageFile();
        // Edit was clicked twice above, so this third click enters edit mode again.
        edit.performClick();
        cell(recent, 1, R.id.gallery_delete).performClick();
        idle();
        assertEquals(Arrays.asList("City Concert"), titles(recent));
        assertEquals(1, ONprintEnrichedImage.getRecent().size());
        assertFalse(new File(path).exists());

        gallery.onBackPressed();
        // Back goes to CameraView and finishes the gallery.
        assertEquals(CameraView.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void tappingASentScanSearchesItByIdAndOpensItsActions() throws Exception {
        // its picture is another one's: only a search by id finds it again
        sent("img-stripes", "img-disc", "2025-01-02 10:00:00.000");
        ImageGalleryView gallery = open();
        RecyclerView recent = gallery.findViewById(R.id.listOfRecent);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info, so it can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the tap only shows the connection toast, and no action view opens.
        cell(recent, 0, R.id.gallery_image).performClick();
        assertEquals(app.getString(R.string.not_have_connection_internet), TestSupport.waitForToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        cell(recent, 0, R.id.gallery_image).performClick();
        waitForActions(gallery);
        assertTrue(gallery.getFragmentManager().findFragmentById(android.R.id.content) instanceof DisplayActionView);
        // The tabs are hidden while the action view is shown, and come back after its back button.
        assertEquals(View.GONE, gallery.findViewById(R.id.tab_layout).getVisibility());
        // no recognised TitleStyle: the default dark bar and white text
        TextView title = gallery.findViewById(R.id.image_title);
        assertEquals("City Concert", title.getText().toString());
        // With no usable TitleStyle, the bar is plain black shown at 60% through the view's alpha,
        // with white text.
        assertEquals(Color.BLACK, ((ColorDrawable) gallery.findViewById(R.id.title_background).getBackground()).getColor());
        assertEquals(0.6f, gallery.findViewById(R.id.title_background).getAlpha(), 0.001f);
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        actionView(gallery).findViewById(R.id.toolbar_back_area).performClick();
        idle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tab_layout).getVisibility());
        // After closing the action view, the adapter's static authClick flag reads true.
        assertTrue(ImageGalleryAdapter.authClick);
    }

    @Test
    public void tappingANotSentScanSearchesItsPictureAndReplacesIt() throws Exception {
        // The service handle is used at the end to read the reported clicks.
        ScanService service = TestSupport.service();
        notSent("img-checker", "2025-01-01 10:00:00.000", true);
        notSent("img-columns", "2025-01-02 10:00:00.000", false);
        ImageGalleryView gallery = open();

        // a favourite not sent: from the Favorites tab too it is searched by its picture
        cell(gallery.findViewById(R.id.listOfFavorites), 0, R.id.gallery_image).performClick();
        waitForActions(gallery);
        assertEquals("Spring Catalogue", ((TextView) gallery.findViewById(R.id.image_title)).getText().toString());
        List<ONprintEnrichedImage> favourites = ONprintEnrichedImage.getFavorites();
        assertEquals(1, favourites.size());
        assertEquals("img-checker", favourites.get(0).getONprintImageId());
        // The stored record is replaced by the service's answer: its id becomes img-checker and it
        // is now marked sent, still a favourite.
        assertTrue(favourites.get(0).isSent());
        actionView(gallery).findViewById(R.id.toolbar_back_area).performClick();
        idle();

        // a single auto-trigger action launches at once, its click reported
        cell(gallery.findViewById(R.id.listOfNoSent), 0, R.id.gallery_image).performClick();
        TestSupport.waitFor("the auto-trigger action", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent page = TestSupport.nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.scan-service.example/pages/museum.html", page.getStringExtra("URL"));
        assertTrue(ONprintEnrichedImage.getNoSent().isEmpty());
        // Both scans are now sent and listed in recent, and none is left unsent.
        assertEquals(2, ONprintEnrichedImage.getRecent().size());
        // The click report is sent asynchronously, so the test waits for the service to record it.
        TestSupport.waitFor("the click report", () -> !service.clicks().isEmpty());
        assertEquals("act-museum-url", service.clicks().get(0).actionId);
    }

    @Test
    public void notSentScanWithoutItsPictureFailsAndOneOfACodeAloneIsACodeScan() throws Exception {
        notSent("img-columns", "2025-01-01 10:00:00.000", false);
        // Deletes the stored picture file, so a search of this scan has no picture to read.
        assertTrue(new File(ONprintEnrichedImage.getNoSent().get(0).getPathONprintImageFile()).delete());
        // a printed QR code that the service does not know
        BitMatrix qr = new QRCodeWriter().encode("http://www.scan-service.example/qr", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage code = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Dark modules become black (0) and the rest white, which gives a plain 300 x 300 code
        // picture.
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) code.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
        File file = new File(app.getFilesDir(), "code.png");
        ImageIO.write(code, "png", file);
        // The path contains '/', so store copies this file as it stands.
        notSent(file.getPath(), "2025-01-02 10:00:00.000", false);
        ImageGalleryView gallery = open();
        RecyclerView noSent = gallery.findViewById(R.id.listOfNoSent);

        // Newest first puts the code at index 0 and the scan without its picture at index 1, which
        // fails with the generic error.
        cell(noSent, 1, R.id.gallery_image).performClick();
        assertEquals(app.getString(R.string.unknown_error), TestSupport.waitForToast());

        cell(noSent, 0, R.id.gallery_image).performClick();
        TestSupport.waitFor("the code's scan", () -> !ONprintEnrichedImage.getRecent().isEmpty());
        // The service does not know this picture, so the stored scan comes from the code alone and
        // its source is QRCODE.
        assertEquals(ImageScanSource.QRCODE.toString(), ONprintEnrichedImage.getRecent().get(0).getSource());
        waitForActions(gallery);
        actionView(gallery).findViewById(R.id.toolbar_back_area).performClick();
        idle();
    }
}
