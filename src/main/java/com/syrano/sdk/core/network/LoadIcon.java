/*
 * Downloads one action's icon per task into app-private storage, builds a floating action button
 * from it and, once every task of a batch has finished, shows a toast with the number of icons
 * added, animates the menu and fills it with the collected buttons. Tasks of one batch share
 * static counters and lists, so initCounter must run before the batch starts. doInBackground
 * fetches the file off the main thread, and onPostExecute, on the main thread, counts the task,
 * builds the button through addIconToFam and calls finalized, which removes the cached file and,
 * for the last task, posts zoomIn. The animation's end adds the buttons, an info button and swipe
 * handling that toggles each button's label.
 */
package com.syrano.sdk.core.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.syrano.sdk.R;
import com.syrano.sdk.adapter.ActionAdapter;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.core.utils.OnSwipeTouchListener;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.models.Action;
import com.syrano.ws.tools.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class LoadIcon extends AsyncTask<Void, String, String> {
    private final String TAG = "LoadIcon";
    /**
     * Posts labellize on the main thread, from both the info button and the swipe listener.
     */
    public static Handler labellizeHandler = new Handler(Looper.getMainLooper());
    public static boolean labelDisplayed = false;
    /**
     * Tasks finished in the current batch, whether they succeeded or not; compared with iconMax to
     * detect the last one.
     */
    private static int iconCounter = 0;
    private static int iconMax;
    /**
     * Buttons actually built; it stays equal to fabs.size() because both grow together in
     * addIconToFam.
     */
    private static int realAddedIcon;
    private final String STATE_OK = "STATE_OK";
    private final String STATE_ERROR = "STATE_ERROR";
    private final String STATE_ALREADY_DOWNLOAD = "STATE_ALREADY_DOWNLOAD";
    private final int BUFFER_SIZE = 1024 * 8;
    private String action_url;
    private String session_id;
    private Activity activity;
    private Action action;
    private FloatingActionMenu fam;
    private String file_name;
    /**
     * Parallel lists indexed alike: the button, its label text and its label color for one action
     * share a position.
     */
    private static ArrayList<FloatingActionButton> fabs;
    private static ArrayList<String> fabsLabel;
    private static ArrayList<Integer> fabsColor;

    public LoadIcon(Activity activity, Action action, String session_id, FloatingActionMenu fam) {
        super();
        this.activity = activity;
        this.fam = fam;
        this.action = action;
        this.session_id = session_id;
        // file_name must be set before execute, because doInBackground, addIconToFam and finalized
        // all address the file by it.
        file_name = getName(action.getIcon(), action.getName());
        action_url = action.getIcon();
    }

    /**
     * Resets the shared batch state. Call it with the number of tasks about to run, before
     * executing any of them, or counters and lists from an earlier batch carry over.
     */
    public static void initCounter(int counterMax) {
        realAddedIcon = 0;
        iconCounter = 0;
        iconMax = counterMax;
        fabs = new ArrayList<>();
        fabsLabel = new ArrayList<>();
        fabsColor = new ArrayList<>();
        labelDisplayed = false;
    }

    public static void incrCounter() {
        iconCounter++;
    }

    /**
     * Slashes and colons become underscores and the name is appended, so url "a/b:c" with name "d"
     * gives "a_b_cd".
     */
    private String getName(String url, String name) {
        return url.replace('/', '_').replace(':', '_') + name.replace('/', '_').replace(':', '_');
    }

    @Override
    protected String doInBackground(Void... voids) {
        // An existing file with this name is reused rather than fetched again, and addIconToFam
        // then reads it as is.
        if (new File(activity.getFilesDir(), file_name).exists()) {
            return STATE_ALREADY_DOWNLOAD;
        }
        try {
            URL url = new URL(action_url);
            URLConnection connection = url.openConnection();
            connection.connect();
            // Length from the response headers, used only to turn bytes read into a percentage.
            int fileLength = connection.getContentLength();
            // The body is read through a second stream opened from the URL; the connection above
            // only supplies the length.
            InputStream input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);
            FileOutputStream output = activity.openFileOutput(file_name, Context.MODE_PRIVATE);
            byte[] bytes = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(bytes)) != -1) {
                total += count;
                // Example: after 512 bytes of a 2048-byte file, the published value is "25".
                publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(bytes, 0, count);
            }
            // Flushed and closed before returning, so the file is complete when onPostExecute
            // decodes it.
            output.flush();
            output.close();
            input.close();
            return STATE_OK;
        } catch (Exception e) {
            // Any network or file failure is logged and falls through to STATE_ERROR.
            Log.e(TAG, "Download file exception: " + e.getMessage());
        }
        return STATE_ERROR;
    }

    @Override
    protected void onPostExecute(String result) {
        // Counted before the error check, so failed downloads still count toward iconMax. A failed
        // task finalizes too, which removes its partial file and, when it is the last one, starts
        // the final animation.
        iconCounter++;
        if (result.equals(STATE_ERROR)) {
            Log.e(TAG, "onPostExecute error state");
            finalized();
            return;
        }
        // Both STATE_OK and STATE_ALREADY_DOWNLOAD end here and build a button from the stored
        // file.
        addIconToFam();
    }

    /**
     * Scales the bitmap to a square of the ar_fab_size dimension. Returns null when the input is
     * null or not a BitmapDrawable, since the cast or getBitmap then throws and is caught.
     */
    private Drawable resize(Drawable image) {
        Bitmap d;
        try {
            Bitmap b = ((BitmapDrawable) image).getBitmap();
            int size = (int) activity.getResources().getDimension(R.dimen.ar_fab_size);
            d = Bitmap.createScaledBitmap(b, size, size, true);
        } catch (Exception e) {
            Log.e(TAG, "resize exception: " + e.getMessage());
            return null;
        }
        return new BitmapDrawable(activity.getResources(), d);
    }

    private void finalized() {
        // The cached file is deleted whatever the outcome; on success addIconToFam has already
        // decoded it, so a later batch downloads the icon again.
        new File(activity.getFilesDir(), file_name).delete();
        // Only the task that brings iconCounter to iconMax shows the toast and starts the
        // animation; onPostExecute runs on the main thread, so tasks do not race on the counter.
        if (iconCounter == iconMax) {
            CustomToast.showToast(activity, activity.getString(R.string.ar_msg_1) + " " + realAddedIcon + " " + activity.getString(R.string.ar_msg_2), Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, true);
            zoomInHandler.post(zoomIn);
        }
    }

    private void addInfoButton() {
        FloatingActionButton info = CameraButtons.getFab(activity);
        info.setImageResource(R.drawable.ic_actions_info);
        info.setButtonSize(FloatingActionButton.SIZE_MINI);
        info.setOnClickListener(view -> labellizeHandler.post(labellize));
        info.setColorDisabled(Color.TRANSPARENT);
        info.setColorPressed(Color.TRANSPARENT);
        // Inserted at index 0 so the info button comes ahead of the action buttons.
        fam.addMenuButton(info, 0);
    }

    private void setSwipe(Activity activity) {
        CameraButtons.getActionsView().setOnTouchListener(new OnSwipeTouchListener(activity) {
            // labellize flips labelDisplayed before applying it, so setting it false here makes
            // the labels show, and the right swipe below hides them.
            public void onSwipeLeft() {
                super.onSwipeLeft();
                labelDisplayed = false;
                labellizeHandler.post(labellize);
            }

            public void onSwipeRight() {
                super.onSwipeRight();
                labelDisplayed = true;
                labellizeHandler.post(labellize);
            }
        });
    }

    public Runnable labellize = () -> {
        // Nothing to label before the final buttons exist, for instance while the batch is still
        // running.
        if (fabs.size() == 0) {
            return;
        }
        labelDisplayed = !labelDisplayed;
        for (int i = 0; i < fabs.size(); i++) {
            FloatingActionButton btn = fabs.get(i);
            if (labelDisplayed) {
                btn.setLabelText(fabsLabel.get(i));
            } else
                btn.setLabelText(null);
            // Re-adding appends the button at the end; doing it for every button in list order
            // keeps the original order behind the info button.
            fam.removeMenuButton(btn);
            fam.addMenuButton(btn);
            if (labelDisplayed) {
                // The label color is applied only after the button is back in the menu.
                btn.setLabelTextColor(fabsColor.get(i));
            }
        }
    };

    /**
     * Null and unparseable strings give 0, strings starting with rgba go to RGBA_TO_INT and others
     * to Color.parseColor; for example, "#FF0000" gives opaque red.
     */
    private int getColor(String s) {
        if (s == null)
            return 0x0;
        if (s.startsWith("rgba"))
            return OnprintFunct.RGBA_TO_INT(s);
        try {
            return Color.parseColor(s);
        } catch (Exception e) {
            Log.e(TAG, "Color exception: '" + s + "' :: " + e.getMessage());
        }
        return 0x0;
    }

    public void addIconToFam() {
        // createFromPath gives null when the file can't be decoded; resize then returns null too,
        // which selects the default icon.
        Drawable d = Drawable.createFromPath(new File(activity.getFilesDir(), file_name).getPath());
        FloatingActionButton fab = CameraButtons.getFab(activity);
        d = resize(d);
        if (d == null) {
            Log.e(TAG, "drawable = null -> set default icon");
            fab.setImageResource(R.drawable.ic_favorite);
        } else {
            fab.setImageDrawable(d);
        }
        fab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A click runs the action and reports the click under this session.
        fab.setOnClickListener(view -> {
            OnprintFunct.launchAction(activity, action);
            ActionAdapter.sendClick(activity, session_id, action.getId());
        });
        fabsLabel.add(action.getName());
        // A null color string becomes 0 here, but the style and its text must not be null.
        fabsColor.add(getColor(action.getStyle().getText().getColor()));
        fabs.add(fab);
        realAddedIcon++;
        finalized();
    }

    private void addFinalIconToFam() {
        // realAddedIcon equals fabs.size(), so every built button is added in the order its
        // download finished.
        for (int i = 0; i < realAddedIcon; i++) {
            fam.addMenuButton(fabs.get(i));
        }
        addInfoButton();
        // the FAM was disabled during the animation, enable it again
        fam.setEnabled(true);
        // info listener + swipe
        DisplayActionView.setActionMenu(activity, fam);
        setSwipe(activity);
    }

    private final Handler zoomInHandler = new Handler(Looper.getMainLooper());
    private Runnable zoomIn = () -> {
        // Runs once per batch on the main thread: it clears the menu, shows the count as "+ n"
        // (for example "+ 3") and plays the scale pulse.
        fam.removeAllMenuButtons();
        // keep the FAM disabled while the animation runs
        fam.setEnabled(false);
        CameraButtons.setActionsNumber("+ " + realAddedIcon);
        // Scales from 70% to 120% around the view's center.
        ScaleAnimation animation = new ScaleAnimation(
                0.7f,
                1.2f,
                0.7f,
                1.2f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addFinalIconToFam();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(700);
        // Four repeats mean five runs of 700 ms, about 3.5 seconds, before onAnimationEnd fills
        // the menu.
        animation.setRepeatCount(4);
        fam.startAnimation(animation);
    };
}
