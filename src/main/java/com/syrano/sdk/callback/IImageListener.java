package com.syrano.sdk.callback;

/**
 * Receives a tap on a picture of the gallery grid, by its position in the list.
 */
public interface IImageListener {
    /**
     * position comes from getAdapterPosition and is never NO_POSITION.
     */
    void onImageClicked(int position);
}
