package com.unity3d.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the Unity plugin's activity, the base of the app's AR screen: it runs the scene in
 * mUnityPlayer (the Unity stand-in), shown as the whole screen. The host's fragments go into the
 * scene's frame, so the frame carries the host's fragment container id ("container").
 * Extends Activity, not UnityPlayerActivity, which only runs with the AR module present.
 */
public class OverrideUnityActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        mUnityPlayer.setId(getResources().getIdentifier("container", "id", getPackageName()));
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
