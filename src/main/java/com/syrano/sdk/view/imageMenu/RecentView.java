/*
 * Shows the recent images in a two-column grid and turns a tapped image into its action. The
 * images come from ONprintEnrichedImage.getRecent(), or from the presenter through addDataToList.
 * The view, adapter, layout manager, presenter, list and delete flag sit in static fields, so the
 * public static methods can work without an instance. onCreateView sets these fields and onDestroy
 * clears them. A tap checks the network and asks the presenter to search the image. The completion
 * callback then either launches one action directly or opens a DisplayActionView over the activity
 * content, and blocks image taps until that view closes.
 */
package com.syrano.sdk.view.imageMenu;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IImageListener;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.ImageMenuPresenter;
import com.syrano.sdk.view.ItemOffsetDecoration;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.Ar;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import io.realm.RealmList;

import java.util.List;

public class RecentView extends Fragment implements IImageListener, IImageMenuListener {
    // Var
    private final String TAG = "RecentView";
    /**
     * Static so that the static update() can toggle the empty-list message; it is null before
     * init() runs and after onDestroy.
     */
    private static LinearLayout infoEmptyArea;

    /**
     * Remembers whether delete mode is on, so the scroll listener can apply it again to holders
     * that scroll into view.
     */
    private static boolean imageDeleteActived = false;

    private View view;
    private static ImageMenuPresenter imp;
    private static RecyclerView list;
    private static ImageGalleryAdapter adapter;
    private static GridLayoutManager layoutManager;
    /**
     * Shared scratch slot for the last view holder looked up by the loops below; it keeps no
     * meaning between calls.
     */
    private static ImageGalleryAdapter.ViewHolder holder;
    View backgroundLoader;
    AppCompatImageView loader;

    FrameLayout root;


    /**
     * Does nothing until onCreateView has created the presenter, and again after onDestroy has
     * cleared it. It reloads the recent images, shows the empty message for a count of zero, and
     * hands the list to the adapter.
     */
    public static void update(){
        if(imp == null) return;
        List<ONprintEnrichedImage> images = ONprintEnrichedImage.getRecent();
        if(images.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        }
        else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }
        adapter.update(images);
     }

    /**
     * With val true, images become tappable and the favourite icons show; with false, both are
     * blocked and hidden. Only holders that are already bound can change.
     */
    public static void clickImages(boolean val){
        if(adapter == null || adapter.getItemCount() <= 0) return;

        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // Walks down from the last visible position and stops at the first position with no bound
        // holder. For example, if positions 0 to 5 are visible, it visits 5, 4 and so on down to
        // 0.
        for(int i = lastVisible; i >= 0; i--) {
            holder =  (ImageGalleryAdapter.ViewHolder)list.findViewHolderForAdapterPosition(i);
            if(holder == null) return;

            holder.image.setClickable(val);
            holder.icFavorite.setVisibility((val?View.VISIBLE:View.INVISIBLE));
        }
    }

    // Overidde methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init layout
        view = inflater.inflate(R.layout.recent_view, container, false);

        // Init presenter
        imp = new ImageMenuPresenter(view, this);

        // Init view
        init();

        return view;    }

    /**
     * Must run after view is inflated in onCreateView, because every lookup below reads from it
     * and the static fields it sets are used by the static helpers.
     */
    private void init(){
        // Get some view element
        list = view.findViewById(R.id.listOfRecent);
        root = view.findViewById(R.id.recent_view_root);
        backgroundLoader = view.findViewById(R.id.background_loader);
        loader = view.findViewById(R.id.loader);
        infoEmptyArea = view.findViewById(R.id.info_empty_area);

        // The root's background is cleared so the screen behind the fragment shows through.
        root.setBackgroundColor(Color.TRANSPARENT);

        // Init adapter
        adapter = new ImageGalleryAdapter(getActivity(), this);

        // Init recycler view
        list.hasFixedSize();
        // Two columns: position 0 is top left, 1 top right, 2 starts the second row.
        layoutManager = new GridLayoutManager(view.getContext(), 2);
        list.setLayoutManager(layoutManager);

        // Add decoration
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(view.getContext(), R.dimen.item_offset);
        list.addItemDecoration(itemDecoration);

        //We set a scroll listener
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // layoutManager is nulled in onDestroy, and scroll events may still arrive after
                // that.
                if(layoutManager == null) return;

                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Holders that are newly bound by scrolling would otherwise keep their default
                // icons, so the current delete mode is applied to each visible position again.
                for(int i = lastVisible; i >= 0; i--) {
                    deleteImageByPos(i,imageDeleteActived);
                }
            }
        });

        list.setAdapter(adapter);
        list.invalidate();
    }


    /**
     * Same empty-message rule as update(), but it uses the list passed in instead of reading the
     * recent images again.
     */
    @Override
    public void addDataToList(List<ONprintEnrichedImage> images) {
        if(images.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        }
        else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }

        adapter.update(images);
    }

    /**
     * Shown, the overlay is black at 30% opacity behind the spinner; hidden, the background
     * resource is removed and alpha goes back to fully opaque.
     */
    @Override
    public void displayLoader(boolean visible) {
        if(visible) {
            backgroundLoader.setAlpha(0.3f);
            backgroundLoader.setBackgroundColor(Color.BLACK);
            loader.setVisibility(View.VISIBLE);
        }
        else {
            backgroundLoader.setAlpha(1f);
            backgroundLoader.setBackgroundResource(0);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Completion callback for an image search; it passes this fragment's tag and activity to the
     * shared static handler.
     */
    @Override
    public void searchImageCompleted(ONprintEnrichedImage image) {
       searchImageCompletedGeneric(TAG, getActivity(), image);
    }

    /**
     * Static so it can run with any activity; it uses the static imp and adapter, so it needs a
     * live RecentView. Taps stay blocked on every path until clickImages(true) runs, and the only
     * such call here is in the close callback of DisplayActionView.
     */
    public static void searchImageCompletedGeneric(String TAG, Activity activity, ONprintEnrichedImage image){
        clickImages(false);

        RealmList<Action> actions = image.getActions();
        Action action = null;

        // By AR?
        if(Ar.hasAr()){
             // When AR is available, an AR action found among the image's actions is used first,
             // and it is launched together with the image id.
             action = DisplayActionView.get_ar_action(actions);
        }

        // Display action dialog?
        if(actions == null){
            // A null action list ends in a toast only, so image taps stay blocked.
            CustomToast.showToast(activity, activity.getString(R.string.no_action));
        }
        else if(action != null){
            Log.e(TAG,"image set: "+ image.getTitle());
            OnprintFunct.subLaunchAction(activity, action, false, image.getONprintImageId());
        }else{
            Log.e(TAG, "image unset");

            // With exactly one action on an auto-trigger image, the action is launched straight
            // away and the click is reported through the presenter, so no menu opens.
            if(actions.size() == 1 && image.isAutoTrigger()){
                OnprintFunct.subLaunchAction(activity, actions.get(0),false);
                imp.sendClick(activity, image.getSessionId(), actions.get(0).getId());
            }else{
                // The nav bar is hidden while the action view covers the screen; the callback
                // given to newInstanceFromHisto shows it again and re-enables taps.
                ImageGalleryView.displayNavBar(false);

                DisplayActionView actionView = DisplayActionView.newInstanceFromHisto(image, () ->{
                    clickImages(true);
                    ImageGalleryView.displayNavBar(true);
                });
                // The check comes after the action view is built, so a null activity returns
                // without showing it, and the nav bar stays hidden.
                if(activity == null) return;

                // Show the action view
                FragmentManager fm = activity.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(android.R.id.content, actionView);
                ft.addToBackStack(null);
                // The commit allows state loss, so it does not throw if the search finishes after
                // the activity has saved its state.
                ft.commitAllowingStateLoss();

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Error callback for a search: it unblocks taps and the nav bar that the search path may have
     * blocked, then shows the message.
     */
    @Override
    public void searchImageError(String message) {
        clickImages(true);
        ImageGalleryView.displayNavBar(true);

        CustomToast.showToast(getActivity(), message);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Tap state and nav bar follow the gallery's shared visibility flag each time the fragment
        // comes back.
        clickImages(ImageGalleryView.visibility);
        ImageGalleryView.displayNavBar(ImageGalleryView.visibility);

        // A null presenter means init never ran or the fragment was destroyed, so the list is not
        // rebuilt.
        if(imp == null) return;
        imp.generateRecentList();

        update();
    }

    /**
     * The position comes from the adapter, but the list is read again from getRecent(), so the two
     * can differ in size.
     */
    @Override
    public void onImageClicked(int pos) {
        if (!imp.isNetworkAvailable()) {
            CustomToast.showToast(getActivity(), getString(R.string.not_have_connection_internet));
            return;
        }
        List<ONprintEnrichedImage> images = ONprintEnrichedImage.getRecent();
        Log.e(TAG, "onImageClicked: " + pos + ":" + images.size());
        // An out-of-range position means the shown list is stale; the grid is refreshed and the
        // tap is dropped.
        if(pos < 0 || pos >= images.size()){
            update();
            Log.e(TAG, "onImageClicked: index error");
            return;
        }

        ONprintEnrichedImage image = images.get(pos);
        if(image == null){
            Log.e(TAG, "onImageClicked null item");
            return;
        }

        // The answer comes back through searchImageCompleted or searchImageError.
        imp.searchImage(getActivity(), image, true, image.isFavorite());
    }


    /**
     * Applies one position's delete-mode look; it skips positions that are not bound or an empty
     * adapter. With active true the image stops taking taps, the favourite icon hides and the
     * delete icon shows.
     */
    public void deleteImageByPos(int pos, boolean active){
        if(adapter == null || adapter.getItemCount() <= 0) return;

        holder =  (ImageGalleryAdapter.ViewHolder)list.findViewHolderForAdapterPosition(pos);
        if(holder == null) return;

        holder.image.setClickable((!active));
        holder.icFavorite.setVisibility((!active?View.VISIBLE:View.INVISIBLE));
        holder.icDelete.setVisibility((!active?View.INVISIBLE:View.VISIBLE));
    }

    /**
     * The flag is stored before the early return, so an empty grid still takes up the mode when
     * the scroll listener next runs.
     */
    public void deleteImages(boolean active){
        imageDeleteActived = active;

        if(adapter == null || adapter.getItemCount() <= 0) return;

        int lastVisible = layoutManager.findLastVisibleItemPosition();

        for(int i = lastVisible; i >= 0; i--) {
            holder =  (ImageGalleryAdapter.ViewHolder)list.findViewHolderForAdapterPosition(i);
            // Like clickImages, it stops at the first unbound position instead of skipping it.
            if(holder == null) return;

            holder.image.setClickable((!active));
            holder.icFavorite.setVisibility((!active?View.VISIBLE:View.INVISIBLE));
            holder.icDelete.setVisibility((!active?View.INVISIBLE:View.VISIBLE));
        }
    }

    /**
     * Clears every static reference so the static helpers return early once the fragment is gone,
     * and resets delete mode for the next instance.
     */
    @Override
    public void onDestroy() {

        layoutManager = null;
        infoEmptyArea = null;
        holder = null;
        adapter = null;

        imageDeleteActived = false;
        imp = null;
        list = null;

        super.onDestroy();
    }
}
