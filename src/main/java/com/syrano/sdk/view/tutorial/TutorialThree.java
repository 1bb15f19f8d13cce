/*
 * Inflates the third tutorial slide. Without animation it sizes the illustration to a square as
 * wide as the screen and sets the top frame to that height. With animation it keeps the layout
 * sizes and runs a transition on the illustration. The start call is made from onResume and the
 * stop call from onPause.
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

public class TutorialThree extends Fragment {
    AppCompatImageView ill_slide_3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SDKLayouts.get_tuto_3(), container, false);
        ill_slide_3 = view.findViewById(R.id.ill_slide_3);

        // Only the non-animated layout is resized; the width 720, for example, yields a 720 by 720
        // image and a 720-high top frame.
        if(!SDKLayouts.is_with_anim()){
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(MainScreen.width, MainScreen.width);
            ill_slide_3.setLayoutParams(layoutParam);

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
        // The stop call in onPause uses the same first three numbers with the last two swapped,
        // 1500 then 0 here and 0 then 1500 there.
        if(SDKLayouts.is_with_anim()) OnprintFunct.setTransitionAnimStart(ill_slide_3, 600, 0f, 0f, 1500f, 0f);

    }

    @Override
    public void onPause(){
        super.onPause();

        // Runs on every pause, so resuming the slide again starts the transition afresh.
        if(SDKLayouts.is_with_anim()) OnprintFunct.setTransitionAnimStop(ill_slide_3, 600, 0f, 0f, 0f, 1500f);
    }
}
