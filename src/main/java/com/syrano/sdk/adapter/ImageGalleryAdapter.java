package com.syrano.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.callback.IImageListener;
import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.core.utils.dependencies.LoadPicture;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the stored scans of a gallery tab to the cells of its grid: picture, title, favourite
 * icon and delete icon. Delete mode and clickability are set on the holders by the tabs, so a bind
 * leaves the icons' visibility and the picture's clickability as they are.
 */
public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ViewHolder> {

    /**
     * Tag of this adapter's log lines.
     */
    private static final String TAG = "ImageGalleryAdapter";

    /**
     * False while an action view is being built or shown, so a tap on a picture does not start a
     * second search.
     */
    public static boolean authClick = true;

    private final Activity activity;
    private final IImageListener listener;
    /**
     * Starts empty, so getItemCount is 0 before the first update.
     */
    private List<ONprintEnrichedImage> images = new ArrayList<>();

    public ImageGalleryAdapter(Activity activity, IImageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Keeps the list it is given, not a copy, and redraws every cell. The list must not be null,
     * because getItemCount reads its size.
     */
    public void update(List<ONprintEnrichedImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // The listeners are set once here: setting a click listener makes a view clickable again,
        // which would undo the tabs' setClickable(false) on every bind.
        holder.image.setOnClickListener(v -> {
            // getAdapterPosition gives NO_POSITION while the list is being changed, and such a tap
            // is dropped.
            int position = holder.getAdapterPosition();
            if (authClick && position != RecyclerView.NO_POSITION) {
                listener.onImageClicked(position);
            }
        });
        holder.icFavorite.setOnClickListener(v -> favoriteClicked(holder.getAdapterPosition()));
        holder.icDelete.setOnClickListener(v -> deleteClicked(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ONprintEnrichedImage image = images.get(position);
        LoadPicture.load(image, holder.image);
        holder.title.setText(image.getTitle());
        // Set on every bind, or a reused holder would still show the star of the scan it held
        // before.
        holder.icFavorite.setImageResource(image.isFavorite() ? R.drawable.ic_favorite_yellow : R.drawable.ic_favorite_white);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Toggles the favourite of the scan and refreshes the three tabs.
     */
    private void favoriteClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ONprintEnrichedImage image = images.get(position);
        // This adapter's list is not touched here; the tabs show the new state after refreshTabs.
        Amplitude.setImageFavorite(activity, image, !image.isFavorite());
        refreshTabs();
    }

    /**
     * Deletes the scan and its picture file, then refreshes the three tabs.
     */
    private void deleteClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ONprintEnrichedImage image = images.get(position);
        // The record is removed first. The picture file is removed only when there is a path, and
        // a failed file delete is only logged.
        ONprintEnrichedImage.delete(image);
        if (image.getPathONprintImageFile() != null) {
            Log.i(TAG, "picture deleted: " + new File(image.getPathONprintImageFile()).delete());
        }
        refreshTabs();
    }

    /**
     * All three tabs are refreshed, since the changed scan may be listed in any of them.
     */
    private static void refreshTabs() {
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }

    /**
     * Public fields: the tabs switch delete mode and clickability on them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView image;
        CustomTextview title;
        public AppCompatImageView icFavorite;
        public AppCompatImageView icDelete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_image);
            title = itemView.findViewById(R.id.gallery_title);
            icFavorite = itemView.findViewById(R.id.gallery_favorite);
            icDelete = itemView.findViewById(R.id.gallery_delete);
        }
    }
}
