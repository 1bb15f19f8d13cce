/*
 * Holds the camera screen's buttons, loader and AR action views in static fields and switches
 * their visibility from anywhere in the SDK. initButtons must run first: it binds the views and
 * builds the runnables and main-looper handlers that the other methods use. Before that,
 * showButtons and displayLoader return without doing anything. Each path is picked by Ar.hasAr():
 * without AR it uses the photo button, the flashlight icon and the info screen, and with AR it
 * uses the actions menu, the close button and a bottom bar. Show and hide requests are posted as
 * paired runnables, and each post cancels the opposite pending one, so the latest request wins.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.view.camera.ArView;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.sdk.view.imageMenu.ImageGalleryView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.models.Ar;
import com.syrano.ws.tools.Log;

public class CameraButtons {

    private static final String TAG = "CamButt";

    /**
     * These views are all assigned by initButtons; the AR-only ones stay unset on the non-AR path.
     */
    private static AppCompatImageView flashlightButton;
    private static FloatingActionMenu menuButton;
    private static View mainView;
    private static AppCompatImageView photoButton;
    private static AppCompatImageView galleryButton;
    private static AppCompatImageView loader;
    private static View bottomBarView;
    private static View _actionsView;
    private static AppCompatImageView _closeButton;
    private static FloatingActionMenu actionsMenu;

    private static boolean hasFlashLight;
    /**
     * Current torch state, toggled by the flash button and reset to false by initParameters.
     */
    private static boolean flashActived;

    private static Handler loadingHandler;
    private static Runnable runOn;
    private static Runnable runOff;

    private static AppCompatTextView actionsMenuNumber;

    private static Handler showButtonsHandler;
    private static Runnable showButtons;
    private static Runnable hideButtons;
    private static Runnable runArButtons;

    /**
     * Set when the about page is opened so a second tap does nothing; this class never clears it.
     */
    public static boolean about_on = false;

    private static LinearLayout titleBackground;
    private static AppCompatTextView imageTitle;

    /**
     * Must run before initFlashButton, which reads hasFlashLight to decide whether the flash
     * button is shown.
     */
    public static void initParameters(Activity activity)
    {

        flashActived = false;
        hasFlashLight = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private static void setActionsMenuButtonsConfig(FloatingActionMenu _menu) {


        // When the camera menu is disabled, the icon is cleared, the button gets a do-nothing
        // click listener, and the menu is opened without animation. Otherwise the list icon is
        // shown and the menu starts closed.
        if( ! SDKLayouts.show_camera_menu())
        {
            _menu.getMenuIconView().setImageResource(0);
            _menu.setOnMenuButtonClickListener(v -> {
            });
            _menu.open(false);
        }
        else
        {
            _menu.getMenuIconView().setImageResource(R.drawable.ic_ar_actions_list);
            _menu.close(true);
        }

    }

    /**
     * Builds a transparent, normal-size button with elevation 11 for callers to fill in.
     */
    public static FloatingActionButton getFab(Context context) {
        int transparent = ContextCompat.getColor(context, R.color.transpar);
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setColorPressed(transparent);
        fab.setVisibility(View.VISIBLE);
        fab.setElevation(11);
        fab.setColorNormal(Color.TRANSPARENT);
        fab.setBackgroundColor(Color.TRANSPARENT);
        fab.setButtonSize(FloatingActionButton.SIZE_NORMAL);
        return fab;
    }


    private static void setMenuButtonsConfig(Activity activity, FloatingActionMenu _menu, FloatingActionButton _fab_about, FloatingActionButton _fab_tutoriel) {


        if(SDKLayouts.show_camera_menu())
            _menu.getMenuIconView().setImageResource(R.drawable.bt_menu);
        else {
            _menu.getMenuIconView().setImageResource(0);
            _menu.setOnMenuButtonClickListener(v -> {
            });
        }

        _fab_about.setImageResource(R.drawable.ic_info);
        _fab_tutoriel.setImageResource(R.drawable.ic_question);

        int primaryColor = ContextCompat.getColor(activity, R.color.colorPrimary);
        // So take that primaryColor, convert it to HSV... and then set it as the colorPressed...
        float[] hsv = new float[3];
        // The pressed colour is the primary colour with its HSV value scaled by 0.7, so a value of
        // 1.0 becomes 0.7.
        Color.colorToHSV(primaryColor, hsv);
        hsv[2] *= 0.7f; // value component
        int colorOnPressed = Color.HSVToColor(hsv);
        _fab_about.setColorPressed(colorOnPressed);
        _fab_tutoriel.setColorPressed(colorOnPressed);

        // Both items start invisible.
        _fab_about.setVisibility(View.INVISIBLE);
        _fab_tutoriel.setVisibility(View.INVISIBLE);


        _fab_about.setOnClickListener(view -> {
            menuAboutClicked(activity);
        });

        _fab_tutoriel.setOnClickListener(view -> menuTutorialClicked(activity));


        // Same open or closed rule as the actions menu: opened without animation when the camera
        // menu is hidden.
        if(SDKLayouts.show_camera_menu())
            _menu.close(true);
        else
            _menu.open(false);

    }


    /**
     * Opens the about URL in WebViewActivity with the anonymous flag and finishes the camera
     * activity.
     */
    private static void menuAboutClicked(Activity activity) {

        if (about_on) return;
        about_on = true;

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_TITLE, activity.getString(R.string.about));
        intent.putExtra(WebViewActivity.KEY_URL, activity.getString(R.string.about_url));
        intent.putExtra(WebViewActivity.KEY_ANONYMOUS, true);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void menuTutorialClicked(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialView.class));
        activity.finish();
    }



    private static void initFlashButton(final AppCompatImageView _imageFlash) {
        // A device without a camera flash never shows the button.
        if (hasFlashLight) {
            _imageFlash.setOnClickListener(v -> icFlashlightClicked());
        } else {
            _imageFlash.setVisibility(View.GONE);
        }
    }

    private static void icFlashlightClicked() {
        flashActived = !flashActived;

        // In AR the torch goes through ArView and the icon is not updated here. Otherwise the icon
        // is refreshed and the camera preview's flash is switched.
        if(Ar.hasAr())
            ArView.torch(flashActived);
        else {
            updateFlashlightButton();
            CameraView.cameraPreview.activeFlashLight(flashActived);
        }
    }

    private static void updateFlashlightButton()
    {
        if (flashActived) {
            flashlightButton.setImageResource(R.drawable.ic_flash_enable);
        } else {
            flashlightButton.setImageResource(R.drawable.ic_flash_disable);
        }
    }


    private static void setGalleryAction(final Activity activity, AppCompatImageView imageGallery) {

        imageGallery.setOnClickListener(v -> goToGalleryLayout(activity));
    }

    /**
     * Opens the gallery at page 0 and finishes the current activity.
     */
    public static void goToGalleryLayout(Activity activity) {
        Intent intent = new Intent(activity, ImageGalleryView.class);
        intent.putExtra("PAGE_ID", 0);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void setPhotoAction() {
        photoButton.setOnClickListener(v -> {
            // The loader is shown before the picture is requested; hiding it again is left to
            // other code.
            displayLoader(true);
            CameraView.cameraPreview.takePicture();
        });
    }

    private static void setInformationScreen(Activity activity, TextView title, TextView app_version, TextView sdk_version) {
        title.setText(activity.getString(R.string.version_title));
        app_version.setText(getAppVersionName(activity));
        sdk_version.setText(getSdkVersion(activity));
    }

    public static String getAppVersionName(Activity activity) {
        return activity.getString(R.string.app_intro) + " " + activity.getString(R.string.version_name);
    }

    public static String getSdkVersion(Activity activity) {
        return activity.getString(R.string.sdk_intro) + " " + activity.getString(R.string.sdk_version_name);
    }


    public static void closeAllViews() {
        mainView.setVisibility(View.GONE);
    }

    /**
     * Binds the shared views, configures the menu and gallery actions, and then picks the AR or
     * non-AR setup. It also builds the loader runnables, which capture _overlayView (which may be
     * null), and the show and hide runnables.
     */
    public static void initButtons(Activity activity, View _mainView, View _overlayView, View actionsMenuView, AppCompatImageView closeActions) {

        CameraButtons.initParameters(activity);
        CameraButtons.mainView = _mainView;

        CameraButtons.menuButton = _mainView.findViewById(R.id.bt_menu);
        final FloatingActionButton fab_about = _mainView.findViewById(R.id.bt_menu_about);
        final FloatingActionButton fab_tutoriel = _mainView.findViewById(R.id.bt_menu_tutorial);
        CameraButtons.flashlightButton = _mainView.findViewById(R.id.ic_flashlight);
        CameraButtons.photoButton = _mainView.findViewById(R.id.bt_camera);
        CameraButtons.galleryButton = _mainView.findViewById(R.id.ic_gallery);
        TextView version_title = _mainView.findViewById(R.id.title_drawer);
        TextView app_version = _mainView.findViewById(R.id.app_version);
        TextView sdk_version = _mainView.findViewById(R.id.sdk_version);

        //AR
        imageTitle = _mainView.findViewById(R.id.ar_image_title);


        setMenuButtonsConfig(activity, menuButton, fab_about, fab_tutoriel);
        setGalleryAction(activity, galleryButton);

        // The photo and information screen are only set up without AR; in AR the loader comes
        // from the overlay and the actions menu is set up instead. The flash is set up in both.
        if( !Ar.hasAr())
        {

            setPhotoAction();
            titleBackground = _mainView.findViewById(R.id.ar_title_background);
            CameraButtons.loader = _mainView.findViewById(R.id.loader);
            initFlashButton(flashlightButton);
            setInformationScreen(activity, version_title, app_version, sdk_version);

        }
        else
        {
            // In AR the loader is taken from the overlay view, not from the main view.
            CameraButtons.loader = _overlayView.findViewById(R.id.loader);

            //AR

            bottomBarView = _mainView;
            _actionsView = actionsMenuView;
            _closeButton = closeActions;

            actionsMenu = _actionsView.findViewById(R.id.ar_actions_list);
            actionsMenuNumber = _actionsView.findViewById(R.id.ar_actions_number);
            setActionsMenuButtonsConfig(actionsMenu);
            initFlashButton(flashlightButton);

        }

        // Hides the buttons, spins the loader endlessly around its centre once per second, and
        // shows the overlay if there is one.
        runOn = () -> {
            showButtons(false);
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(1000);

            loader.setAnimation(rotate);
            loader.startAnimation(rotate);

            if (_overlayView != null)
                _overlayView.setVisibility(View.VISIBLE);
        };
        // Stops the spin and hides the overlay; the buttons stay as they are.
        runOff = () -> {
            loader.clearAnimation();

            if (_overlayView != null)
                _overlayView.setVisibility(View.GONE);
        };
        loadingHandler = new Handler(Looper.getMainLooper());


        showButtons = () -> showButtonsExe(true);
        hideButtons = () -> showButtonsExe(false);
        runArButtons = () -> showCloseButton();
        showButtonsHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Hides the main buttons immediately instead of posting to the handler. The flashlight button
     * is hidden only without AR.
     */
    public static void hideMainButtons()
    {
        if( !Ar.hasAr())
            flashlightButton.setVisibility(View.GONE);

        menuButton.setVisibility(View.GONE);
        photoButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);

    }

    /**
     * Runs directly on the calling thread. The photo button doubles as the sign that initButtons
     * has run.
     */
    public static void showButtonsExeSimple(boolean _show) {

        if (photoButton == null)
            return;

        int state;
        if (_show) {
            state = View.VISIBLE;
        } else {
            state = View.GONE;
        }

        int flash_state;
        // The flash button is shown only when showing is requested and the device has a flash.
        if (_show && hasFlashLight)
            flash_state = View.VISIBLE;
        else
            flash_state = View.GONE;

        photoButton.setVisibility(state);
        galleryButton.setVisibility(state);

        //Not AR
        if( !Ar.hasAr())
        {
            updateFlashlightButton();
            flashlightButton.setVisibility(flash_state);
        }
        else
        {
            // In AR the bottom bar follows the shown state, while the close button is always
            // hidden here; showCloseButton reveals it.
            bottomBarView.setVisibility(state);
            _closeButton.setVisibility(View.GONE);
        }

        menuButton.setVisibility(state);
    }

    /**
     * Stops the actions menu animation and reveals the close button used in AR.
     */
    public static void showCloseButton()
    {
        if (photoButton == null)
            return;

        actionsMenu.clearAnimation();
        _closeButton.setVisibility(View.VISIBLE);
    }

    private static void showButtonsExe(boolean _show) {

        if (photoButton == null)
            return;

        showButtonsExeSimple(_show);

        // When hiding, the actions menu's animation is also stopped, if that menu exists.
        if (_show == false) {
            if (actionsMenu != null)
                actionsMenu.clearAnimation();
        }
    }

    public static void showButtons(boolean _show) {

        if (showButtonsHandler == null)
            return;

        if (_show)
        {
            // The pending hide is cancelled before the show is posted, so the last call decides
            // the final state.
            showButtonsHandler.removeCallbacks(hideButtons);
            showButtonsHandler.post(showButtons);

        }
        else
        {
            showButtonsHandler.removeCallbacks(showButtons);
            showButtonsHandler.post(hideButtons);
        }
    }

    /**
     * Cancels a pending hide and posts the close-button reveal; there is no null check, so
     * initButtons must have run.
     */
    public static void showArButtons() {

        showButtonsHandler.removeCallbacks(hideButtons);
        showButtonsHandler.post(runArButtons);
    }

    /**
     * Uses the same cancel-then-post pairing as showButtons, so a quick show followed by a hide
     * ends hidden.
     */
    public static void displayLoader(boolean show) {

        if (loadingHandler == null)
            return;

        if (show) {
            loadingHandler.removeCallbacks(runOff);
            loadingHandler.post(runOn);
        } else {
            loadingHandler.removeCallbacks(runOn);
            loadingHandler.post(runOff);
        }
    }

    /**
     * Returns the AR activity when AR is enabled, and the plain camera activity otherwise.
     */
    public static Intent getCameraIntent(Activity activity)
    {
        // Augmented Reality
        if(Ar.hasAr())
            return new Intent(activity, ArView.class);
        else
            return new Intent(activity, CameraView.class);
    }


    public static void onBackPressed(Activity activity, String TAG) {

        // With no fragments on the back stack, the activity handles back only when
        // MainScreen.root_activity is set; otherwise the press is just logged. With fragments, the
        // top one is popped and the action view callback, if any, is told.
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            if (MainScreen.root_activity == null) {
                Log.i(TAG, "onBackPressed: root_activity null");
            } else {
                Log.i(TAG, "onBackPressed: root_activity: " + MainScreen.root_activity.getName());
                activity.onBackPressed();
            }
        } else {
            Log.i(TAG, "onBackPressed: popBackStack");
            activity.getFragmentManager().popBackStack();

            if (DisplayActionView.actionViewCallback != null)
                DisplayActionView.actionViewCallback.goBackFromActionView();
        }
        // Set after every back press, whichever branch ran.
        ImageGalleryAdapter.authClick = true;
    }

    /**
     * Hides the loader, turns the torch state off, and posts a show of the buttons.
     */
    public static void initView(Activity activity) {
        CameraButtons.displayLoader(false);
        CameraButtons.initParameters(activity);
        CameraButtons.showButtons(true);
    }


    //AR

    public static LinearLayout getTitleBackground()
    {
        // Assigned only on the non-AR path of initButtons.
        return titleBackground;
    }

    public static AppCompatTextView getImageTitle() {
        return imageTitle;
    }

    /**
     * Needs the AR path of initButtons, which sets both the counter text view and the actions
     * view; it also makes the actions view visible.
     */
    public static void setActionsNumber(String num)
    {
        actionsMenuNumber.setText(num);
        _actionsView.setVisibility(View.VISIBLE);
    }

    public static FloatingActionMenu getActionsMenu() {
        return actionsMenu;
    }

    public static View getMainView() { return mainView; }

    public static View getActionsView() {
        return _actionsView;
    }
}
