/*
 * Shows the actions attached to a scanned enriched image, either over an AR camera flow or as a
 * plain page with title bar, favorite star and background picture. The two factory methods store
 * the image, callback and camera flag in static fields, and onCreateView reads them back on the
 * new instance. onCreateView hands this view, as a DisplayActionImpl, to DisplayActionPresenter
 * with the title, style and actions, then picks one of several branches. The AR branch launches
 * the AR action and builds floating menu icons, while the other branches handle no AR, AR with no
 * AR action, missing actions and a single auto-triggered action. Static state (on, authClick, the
 * callback) is shared with other screens and reset by goBack, close_view and onDestroy.
 */
package com.syrano.sdk.view.displayAction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ActionAdapter;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IActionView;
import com.syrano.sdk.core.network.LoadIcon;
import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.core.utils.dependencies.LoadPicture;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.DisplayActionPresenter;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.Ar;
import com.syrano.ws.models.Icon;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.Style;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.Utils;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Collections;

public class DisplayActionView extends Fragment implements DisplayActionImpl {
    private static final String TAG = "DisplayAV";
    /**
     * Cap on floating menu icons built in the AR branch; a list of 10 actions gets icons for its
     * first 7 only.
     */
    private final int maxIcon = 7;
    private DisplayActionPresenter dp;
    private RecyclerView actions_list;
    /**
     * Set by the factory methods; goBack calls it only when non-null.
     */
    public static IActionView actionViewCallback;
    /**
     * Read through isOn; true while the page is shown, set by onCreateView and show_views, cleared
     * by goBack and by the auto-trigger path.
     */
    private static boolean on;

    private FloatingActionMenu actionsMenu;
    private AppCompatImageView backgroundActionView;
    private AppCompatTextView imageTitle;
    private Action ar_action;
    /**
     * Static so a factory can hand the image to the instance it creates before onCreateView runs;
     * all instances share it.
     */
    private static ONprintEnrichedImage imageScanned;
    private View view;
    /**
     * Written by whichever factory ran last and passed on to every subLaunchAction call.
     */
    private static boolean ar_is_back_camera;
    private LinearLayout titleBackground;
    /**
     * Lets onResume reload the background only on resumes after the first.
     */
    private int onResumeCount = 0;
    private boolean hasAR;
   private AppCompatImageView toolbarStarIcon;
    /**
    * Called when DisplayActionView is called from AR camera view. Then, actions should be displayed behind the camera view and a back transition is needed.
     * @param imageScanned - ONprintEnrichedImage received from AR target
     * @param actionViewCallback - IActionView callback
     * @return DisplayActionView - Page actions displaying
     */
    public static DisplayActionView newInstance(ONprintEnrichedImage imageScanned, IActionView actionViewCallback) {
        ar_is_back_camera = true;
        return displayActionView(imageScanned, actionViewCallback);
    }
    /**
     * Called when DisplayActionView is called from recognition histo view, actions should be displayed normally, on front of background camera
     * @param imageScanned - ONprintEnrichedImage to display
     * @param actionViewCallback - IActionView callback
     * @return DisplayActionView - Page actions displaying
     */

    public static DisplayActionView newInstanceFromHisto(ONprintEnrichedImage imageScanned, IActionView actionViewCallback) {
        ar_is_back_camera = false;
        return displayActionView(imageScanned, actionViewCallback);
    }
    /**
     * Common tail of both factories: fills the static fields first, then constructs, so
     * onCreateView sees the values.
     */
    private static DisplayActionView displayActionView(ONprintEnrichedImage imageScan, IActionView actionView) {
        imageScanned = imageScan;
        actionViewCallback = actionView;
        return new DisplayActionView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(SDKLayouts.get_action_layout(), container, false);
        FrameLayout toolbar = view.findViewById(R.id.toolbar);
        actions_list = view.findViewById(R.id.action_list);
        backgroundActionView  = view.findViewById(R.id.action_background_view);
        dp = new DisplayActionPresenter(this);
        // Held false while the page is built; set true again when an AR action is launched, and in
        // close_view, goBack and onDestroy.
        ImageGalleryAdapter.authClick = false;
        // imageScanned is null when the system recreated this page; the null check further down
        // handles it.
        RealmList<Action> listAction = imageScanned != null ? imageScanned.getActions() : null;
        hasAR = Ar.hasAr();
        on = true;
        if (hasAR) {
            // ar_action stays null whenever Ar.hasAr() is false, so the AR branch below needs both
            // conditions.
            ar_action = get_ar_action(listAction);
        }
        // With an AR action, the title widgets and menu come from CameraButtons and this layout's
        // own title bar is hidden; otherwise the layout's title is used and the favorite star is
        // shown.
        if (hasAR && ar_action != null) {
            actionsMenu = CameraButtons.getActionsMenu();
            titleBackground = CameraButtons.getTitleBackground();
            imageTitle = CameraButtons.getImageTitle();
            view.findViewById(R.id.title_background).setVisibility(View.GONE);
        } else {
            titleBackground = view.findViewById(R.id.title_background);
            imageTitle = view.findViewById(R.id.image_title);
                toolbarStarIcon = view.findViewById(R.id.toolbar_star_icon);
                toolbarStarIcon.setVisibility(View.VISIBLE);
                toolbarStarIcon.setOnClickListener(v -> favoriteClicked());

        }

        if (imageScanned != null) {
            setTitle(imageScanned.getTitle());
            Log.i(TAG, "imageScanned is: " + imageScanned.getTitle());
            // listAction may still be null here; the null case is handled after the branches
            // below.
            dp.displayActions(imageScanned.getSessionId(), imageScanned.getTitle(), imageScanned.getTitleStyle(), listAction);
            show_views(View.VISIBLE);

            // AR path: the list and toolbar are hidden, the AR action starts at once, and the
            // early return skips the null and auto-trigger checks further down.
            if (ar_action != null) {
                actions_list.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                Log.i(TAG, "onCreateView: action with AR");
                ImageGalleryAdapter.authClick = true;
                // listAction cannot be null here, since a non-null ar_action comes from a non-null
                // list.
                Log.i(TAG, "AR) action list size: " + listAction.size());
                OnprintFunct.subLaunchAction(getActivity(), ar_action, ar_is_back_camera);
                // True only for a single action, where no menu icons are built.
                if (listAction.size() == 1) {
                    actionsMenu.clearAnimation();
                } else { // more than 1
                    if (actionsMenu.isOpened()) {
                        actionsMenu.close(true);
                    }
                    // Passing false turns the menu icon to 180 degrees; the button listener is
                    // then replaced with one that does nothing.
                    rotateFab(actionsMenu.getMenuIconView(), false);
                    actionsMenu.setOnMenuButtonClickListener(v -> {});

                    String sessionId = imageScanned.getSessionId();
                    Log.d(TAG, "session: " + sessionId);

                    // Each of the first iconsSize actions settles one unit of the counter set up
                    // by initCounter: AR actions and actions without a displayed icon call
                    // incrCounter directly, the others start a LoadIcon task.
                    int iconsSize = listAction.size();

                    if (iconsSize > maxIcon) {
                        iconsSize = maxIcon;
                    }

                    LoadIcon.initCounter(iconsSize);
                    actionsMenu.setAnimated(false);
                    actionsMenu.setIconAnimated(false);
                    for (int i = 0; i < iconsSize; i++) {
                        Action action = listAction.get(i);

                        if (action.getContent().getAr() != null) {
                            LoadIcon.incrCounter();
                        } else {
                            Icon icon = action.getStyle().getIcon();

                            if (icon != null && icon.isDisplay()) {
                                try {
                                    LoadIcon loadIconTask = new LoadIcon(getActivity(), action, sessionId, actionsMenu);
                                    loadIconTask.execute();
                                } catch (Exception e) {
                                    Log.e(TAG, "drawable exception: " + e.getMessage());
                                }
                            } else {
                                Log.e(TAG, "icon '" + action.getName() + "' has no icon or is unactived");
                                LoadIcon.incrCounter();
                            }
                        }

                    }
                }
                return view;

            } else if (!hasAR) { // no AR
                CameraButtons.showButtons(false);
                show_views(View.VISIBLE);
                Log.i(TAG, "onCreateView: action without AR");
                LoadPicture.load(imageScanned, backgroundActionView);

                LinearLayout backToolbar = view.findViewById(R.id.toolbar_back_area);
                backToolbar.setOnClickListener(v -> {
                    goBack();
                });
            } else {
                // AR mode on but no AR in listAction.
                CameraButtons.showButtons(true);
                // The toast appears only when there are several actions and none of them is AR.
                if (listAction != null && listAction.size() > 1) {
                    String str = getString(R.string.action_not_handled);
                    CustomToast.showToast(getActivity(), str);
                }

            }

            // A null list shows a toast and leaves the page; this check runs for both non-AR
            // branches.
            if (listAction == null) {
                Log.e(TAG, " no actions!");
                CustomToast.showToast(getActivity(), getActivity().getString(R.string.no_action));
                goBack();
            } else if (listAction.size() == 1 && imageScanned.isAutoTrigger()) {
                on = false;
                OnprintFunct.subLaunchAction(getActivity(), listAction.get(0), ar_is_back_camera);
                close_view();
                if (listAction.get(0).getType().equals("DATA")) { // close if data action
                    goBack();
                }
            }
        } else {
            // Without an image, nothing is bound; the empty inflated view is still returned.
            Log.e(TAG, "fatal error: imageScanned is null");
            CameraButtons.displayLoader(false);
            CameraButtons.showButtons(true);
            CustomToast.showToast(getActivity(), getActivity().getString(R.string.no_action));
        }
        return view;
    }

    /**
     * Returns the AR action of the list: the only one when the list has one entry, otherwise the
     * last AR action found; null when there is none. An empty or null list returns null.
     */
    public static Action get_ar_action(RealmList<Action> listAction) {
        if (listAction == null) return null;
        Log.i(TAG, "get_ar_action) searching for an AR action: " + listAction.size());
        Action ar_action = null;
        // Multiple AR actions overwrite each other, so for [link, AR-a, AR-b] the result is AR-b.
        for (int i = 0; i < listAction.size(); i++) {
            if (listAction.get(i).getContent().getAr() != null) {
                Log.i(TAG, "get_ar_action) AR action found!");
                if (listAction.size() == 1) {
                    Log.i(TAG, "get_ar_action) single AR action");
                    return listAction.get(i);
                } else {
                    ar_action = listAction.get(i);
                }
            }
        }
        return ar_action;
    }

    /**
     * Hides the page (which also clears on), restores camera buttons and re-enables authClick.
     */
    private void close_view() {
        show_views(View.GONE);
        CameraButtons.showButtons(true);
        ImageGalleryAdapter.authClick = true;
    }

    /**
     * on follows visibility, so only View.VISIBLE sets it true.
     */
    private void show_views(int visibility) {
        boolean visible = visibility == View.VISIBLE;
        on = visible;
        view.setVisibility(visibility);
        actions_list.setVisibility(visibility);
        if (titleBackground != null) {
            titleBackground.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is hidden except when an AR action was launched in onCreateView.
        if (!hasAR || ar_action == null) {
            CameraButtons.displayLoader(false);
        }
        // Only the no-AR-action case reloads, and only from the second resume on, since the first
        // count is 0.
        if (ar_action == null && onResumeCount >0) {
            LoadPicture.load(imageScanned, backgroundActionView);
        }

        // The view must hold focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Only the key release is handled so one press triggers one goBack.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                }
            }
            return false;
        });
       // Incremented last, so the checks above see 0 on the first resume.
       onResumeCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A default Realm instance is fetched and closed on each stop.
        Realm realm = Realm.getDefaultInstance();
        realm.close();
    }

    /**
     * Order matters: on and authClick are reset before the callback runs, and the back stack is
     * popped last; any exception, such as a null activity after detach, is caught and logged.
     */
    private void goBack() {
        Log.i(TAG, "goBack called");
        on = false;
        try {
            // Close current view
            ImageGalleryAdapter.authClick = true;
            if (hasAR) {
                Log.i(TAG, "reset target");
                close_view();
                CameraButtons.showButtons(true);
            }
            if (actionViewCallback != null) {
                actionViewCallback.goBackFromActionView();
            }
            getActivity().getFragmentManager().popBackStack();
            return;
        } catch (Exception e) {
            Log.e(TAG, "goBack Exception: " + e.getMessage());
        }
    }

    @Override
    public void setTitle(String title) {
        // Nothing is set when no title widget exists.
        if (imageTitle == null) {
            return;
        }

        // Fallback order: the given title, then text already in the widget, then the no_title
        // string; a null title with the widget showing "Poster" keeps "Poster".
        if (Utils.isNullOrEmpty(title)) {
            title = imageTitle.getText().toString();
        }

        if (Utils.isNullOrEmpty(title)) {
            title = getString(R.string.no_title);
        }

        imageTitle.setText(title);
        imageTitle.setSingleLine(true);
        imageTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setTitleStyle(Style titleStyle) {
        // The whole style is skipped without a background widget.
        if (titleBackground == null) {
            return;
        }
        if (titleStyle != null) {
            if (titleStyle.getButton().getBackgroundColor() != null) {
                // "rgba" strings are converted by OnprintFunct.RGBA_TO_INT; other strings go
                // through Color.parseColor, and opacity is then applied separately with setAlpha.
                if (titleStyle.getButton().getBackgroundColor().startsWith("rgba")) {
                    int bg = OnprintFunct.RGBA_TO_INT(titleStyle.getButton().getBackgroundColor());
                    titleBackground.setBackgroundColor(bg);
                } else {
                    titleBackground.setBackgroundColor(Color.parseColor(titleStyle.getButton().getBackgroundColor()));
                    titleBackground.setAlpha(titleStyle.getButton().getOpacity());
                }
            }
        } else {
            // Without a style, the background is black at 0.6 alpha and the text is white.
            titleBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
            titleBackground.setAlpha(0.6f);
        }
        titleBackground.setVisibility(View.VISIBLE);
         if (titleStyle != null) {
            String textColor = titleStyle.getText().getColor();
            if (textColor != null) {
                if (textColor.startsWith("rgba")) {
                    int bg = OnprintFunct.RGBA_TO_INT(titleStyle.getText().getColor());
                    imageTitle.setTextColor(bg);
                } else {
                    imageTitle.setTextColor(Color.parseColor(titleStyle.getText().getColor()));
                    imageTitle.setAlpha(titleStyle.getText().getOpacity());
                }
            }
        } else {
            imageTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // The defaults apply only when there is no style; with a style, the server values replace
        // them even when null.
        String fontStyle = "normal";
        String fontWeight = "normal";
        if (titleStyle != null) {
            fontStyle = titleStyle.getText().getFontStyle();
            fontWeight = titleStyle.getText().getFontWeight();
        }

        // A null font weight or style from the server counts as normal.
        boolean bold = "bold".equals(fontWeight);
        boolean italic = "italic".equals(fontStyle);

        // Weight "bold" with style "italic" gives BOLD_ITALIC; a weight such as "700" does not
        // match "bold" and stays normal.
        int mode = Typeface.NORMAL;
        if (bold && italic) {
            mode = Typeface.BOLD_ITALIC;
        } else if (bold) {
            mode = Typeface.BOLD;
        } else if (italic) {
            mode = Typeface.ITALIC;
        }

        imageTitle.setTypeface(Typeface.create(Typeface.DEFAULT, mode));
    }

    @Override
    public void setActionList(String sessionId, RealmList<Action> actionList) {
        // A null or empty list leaves the RecyclerView without an adapter.
        if (actionList == null || actionList.size() <= 0) {
            return;
        }

        // Sorted in place using Action's natural ordering, so the adapter receives the list
        // already in that order.
        Collections.sort(actionList);
        actions_list.setHasFixedSize(true);

        // Each call creates a new layout manager and adapter.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(view.getContext());
        actions_list.setLayoutManager(mLayoutManager);

        ActionAdapter adp = new ActionAdapter(getActivity(), view.getContext(), sessionId, actionList);
        actions_list.setAdapter(adp);
        actions_list.invalidate();
    }

    @Override
    public void onDestroy() {
        // Reset before super so the flag is true even if the page closes without goBack.
        ImageGalleryAdapter.authClick = true;
        super.onDestroy();
    }

    /**
     * Animates over 200 ms to an absolute angle: 110 degrees when opened is true, 180 otherwise.
     */
    private static void rotateFab(final View v, boolean opened) {
        v.animate()
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(opened ? 110.0f : 180.0f);
    }

    /**
     * Installs a toggle on the menu button; the rotation target is computed from the state before
     * toggling, so a closed menu turns to 110 degrees as it opens.
     */
    public static void setActionMenu(final Activity act, final FloatingActionMenu actionsMenu) {
        actionsMenu.setOnMenuButtonClickListener(v -> {
            rotateFab(actionsMenu.getMenuIconView(), !actionsMenu.isOpened());
            CustomToast.hideToast(act);

            if (actionsMenu.isOpened()) {
                actionsMenu.close(true);
            } else {
                actionsMenu.open(true);
                // The second call wins, so the opened menu ends with a transparent background.
                actionsMenu.setBackgroundColor(act.getResources().getColor(R.color.transpar));
                actionsMenu.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Static, so it reflects the last value written by any instance.
     */
    public static boolean isOn() {
        return on;
    }

    /**
     * Requests the opposite of the current favorite state, shows a yellow star when it becomes
     * favorite and a white one otherwise, then refreshes the recent, favorite and not-sent lists.
     */
    private void favoriteClicked() {
        if (imageScanned == null) {
            return;
        }

        boolean is_fav = imageScanned.isFavorite();
        Amplitude.setImageFavorite(getActivity(), imageScanned, !is_fav);

        int icon = !is_fav ? R.drawable.ic_favorite_yellow : R.drawable.ic_favorite_white;
        toolbarStarIcon.setImageResource(icon);

        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }
}
