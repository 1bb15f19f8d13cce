/*
 * Checks the tutorial activity in two runs that share the static settings in SDKLayouts and
 * MainScreen: the default four-slide animated tutorial, then a five-slide layout with animation
 * off and a fixed screen width. Both runs pass through showPages. It steps the ViewPager one page
 * at a time and idles the main looper so the page-change work runs, then checks the marker
 * drawable, the finish button and the slide animations. assertCameraOpened then checks the intent
 * that was started and that the tutorial is finishing. The second run also presses back while a
 * CameraView exists, and again once that camera is destroyed.
 */
package com.syrano.sdk.view.tutorial;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.syrano.TestSupport;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ViewPagerAdapter;
import com.syrano.sdk.view.camera.CameraView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the tutorial. SDKLayouts' switches only ever turn off, so the tests run in name order,
 * the animated one first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialViewTest {

    /** The illustration of each slide. */
    private static final int[] SLIDES = {R.id.ill_slide_1, R.id.ill_slide_2_b, R.id.ill_slide_3,
            R.id.ill_slide_4, R.id.ill_slide_5};

    @Test
    public void a_fourAnimatedSlidesThenFinishOpensTheCamera() {
        // setup() takes the activity through creation to resumed, so the pager, its adapter and
        // the marker exist before showPages looks them up.
        TutorialView tutorial = Robolectric.buildActivity(TutorialView.class).setup().get();
        // One marker per page, so its length also fixes the page count that showPages expects from
        // the adapter: four here.
        int[] markers = {R.drawable.marker_tuto_slide_1, R.drawable.marker_tuto_slide_2,
                R.drawable.marker_tuto_slide_3, R.drawable.marker_tuto_slide_4};
        // With animated true, pages 1 to 3 must carry an animation on their illustration and page
        // 0 must not.
        showPages(tutorial, markers, true);
        // showPages leaves the last page current, the only one where the button is visible, so the
        // click reaches it.
        tutorial.findViewById(R.id.button_tutorial).performClick();
        assertCameraOpened(tutorial);
    }

    @Test
    public void b_fiveStillSquareSlidesAndBackWaitsForTheCamera() {
        // Set before the activity is built, so its creation already sees the five-slide layout and
        // no animation.
        SDKLayouts.set_tutorial_layout_5(R.layout.tutorial_five);
        SDKLayouts.no_tuto_anim();
        // Screen width 480, so each slide below is expected as a 480 by 480 square inside a
        // container 480 tall.
        MainScreen.width = 480;
        TutorialView tutorial = Robolectric.buildActivity(TutorialView.class).setup().get();
        int[] markers = {R.drawable.marker_tuto_slide_1_5, R.drawable.marker_tuto_slide_2_5,
                R.drawable.marker_tuto_slide_3_5, R.drawable.marker_tuto_slide_4_5, R.drawable.marker_tuto_slide_5_5};
        // False: no page may carry an animation, the last one included.
        List<View> pages = showPages(tutorial, markers, false);

        for (int page = 0; page < 5; page++) {
            View slide = pages.get(page).findViewById(SLIDES[page]);
            assertEquals(480, slide.getLayoutParams().width);
            assertEquals(480, slide.getLayoutParams().height);
            assertEquals(480, ((View) slide.getParent()).getLayoutParams().height);
        }
        // The second page shows its b illustration; the a illustration is hidden, not just
        // invisible.
        assertEquals(View.GONE, pages.get(1).findViewById(R.id.ill_slide_2_a).getVisibility());

        // create() only: a CameraView now exists without being resumed, and while it exists back
        // must not open the camera.
        ActivityController<CameraView> camera = Robolectric.buildActivity(CameraView.class).create();
        // Back is held: a toast with camera_view_not_finished, the tutorial stays open and nothing
        // is started.
        tutorial.onBackPressed();
        assertEquals(tutorial.getString(R.string.camera_view_not_finished), TestSupport.waitForToast());
        assertFalse(tutorial.isFinishing());
        assertNull(TestSupport.nextStartedActivity());
        // Once the camera is destroyed, the next back press goes through and opens a new camera.
        camera.destroy();
        tutorial.onBackPressed();
        assertCameraOpened(tutorial);
    }

    /**
     * Turns the pages one by one as a swipe does: the marker follows, the button is on the last
     * only, and the slides after the first slide in when animated. Gives each page's view.
     */
    private static List<View> showPages(TutorialView tutorial, int[] markers, boolean animated) {
        List<View> pages = new ArrayList<>();
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        View button = tutorial.findViewById(R.id.button_tutorial);
        ImageView marker = tutorial.findViewById(R.id.marker);
        // The adapter must hold exactly one page per marker given.
        assertEquals(markers.length, pager.getAdapter().getCount());
        for (int page = 0; page < markers.length; page++) {
            pager.setCurrentItem(page);
            // Idling runs the work that setCurrentItem left on the main thread, so the page's
            // view, marker and button are updated before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter's item is a fragment; its view is what the checks and the caller search
            // for slide ids.
            pages.add(((ViewPagerAdapter) pager.getAdapter()).getItem(page).getView());
            boolean slides = pages.get(page).findViewById(SLIDES[page]).getAnimation() != null;
            // For four animated pages this expects false, true, true, true; when not animated
            // every page expects false.
            assertEquals(animated && page > 0 && page < 4, slides);
            // The shadow records which drawable resource the marker image was made from, so this
            // compares resource ids and not bitmaps.
            assertEquals(markers[page], shadowOf(marker.getDrawable()).getCreatedFromResId());
            // Only the last index shows the button; all other pages keep it INVISIBLE, so it still
            // takes up its space.
            assertEquals(page == markers.length - 1 ? View.VISIBLE : View.INVISIBLE, button.getVisibility());
        }
        // Going back one page must hide the button again; with four markers this visits page 2 and
        // then returns to page 3.
        pager.setCurrentItem(markers.length - 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, button.getVisibility());
        pager.setCurrentItem(markers.length - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    /**
     * The next started intent must name CameraView, and the tutorial must be finishing, so back
     * does not return to it.
     */
    private static void assertCameraOpened(TutorialView tutorial) {
        Intent intent = TestSupport.nextStartedActivity();
        assertNotNull(intent);
        assertEquals(CameraView.class.getName(), intent.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
