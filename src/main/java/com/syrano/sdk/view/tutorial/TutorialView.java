/*
 * Runs the tutorial as a ViewPager of slide fragments. There are four slides, or five when
 * SDKLayouts supplies a fifth layout, meaning get_tuto_5() is non-zero. Each page change swaps the
 * page-marker image to match that layout set and calls onResume on the fragment the adapter
 * returns for that position. The floating button to leave the tutorial is shown only on the last
 * slide. Both that button and the back key lead to the camera screen.
 */
package com.syrano.sdk.view.tutorial;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ViewPagerAdapter;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.view.camera.CameraView;

import java.util.ArrayList;
import java.util.List;

public class TutorialView extends FragmentActivity {
    ViewPager viewPager;
    FloatingActionButton btTutorial;
    AppCompatImageView marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_view);

        // The fragment list is built before the adapter, so the page count is fixed when the
        // activity is created.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getFragment());
        viewPagerAdapter.notifyDataSetChanged();

        viewPager = findViewById(R.id.viewpager);
        marker = findViewById(R.id.marker);
        btTutorial = findViewById(R.id.button_tutorial);
        // The pressed color is set after the click listener is attached; the button itself starts
        // hidden or shown according to the layout.
        btTutorial.setOnClickListener(v -> { goToCameraView();});
        btTutorial.setColorPressedResId(R.color.colorPrimary);

        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        // Page 0 is already current, so its marker is set here; onPageSelected fires only on later
        // changes.
        marker.setImageResource(default_marker());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageSelected(int position) {
                int imgRef;
                boolean withFlow = false;

                switch (position){
                    // Each case calls onResume on the selected fragment, which starts the slide's
                    // enter transition when animations are on.
                    case 0: imgRef = default_marker();  viewPagerAdapter.getItem(position).onResume(); break;
                    case 1: imgRef = (SDKLayouts.get_tuto_5() == 0)? R.drawable.marker_tuto_slide_2 : R.drawable.marker_tuto_slide_2_5;  viewPagerAdapter.getItem(position).onResume(); break;
                    case 2: imgRef = (SDKLayouts.get_tuto_5() == 0)? R.drawable.marker_tuto_slide_3 : R.drawable.marker_tuto_slide_3_5;  viewPagerAdapter.getItem(position).onResume(); break;
                    // On page index 3, withFlow is true only in the four-slide set, where this is
                    // the last slide; in the five-slide set it stays false.
                    case 3:
                        if(SDKLayouts.get_tuto_5() == 0) {imgRef = R.drawable.marker_tuto_slide_4; withFlow = true;}
                        else imgRef = R.drawable.marker_tuto_slide_4_5;
                        viewPagerAdapter.getItem(position).onResume();
                        break;
                    case 4:
                        // Index 4 exists only in the five-slide set, so the _5 marker is used
                        // unconditionally.
                        imgRef = R.drawable.marker_tuto_slide_5_5;
                        viewPagerAdapter.getItem(position).onResume();
                        withFlow = true;
                        break;

                    default: imgRef = default_marker(); viewPagerAdapter.getItem(position).onResume(); break;
                }

                marker.setImageResource(imgRef);

                // Show the button only on the last slide
                if(withFlow){
                    btTutorial.show(true);
                }else{
                    btTutorial.hide(true);
                }

            }
        });
    }

    /**
     * Picks the first-slide marker for the four-slide set when get_tuto_5() is 0, or the _5
     * variant otherwise.
     */
    private int default_marker(){
        return (SDKLayouts.get_tuto_5() == 0)? R.drawable.marker_tuto_slide_1 : R.drawable.marker_tuto_slide_1_5;
    }

    /**
     * Leaves the tutorial only once CameraView reports it has stopped. Otherwise it stays put and
     * shows a centered full-width short toast, so the user can try again.
     */
    public void goToCameraView() {
        if (CameraView.getIsStopped()) {
            startActivity(CameraButtons.getCameraIntent(this));
            finish();
        } else {
            CustomToast.showToast(this, getString(R.string.camera_view_not_finished), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, false);
        }
    }

    /**
     * Slides 1 to 4 are always present; the fifth is added only when its layout id is non-zero,
     * which matches the marker and button rules in onPageSelected.
     */
    private List<Fragment> getFragment() {
        List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(new TutorialOne());
        fList.add(new TutorialTwo());
        fList.add(new TutorialThree());
        fList.add(new TutorialFour());
        if(SDKLayouts.get_tuto_5() != 0) fList.add(new TutorialFive());

        return fList;
    }

    /**
     * Back does not close the tutorial directly; it follows the same camera rule as the button, so
     * an unfinished camera view keeps the user here.
     */
    @Override
    public void onBackPressed() {
        goToCameraView();
    }


}
