package com.syrano.sdk.callback;

import com.syrano.ws.models.ONprintEnrichedImage;

import java.util.List;

/**
 * Callbacks from ImageMenuPresenter to a gallery tab: the list to show, the loader, and the end of
 * a new search of a stored image.
 */
public interface IImageMenuListener {
    void addDataToList(List<ONprintEnrichedImage> images);

    void displayLoader(boolean visible);

    void searchImageCompleted(ONprintEnrichedImage image);

    void searchImageError(String message);
}
