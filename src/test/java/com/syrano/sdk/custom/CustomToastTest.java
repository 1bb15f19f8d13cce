/*
 * Robolectric tests, under legacy graphics, of CustomToast's good and error toasts and of the font
 * CustomTextview applies. Toasts are read back through ShadowToast and checked for text,
 * background colour, gravity, offset and duration. Fonts are identified by the file name that the
 * legacy Typeface shadow records.
 */
package com.syrano.sdk.custom;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Job 15: CustomToast's layouts and CustomTextview's fonts (legacy graphics, which name a
 * typeface's file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CustomToastTest {

    @Test
    public void goodAndErrorToastsShowTheTextOnTheirColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The good toast's x offset is this dimension negated.
        int margin = (int) activity.getResources().getDimension(R.dimen.ic_ar_toast_margin_end);

        CustomToast.showToast(activity, "Versions 3.2.1.13", Toast.LENGTH_LONG, Gravity.BOTTOM, true);
        Toast good = ShadowToast.getLatestToast();
        assertToast(good, "Versions 3.2.1.13", R.color.toast_good);
        assertEquals(Gravity.BOTTOM, good.getGravity());
        assertEquals(-margin, good.getXOffset());

        CustomToast.showToast(activity, "No internet connection");
        Toast error = ShadowToast.getLatestToast();
        // showToast reuses one Toast object, so the second call changes the first toast instead of
        // making a new one.
        assertSame(good, error);
        assertToast(error, "No internet connection", R.color.toast_error);
        // The two-argument form gives a long error toast stretched across the screen.
        assertEquals(Toast.LENGTH_LONG, error.getDuration());
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, error.getGravity());
    }

    @Test
    public void laidOutTextViewsUseTheRegularAssetFontKeepingTheirStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomToast.showToast(activity, "text");
        CustomTextview text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        // Under legacy graphics, the family name is the asset path the font was loaded from.
        assertEquals("fonts/roboto-regular.ttf", fontFile(text.getTypeface()));

        View camera = activity.getLayoutInflater().inflate(R.layout.camera_view, null);
        CustomTextview title = camera.findViewById(R.id.title_drawer);
        assertEquals("fonts/roboto-regular.ttf", fontFile(title.getTypeface()));
        // The bold style set on the drawer title survives the switch to the regular asset font.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());

        // made in code, without attributes: the default font
        assertEquals(new TextView(activity).getTypeface(), new CustomTextview(activity).getTypeface());
    }

    private static void assertToast(Toast toast, String text, int colour) {
        View view = toast.getView();
        assertEquals(text, ((CustomTextview) view.findViewById(R.id.toast_text)).getText().toString());
        // The background is a ColorDrawable whose colour must equal the resource resolved through
        // the view's context.
        assertEquals(view.getContext().getColor(colour), ((ColorDrawable) view.getBackground()).getColor());
    }

    private static String fontFile(Typeface typeface) {
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }
}
