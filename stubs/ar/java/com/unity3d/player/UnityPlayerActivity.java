package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's own activity. Nothing starts it: its presence on the classpath is
 * what tells the app that the AR module is installed (Ar.hasAr()). Only the Maven profile "ar" adds
 * this folder, so a run has AR with it and the plain camera without it.
 */
public class UnityPlayerActivity extends Activity {
}
