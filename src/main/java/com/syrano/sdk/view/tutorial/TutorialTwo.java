/*
 * Inflates the second tutorial slide, which has two illustrations. Without animation, the first
 * one is removed from layout and the second becomes a square as wide as the screen inside a top
 * frame of that height. With animation, both get start transitions on resume and stop transitions
 * on pause. The first illustration's calls use 400 and the second's use 600.
 */
package com.syrano.sdk.view.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.core.utils.OnprintFunct;

public class TutorialTwo extends Fragment {
    AppCompatImageView ill_slide_2a;
    AppCompatImageView ill_slide_2b;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SDKLayouts.get_tuto_2(), container, false);
        ill_slide_2a = view.findViewById(R.id.ill_slide_2_a);
        ill_slide_2b = view.findViewById(R.id.ill_slide_2_b);

        if(!SDKLayouts.is_with_anim()){
            // GONE rather than INVISIBLE, so the hidden illustration takes no space in the static
            // layout.
            ill_slide_2a.setVisibility(View.GONE);

            // For a screen width of 1080, the remaining illustration becomes 1080 by 1080 and the
            // top frame is 1080 high.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(MainScreen.width, MainScreen.width);
            ill_slide_2b.setLayoutParams(layoutParam);

            FrameLayout screen_top = view.findViewById(R.id.screen_top);

            // Change the height of the layout
            ViewGroup.LayoutParams params = screen_top.getLayoutParams();
            params.height = MainScreen.width;
            screen_top.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(SDKLayouts.is_with_anim()) {
            // The two calls differ only in their first number, 400 and 600. Their stop calls in
            // onPause swap the last two values.
            OnprintFunct.setTransitionAnimStart(ill_slide_2a, 400, 0f, 0f, 1500f, 0f);
            OnprintFunct.setTransitionAnimStart(ill_slide_2b, 600, 0f, 0f, 1500f, 0f);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(SDKLayouts.is_with_anim()) {
            // Mirrors onResume for both illustrations, with the last two numbers swapped.
            OnprintFunct.setTransitionAnimStop(ill_slide_2a, 400, 0f, 0f, 0f, 1500f);
            OnprintFunct.setTransitionAnimStop(ill_slide_2b, 600, 0f, 0f, 0f, 1500f);
        }
    }
}
