/*
 * Tests DisplayActionView as CameraView opens it after a scan. The public static helpers scan and
 * actionList let other tests drive a CameraView and wait until its action list has rows. Most
 * tests go through a real scan of a catalogue picture and then read title, picture, button and
 * toolbar views by id. The last test also adds the fragment directly and calls
 * CameraPresenter.goToActionView with a hand-built answer. The fixed qualifiers (360x640 dp at
 * xhdpi, density 2) make the pixel sizes checked below predictable.
 */
package com.syrano.sdk.view.displayAction;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.presenter.CameraPresenter;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.models.ONprintEnrichedImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action view as the camera opens it after a scan (no AR module): title, picture, styled
 * buttons, favourite star, back, auto-trigger and no actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DisplayActionViewTest {

    /**
     * A new CameraView is built for every test in setUp.
     */
    private CameraView camera;

    @Before
    public void setUp() {
        TestSupport.grantedApp();
        camera = Robolectric.buildActivity(CameraView.class).setup().get();
    }

    /** Points the camera at a catalogue picture and presses the photo button. */
    public static void scan(CameraView camera, String picture) {
        TestSupport.cameraSees(picture);
        // The scan starts on the click, and its result arrives later, so callers must wait
        // afterwards, for example with actionList.
        camera.findViewById(R.id.bt_camera).performClick();
    }

    /** Waits until the action view of the scan shows its buttons, and gives its list. */
    public static RecyclerView actionList(CameraView camera) {
        // Waits for at least one row, not just for the list, because the list can exist before its
        // adapter has filled it.
        TestSupport.waitFor("the action view", () -> {
            RecyclerView list = camera.findViewById(R.id.action_list);
            return list != null && list.getChildCount() > 0;
        });
        // Looks the list up again, since the waiting lambda cannot return it.
        return camera.findViewById(R.id.action_list);
    }

    @Test
    public void scanShowsStyledSortedActionsWithStarAndBack() {
        scan(camera, "img-checker");
        RecyclerView list = actionList(camera);

        // title styled by the TitleStyle: rgba bar, amber bold italic text
        TextView title = camera.findViewById(R.id.image_title);
        assertEquals("Spring Catalogue", title.getText().toString());
        // The title bar's colour keeps the style's alpha: 217 of 255, about 85% opacity.
        assertEquals(Color.argb(217, 26, 35, 126),
                ((ColorDrawable) camera.findViewById(R.id.title_background).getBackground()).getColor());
        assertEquals(0xFFFFC107, title.getCurrentTextColor());
        assertEquals(Typeface.BOLD_ITALIC, title.getTypeface().getStyle());
        ImageView picture = camera.findViewById(R.id.action_background_view);
        // The scan's picture is loaded asynchronously, so the test waits for a drawable before
        // checking that it is visible.
        TestSupport.waitFor("the scan's picture", () -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, picture.getVisibility());

        // sorted by priority then order, DATA hidden
        List<String> names = new ArrayList<>();
        // Reads only the rows that have been laid out. The expected seven names rely on all of
        // them fitting in the 640 dp screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_action)).getText().toString());
        }
        assertEquals(Arrays.asList("Open the catalogue", "Order by mail", "Call the shop", "Text SPRING",
                "Find the shop", "Opening evening", "Save the contact"), names);

        // URL: 5x1 card, picture covering it, bold text
        View url = list.getChildAt(0);
        // For the 5:1 card, the height should be a fifth of the width. The tolerance of 1 px
        // allows for rounding.
        assertEquals(url.getWidth() / 5f, url.getHeight(), 1);
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) url.findViewById(R.id.background_image_action)).getScaleType());
        assertEquals(Typeface.BOLD, ((TextView) url.findViewById(R.id.text_action)).getTypeface().getStyle());
        // EMAIL: ratio 7:2, rgba colour, picture contained on the right, italic 32sp text at the top left
        View email = list.getChildAt(1);
        // A 7:2 ratio means height = width * 2 / 7. For example, a 700 px card would be 200 px
        // high.
        assertEquals(email.getWidth() * 2 / 7f, email.getHeight(), 1);
        GradientDrawable emailBackground = (GradientDrawable) email.findViewById(R.id.background_button_action).getBackground();
        // The GradientDrawable keeps the style's rgba colour, alpha included, as its default
        // colour.
        assertEquals(Color.argb(230, 255, 193, 7), emailBackground.getColor().getDefaultColor());
        FrameLayout.LayoutParams contained = (FrameLayout.LayoutParams) email.findViewById(R.id.background_image_action).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, contained.width);
        assertEquals(Gravity.END, contained.gravity);
        TextView emailText = email.findViewById(R.id.text_action);
        assertEquals(Typeface.ITALIC, emailText.getTypeface().getStyle());
        // 32sp at density 2 (xhdpi) with the default font scale is 64 px. The 0.5 tolerance covers
        // rounding.
        assertEquals(64f, emailText.getTextSize(), 0.5f);
        assertEquals(Gravity.TOP | Gravity.START, ((FrameLayout.LayoutParams) email.findViewById(R.id.text_action_area).getLayoutParams()).gravity);
        // MAP: plain colour with its opacity, radius, text and 32 x 3 px icon at the bottom right
        View map = list.getChildAt(4);
        View mapBackground = map.findViewById(R.id.background_button_action);
        assertEquals(0xFF00897B, ((GradientDrawable) mapBackground.getBackground()).getColor().getDefaultColor());
        // For MAP, the opacity is applied to the background view's alpha, not to the colour, which
        // stays fully opaque.
        assertEquals(0.7f, mapBackground.getAlpha(), 0.001f);
        assertEquals(36f, ((GradientDrawable) mapBackground.getBackground()).getCornerRadius(), 0.001f);
        assertEquals(Gravity.END | Gravity.BOTTOM, ((FrameLayout.LayoutParams) map.findViewById(R.id.text_action_area).getLayoutParams()).gravity);
        FrameLayout.LayoutParams icon = (FrameLayout.LayoutParams) map.findViewById(R.id.icon_action).getLayoutParams();
        assertEquals(Gravity.END | Gravity.BOTTOM, icon.gravity);
        // The icon's layout width of 96 px is the value the existing comment gives as 32 x 3 px.
        assertEquals(96, icon.width);
        // VCARD: hidden button, transparent, text still shown; no icon
        View vcard = list.getChildAt(6);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) vcard.findViewById(R.id.background_button_action).getBackground()).getColor());
        // The VCARD icon is INVISIBLE rather than GONE, so it still takes its place in the layout.
        assertEquals(View.INVISIBLE, vcard.findViewById(R.id.icon_action).getVisibility());

        // the star toggles the scan's favourite
        camera.findViewById(R.id.toolbar_star_icon).performClick();
        List<ONprintEnrichedImage> favourites = ONprintEnrichedImage.getFavorites();
        assertEquals(1, favourites.size());
        assertEquals("img-checker", favourites.get(0).getONprintImageId());
        camera.findViewById(R.id.toolbar_star_icon).performClick();
        assertEquals(0, ONprintEnrichedImage.getFavorites().size());

        // back closes the action view
        camera.findViewById(R.id.toolbar_back_area).performClick();
        // Runs the pending fragment removal before the container and DisplayActionView.isOn are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(camera.getFragmentManager().findFragmentById(R.id.container));
        assertFalse(DisplayActionView.isOn());
    }

    @Test
    public void singleAutoTriggerLaunchesAtOnceAndNoActionsToasts() {
        // The img-columns answer has one auto-trigger action, so its page opens straight away in
        // WebViewActivity and the action view never comes on.
        scan(camera, "img-columns");
        TestSupport.waitFor("the auto-trigger action", () -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent page = TestSupport.nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.scan-service.example/pages/museum.html", page.getStringExtra("URL"));
        assertFalse(DisplayActionView.isOn());

        // A fresh activity is used for the second scan, since the first one has already started
        // the web page.
        CameraView second = Robolectric.buildActivity(CameraView.class).setup().get();
        scan(second, "img-disc");
        // A scan with no actions only shows a toast, and no action view opens.
        assertEquals(second.getString(R.string.no_action), TestSupport.waitForToast());
        assertFalse(DisplayActionView.isOn());
    }

    @Test
    public void pageWithoutItsScanOrWithStylesTheParsersRejectStillShows() throws Exception {
        // as when the system recreates the page after the process was gone: no scan
        DisplayActionView recreated = DisplayActionView.newInstance(null, () -> { });
        camera.getFragmentManager().beginTransaction().add(R.id.container, recreated).commit();
        assertEquals(camera.getString(R.string.no_action), TestSupport.waitForToast());
        // The empty page is removed so the next action view can take the container.
        camera.getFragmentManager().beginTransaction().remove(recreated).commit();

        // a title style without its text part, colours no parser reads
        JSONObject answer = new JSONObject().put("Id", "img-odd").put("Title", "Odd styles")
                .put("TitleStyle", "{\"model\":\"ONPrint-V2.0\",\"button\":{\"background-color\":\"#1A237E\",\"opacity\":1}}")
                .put("Actions", new JSONArray().put(new JSONObject().put("Type", "URL").put("Name", "Open").put("Id", "act-odd")
                        .put("Style", "{\"model\":\"ONPrint-V2.0\",\"text\":{\"color\":\"gold-ish\",\"background-color\":\"dark\"}}")
                        .put("Content", "{\"Url\":\"http://files.scan-service.example/pages/spring.html\"}")));
        // Opens the action view through the presenter directly, bypassing the camera and the
        // service.
        new CameraPresenter(camera, camera).goToActionView(camera, new ONprintEnrichedImage(camera, answer), () -> { });
        RecyclerView list = actionList(camera);
        assertEquals("Odd styles", ((TextView) camera.findViewById(R.id.image_title)).getText().toString());
        assertEquals("Open", ((TextView) list.getChildAt(0).findViewById(R.id.text_action)).getText().toString());
    }
}
