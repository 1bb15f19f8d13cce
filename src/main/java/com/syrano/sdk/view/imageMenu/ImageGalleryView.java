/*
 * Hosts the recent, favourite and not-sent image tabs in a swipeable pager under a toolbar with a
 * back area and an edit toggle. onCreate finds the views, adds three tabs and the pager adapter,
 * and keeps the pager and tabs in step in both directions. showEditButton hides the edit text when
 * the chosen tab's list is empty. The edit toggle pushes delete mode to all three pages. Every way
 * back opens the camera screen and finishes this activity. tabLayout and toolbar are static so
 * fragments can call displayNavBar, which needs onCreate to have run.
 */
package com.syrano.sdk.view.imageMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syrano.sdk.R;
import com.syrano.sdk.adapter.PagerAdapter;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.ws.models.Ar;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

public class ImageGalleryView extends AppCompatActivity {
    private final String TAG = "ImageGaleryV";
    private static TabLayout tabLayout;
    ViewPager viewPager;

    // toolbar
    private static FrameLayout toolbar;
    LinearLayout toolbarBackArea;
    AppCompatImageView toolbarStarIcon;
    View toolbarBackground;
    CustomTextview toolbarStarTxt;
    private boolean isEditBtnClicked = false;

    /**
     * Shared across instances; the fragments read it in onResume to set both the nav bar and image
     * taps.
     */
    public static boolean visibility = true;

    /**
     * Uses GONE, so hidden bars give their space to the content.
     */
    public static void displayNavBar(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_view);

        tabLayout = findViewById(R.id.tab_layout);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.pager);
        toolbarBackArea = findViewById(R.id.toolbar_back_area);
        toolbarStarIcon = findViewById(R.id.toolbar_star_icon);
        toolbarBackground = findViewById(R.id.toolbar_background);
        toolbarStarTxt = findViewById(R.id.toolbar_star_text);
        tabLayout.setupWithViewPager(viewPager);

        // The star text serves as the edit toggle; the back area leads to the camera.
        toolbarStarTxt.setOnClickListener(view -> txtEditClicked());
        toolbarBackArea.setOnClickListener(view -> icBackClicked());

        setToolbar();

        // Tab order is 0 recent, 1 favourite, 2 not sent; getSize and the casts in txtEditClicked
        // depend on it.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.recent)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favorite)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.no_sent)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The edit button is shown only when the starting tab's list is not empty.
        showEditButton(getIntent().getIntExtra("PAGE_ID", 0));

        // The page count comes from the tabs just added, which is three.
        final PagerAdapter adapter = new PagerAdapter
                (getBaseContext(), getSupportFragmentManager(), tabLayout.getTabCount());
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        // PAGE_ID picks the starting page, 0 when absent, the same value already used for the edit
        // button.
        viewPager.setCurrentItem(getIntent().getIntExtra("PAGE_ID", 0));
        // A limit of 3 keeps every page of the three alive, so each fragment's static views stay
        // set while another tab shows.
        viewPager.setOffscreenPageLimit(3);
        // Swipes select the matching tab, and the listener below moves the pager on taps. A
        // selection from either side re-checks the edit button.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                showEditButton(position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Solid primary colour, with the back area and edit text visible and the star icon hidden.
     */
    private void setToolbar() {
        toolbarBackground.setBackgroundColor
                (ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        toolbarBackground.setAlpha(1f);
        toolbarBackArea.setVisibility(View.VISIBLE);
        toolbarStarIcon.setVisibility(View.GONE);
        toolbarStarTxt.setVisibility(View.VISIBLE);
    }

    public void goToCameraView() {
        Log.i(TAG, "goToCameraView");
        // finish removes the gallery from the back stack, so leaving the camera does not return
        // here.
        startActivity(CameraButtons.getCameraIntent(this));
        finish();
    }

    public void icBackClicked() {
        goToCameraView();
    }

    /**
     * Flips edit mode and its label between edit and terminated, then pushes the new mode to the
     * pages at 0, 1 and 2. instantiateItem is used to reach each page, and the casts rely on the
     * tab order above.
     */
    public void txtEditClicked() {
        if (isEditBtnClicked) {
            isEditBtnClicked = false;
            toolbarStarTxt.setText(getString(R.string.edit));
        } else {
            isEditBtnClicked = true;
            toolbarStarTxt.setText(getString(R.string.terminated));
        }
        ((RecentView) viewPager.getAdapter().instantiateItem(viewPager, 0))
                .deleteImages(isEditBtnClicked);
        ((FavoriteView) viewPager.getAdapter().instantiateItem(viewPager, 1))
                .deleteImages(isEditBtnClicked);
        ((NoSentView) viewPager.getAdapter().instantiateItem(viewPager, 2))
                .deleteImages(isEditBtnClicked);
    }

    @Override
    public void onBackPressed() {
        goToCameraView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When Ar.hasAr() holds, the camera is left as it is.
        if (Ar.hasAr())
            return;
        // Any exception from the release, including an unset preview, is logged and swallowed so
        // pausing continues.
        try {
            CameraView.cameraPreview.releaseCamera();
            Log.i(TAG, "camera has been released");
        } catch (Exception e) {
            Log.e(TAG, "onPause Exception");
        }
    }

    /**
     * Maps a tab index to the size of its list; any other index gives 0, which hides the edit
     * button.
     */
    private int getSize(int index) {
        switch (index) {
            case 0:
                return ONprintEnrichedImage.getRecent().size();
            case 1:
                return ONprintEnrichedImage.getFavorites().size();
            case 2:
                return ONprintEnrichedImage.getNoSent().size();
        }
        return 0;
    }

    /**
     * Changes only visibility; the current edit mode and its label are kept.
     */
    private void showEditButton(int index) {
        int size = getSize(index);
        toolbarStarTxt.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
    }
}
