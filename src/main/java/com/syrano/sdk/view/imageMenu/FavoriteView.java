/*
 * Shows the saved favourite images as a two-column grid tab and turns a tap on one into an image
 * search through ImageMenuPresenter. The grid, adapter, presenter and delete-mode flag live in
 * static fields, so the static update and clickImages methods act on the most recently created
 * instance. onDestroy nulls those fields, and after that the static methods do nothing.
 * onCreateView must run first: it builds the presenter, then init wires the grid. Favourites are
 * re-read from ONprintEnrichedImage.getFavorites on resume, on update and on each tap, so the grid
 * and the tapped index come from one source.
 */
package com.syrano.sdk.view.imageMenu;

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
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IImageListener;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.ImageMenuPresenter;
import com.syrano.sdk.view.ItemOffsetDecoration;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import java.util.List;

public class FavoriteView extends Fragment implements IImageListener, IImageMenuListener {
    private final String TAG = "FavoriteView";
    private static ImageGalleryAdapter adapter;
    private static RecyclerView list;
    /**
     * Scratch slot reused by the loops below; it holds only the last holder they touched.
     */
    private static ImageGalleryAdapter.ViewHolder holder;
    private static LinearLayout infoEmptyArea;
    private static GridLayoutManager layoutManager;
    private View view;
    /**
     * Delete mode flag. deleteImages sets it, and the scroll listener reapplies it to rows that
     * come into view, so it outlives the rows it was first applied to.
     */
    private static boolean imageDeleteActived = false;
    /**
     * Null before onCreateView and after onDestroy; update and onResume test it to tell whether
     * the views exist.
     */
    private static ImageMenuPresenter imp;
    FrameLayout root;
    View backgroundLoader;
    AppCompatImageView loader;

    /**
     * Re-reads favourites and hands them to the adapter. The empty area is made INVISIBLE rather
     * than GONE, so it keeps its layout space. Only imp is checked, so this relies on
     * infoEmptyArea and adapter being set whenever imp is, which onCreateView and onDestroy keep
     * together.
     */
    public static void update() {
        if (imp == null) {
            return;
        }
        List<ONprintEnrichedImage> favoriteList = ONprintEnrichedImage.getFavorites();
        if (favoriteList.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        } else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }
        adapter.update(favoriteList);
    }

    /**
     * Walks bound rows from the last visible position down to 0, toggling taps and the favourite
     * icon together. findLastVisibleItemPosition gives -1 when nothing is shown, so the loop is
     * skipped. The walk returns at the first position with no bound holder: with last visible 5
     * and no holder at 2, rows 5, 4 and 3 change, and 1 and 0 do not.
     */
    public static void clickImages(boolean clickable) {
        if (adapter != null && adapter.getItemCount() > 0) {
            for (int i = layoutManager.findLastVisibleItemPosition(); i >= 0; i--) {
                holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    return;
                }
                holder.image.setClickable(clickable);
                holder.icFavorite.setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FavoriteView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(SDKLayouts.get_favorite_layout(), container, false);
        root = view.findViewById(R.id.favorite_view_root);
        backgroundLoader = view.findViewById(R.id.background_loader);
        loader = view.findViewById(R.id.loader);
        // The presenter is built before init and before any data arrives, with this fragment
        // passed as its listener.
        imp = new ImageMenuPresenter(view, this);
        init();
        return view;
    }

    private void init() {
        list = view.findViewById(R.id.listOfFavorites);
        infoEmptyArea = view.findViewById(R.id.info_empty_area);
        root.setBackgroundColor(Color.TRANSPARENT);
        adapter = new ImageGalleryAdapter(getActivity(), this);
        list.hasFixedSize();
        // Two columns: adapter position p sits in row p / 2, column p % 2, so position 5 is row 2,
        // column 1.
        layoutManager = new GridLayoutManager(view.getContext(), 2);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(
                new ItemOffsetDecoration(view.getContext(), R.dimen.item_offset));
        // Rows bound while scrolling would otherwise show normal-mode visuals, so each scroll
        // reapplies imageDeleteActived to every position from the last visible one down to 0. A
        // missing holder skips only that position here, since deleteImageByPos returns per call.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                for (int i = layoutManager.findLastVisibleItemPosition(); i >= 0; i--) {
                    deleteImageByPos(i, imageDeleteActived);
                }
            }
        });
        list.setAdapter(adapter);
        list.invalidate();
    }

    @Override
    public void addDataToList(List<ONprintEnrichedImage> data) {
        if (data.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        } else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }
        adapter.update(data);
    }

    @Override
    public void displayLoader(boolean show) {
        if (show) {
            backgroundLoader.setAlpha(0.3f);
            backgroundLoader.setBackgroundColor(Color.BLACK);
            loader.setVisibility(View.VISIBLE);
        } else {
            backgroundLoader.setAlpha(1.f);
            backgroundLoader.setBackgroundResource(0);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void searchImageCompleted(ONprintEnrichedImage image) {
        RecentView.searchImageCompletedGeneric(TAG, getActivity(), image);
    }

    @Override
    public void searchImageError(String msg) {
        // Turns image taps, favourite icons and the nav bar back on before showing the message.
        clickImages(true);
        ImageGalleryView.displayNavBar(true);
        CustomToast.showToast(getActivity(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the imp check, so the gallery's shared visibility flag is applied even when
        // the presenter is gone.
        clickImages(ImageGalleryView.visibility);
        ImageGalleryView.displayNavBar(ImageGalleryView.visibility);
        if (imp == null) {
            return;
        }
        // The presenter regenerates its list before update reads the favourites again for the
        // grid.
        imp.generateFavoriteList();
        update();
    }

    @Override
    public void onImageClicked(int position) {
        // Offline, the tap is dropped with a toast and no search starts.
        if (!imp.isNetworkAvailable()) {
            CustomToast.showToast(getActivity(), getString(R.string.not_have_connection_internet));
            return;
        }
        // Re-read here so the position indexes the same list that update gives the adapter. If the
        // list has shrunk, a tap at position 3 with size 3 is out of range, and the grid is
        // refreshed instead of searched.
        List<ONprintEnrichedImage> items = ONprintEnrichedImage.getFavorites();
        Log.e(TAG, "onImageClicked: " + position + ":" + items.size());
        if (position < 0 || position >= items.size()) {
            update();
            Log.e(TAG, "onImageClicked: index error");
            return;
        }
        ONprintEnrichedImage selected = items.get(position);
        if (selected == null) {
            Log.e(TAG, "onImageClicked null item");
            return;
        }
        // A favourite may be a scan not sent yet: it is searched by its picture, not by its id.
        imp.searchImage(getActivity(), selected, selected.isSent(), selected.isFavorite());
    }

    /**
     * Applies the edit state to one row. In delete mode the image stops taking taps, the favourite
     * icon hides and the delete icon shows; outside delete mode it is the reverse. A position with
     * no bound holder is left unchanged.
     */
    public void deleteImageByPos(int position, boolean isDeleteActive) {
        if (adapter != null && adapter.getItemCount() > 0) {
            holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            holder.image.setClickable(!isDeleteActive);
            holder.icFavorite.setVisibility(!isDeleteActive ? View.VISIBLE : View.INVISIBLE);
            holder.icDelete.setVisibility(!isDeleteActive ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void deleteImages(boolean isDeleteActive) {
        // Stored first, even when the list is empty, so rows bound later by scrolling get the same
        // mode.
        imageDeleteActived = isDeleteActive;
        if (adapter != null && adapter.getItemCount() > 0) {
            // Same walk as clickImages, stopping at the first position with no bound holder; the
            // scroll listener covers rows that appear afterwards.
            for (int i = layoutManager.findLastVisibleItemPosition(); i >= 0; i--) {
                holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    return;
                }
                holder.image.setClickable(!isDeleteActive);
                holder.icFavorite.setVisibility(!isDeleteActive ? View.VISIBLE : View.INVISIBLE);
                holder.icDelete.setVisibility(!isDeleteActive ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the statics makes update, clickImages and the row loop of deleteImages do
        // nothing until a new view is created. It also resets delete mode for the next instance.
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
