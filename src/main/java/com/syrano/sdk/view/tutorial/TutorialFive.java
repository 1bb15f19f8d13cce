/*
 * Inflates the fifth tutorial slide. When SDKLayouts turns animation off, it sizes the
 * illustration as a square as wide as the screen and gives the top frame the same height. For
 * example, a width of 1080 gives a 1080 by 1080 image in a top area 1080 high.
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

public class TutorialFive extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SDKLayouts.get_tuto_5(), container, false);

        // The animated layout keeps its own sizes, so nothing is resized in that case.
        if(!SDKLayouts.is_with_anim()){
           AppCompatImageView ill_slide_5 = view.findViewById(R.id.ill_slide_5);
           ill_slide_5.setLayoutParams(new FrameLayout.LayoutParams(MainScreen.width, MainScreen.width));

            FrameLayout screen_top = view.findViewById(R.id.screen_top);

            // Change the height of the layout
            ViewGroup.LayoutParams params = screen_top.getLayoutParams();
            params.height = MainScreen.width;
            screen_top.setLayoutParams(params);
        }
        return view;
    }
}
