/*
 * Shows the images that have not been sent as a two-column grid tab and starts an image search
 * through ImageMenuPresenter when one is tapped. Its grid, adapter, presenter and delete-mode flag
 * are static fields, so the static update and clickImages methods act on the latest created
 * instance. Those methods do nothing once onDestroy has nulled the fields. onCreateView builds the
 * presenter and then calls init, which finds the views and wires the grid. The list comes from
 * ONprintEnrichedImage.getNoSent on resume, on update and on each tap, so the grid and the tapped
 * index read the same source.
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
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IImageListener;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.ImageMenuPresenter;
import com.syrano.sdk.view.ItemOffsetDecoration;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import java.util.List;

public class NoSentView extends Fragment implements IImageListener, IImageMenuListener {
    private final String TAG = "NoSentView";

    private View view;
    private static ImageGalleryAdapter adapter;
    private static RecyclerView list;
    /**
     * Scratch slot shared by the row loops; only the last holder touched stays here.
     */
    private static ImageGalleryAdapter.ViewHolder holder;
    private static LinearLayout infoEmptyArea;
    private static GridLayoutManager layoutManager;
    /**
     * Delete mode flag. deleteImages sets it, and the scroll listener reapplies it to rows that
     * scroll into view.
     */
    private static boolean imageDeleteActived = false;
    /**
     * Null until onCreateView and again after onDestroy; update and onResume check it before
     * touching views.
     */
    private static ImageMenuPresenter imp;
    FrameLayout root;
    View backgroundLoader;
    AppCompatImageView loader;

    /**
     * Reloads the not-sent list into the adapter, showing the empty area only when the list is
     * empty. INVISIBLE keeps its layout space. Only imp is tested, so infoEmptyArea and adapter
     * must be set whenever imp is.
     */
    public static void update() {
        if (imp == null) {
            return;
        }
        List<ONprintEnrichedImage> noSentList = ONprintEnrichedImage.getNoSent();
        if (noSentList.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        } else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }
        adapter.update(noSentList);
    }

    /**
     * Goes from the last visible position down to 0, setting taps and favourite icons, and returns
     * at the first position with no bound holder. With last visible 3 and no holder at 1, rows 3
     * and 2 change and 0 does not. When nothing is visible the start is -1 and nothing runs.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.no_sent_view, container, false);
        // The presenter is created before init, with this fragment as its listener.
        imp = new ImageMenuPresenter(view, this);
        init();
        return view;
    }

    /**
     * The loader views are found here, so displayLoader works only after init.
     */
    private void init() {
        list = view.findViewById(R.id.listOfNoSent);
        root = view.findViewById(R.id.no_send_view_root);
        backgroundLoader = view.findViewById(R.id.background_loader);
        loader = view.findViewById(R.id.loader);
        infoEmptyArea = view.findViewById(R.id.info_empty_area);
        root.setBackgroundColor(Color.TRANSPARENT);
        adapter = new ImageGalleryAdapter(getActivity(), this);
        list.hasFixedSize();
        // Two columns, so position p lands in row p / 2, column p % 2.
        layoutManager = new GridLayoutManager(view.getContext(), 2);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(
                new ItemOffsetDecoration(view.getContext(), R.dimen.item_offset));
        // On every scroll, each position from the last visible down to 0 gets the current delete
        // mode. A position with no holder is skipped without ending the loop.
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
        // Turns image taps, favourite icons and the nav bar back on, then shows the message.
        clickImages(true);
        ImageGalleryView.displayNavBar(true);
        CustomToast.showToast(getActivity(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied before the imp check, so the shared gallery visibility reaches the rows and the
        // nav bar even without a presenter.
        clickImages(ImageGalleryView.visibility);
        ImageGalleryView.displayNavBar(ImageGalleryView.visibility);
        if (imp == null) {
            return;
        }
        // generateFavoriteList also runs here, before update re-reads the not-sent list.
        imp.generateFavoriteList();
        update();
    }

    @Override
    public void onImageClicked(int position) {
        // Without a network the tap ends with a toast and no search.
        if (!imp.isNetworkAvailable()) {
            CustomToast.showToast(getActivity(), getString(R.string.not_have_connection_internet));
            return;
        }
        // Re-read so the position indexes the list update supplies. A tap at position 2 when the
        // list now holds 2 is out of range, and the grid is refreshed instead of searched.
        List<ONprintEnrichedImage> items = ONprintEnrichedImage.getNoSent();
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
        // The third argument is false here; the favorites tab passes selected.isSent().
        imp.searchImage(getActivity(), selected, false, selected.isFavorite());
    }

    /**
     * Sets one row's edit visuals: in delete mode the image ignores taps, the favourite icon hides
     * and the delete icon shows; outside it, the reverse. A position with no holder is left
     * unchanged.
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
        // Saved before any row is touched, and even when the list is empty, so rows bound later by
        // scrolling follow the same mode.
        imageDeleteActived = isDeleteActive;
        if (adapter != null && adapter.getItemCount() > 0) {
            // Stops at the first position with no bound holder, like clickImages; later rows get
            // the mode from the scroll listener.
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
        // Nulling the statics turns update, clickImages and the row loop of deleteImages into
        // no-ops, and delete mode starts off for the next instance.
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
