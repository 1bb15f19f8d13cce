/*
 * Runs the image lookup behind the image menu and fills the menu lists from stored images.
 * searchImage starts two lookups at once: a bar-code search on the saved picture file, which
 * reports through isBarCodeDetected, and a web-service enrichment by stored image id or by
 * uploading the picture bytes. Every result, failure or empty answer goes into the synchronized
 * onScanCompleted, which merges image and actions into shared fields and counts down scanRepeat.
 * When the count reaches zero, the merged image is saved and handed to the listener, or an error
 * message is sent instead, and reset clears the shared state for the next search.
 */
package com.syrano.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrano.sdk.R;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.core.network.callback.ISearchBarCode;
import com.syrano.sdk.core.network.webservice.Click;
import com.syrano.sdk.core.network.webservice.EnrichedImage;
import com.syrano.sdk.core.utils.SearchBarCode;
import com.syrano.sdk.permission.Network;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;
import com.syrano.ws.callbacks.IClick;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.DeviceInformation;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.Utils;

import io.realm.RealmList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ImageMenuPresenter implements ISearchBarCode {

    private final String TAG = "ImageMenuPresenter";
    /**
     * Holds the last list loaded by a generate method or by setList; the generate methods leave it
     * unchanged when the store returns null.
     */
    private List<ONprintEnrichedImage> list = new ArrayList<>();
    private IImageMenuListener iMenuListener;
    /**
     * Holds the merged result of the current search and stays null until some lookup returns an
     * image.
     */
    private ONprintEnrichedImage image = null;
    /**
     * Holds the image passed to the latest searchImage call; isBarCodeDetected reads it to copy
     * the id and file path onto a bar-code result.
     */
    private ONprintEnrichedImage imageCurrently = null;
    /**
     * Holds the favorite flag from the latest searchImage call, which is stamped onto every image
     * saved afterwards.
     */
    private boolean isFavorite;
    private boolean imageDetected = false;
    private boolean qrcodeDetected = false;
    /**
     * Gathers the actions from each result of the current search and is attached to image when the
     * search finishes.
     */
    private RealmList<Action> actions = null;

    /**
     * Counts the callbacks still awaited for the current search; it starts at two, one for the
     * bar-code search and one for the enrichment lookup that searchImage launches.
     */
    private int scanRepeat;
    private int MAX_REPEAT_SEARCH = 2;
    private View view;
    /**
     * Keeps the most recent non-null error of the current search; a later error overwrites an
     * earlier one.
     */
    private String error = null;

    public ImageMenuPresenter(View view, IImageMenuListener iMenuListener) {
        this.view = view;
        this.iMenuListener = iMenuListener;
        scanRepeat = MAX_REPEAT_SEARCH;
    }

    /**
     * Loads the recent images and pushes them to the listener; a null from the store leaves both
     * list and the view untouched.
     */
    public void generateRecentList() {
        if (ONprintEnrichedImage.getRecent() != null) {
            this.list = ONprintEnrichedImage.getRecent();
            iMenuListener.addDataToList(list);
        }
    }

    /**
     * Works like generateRecentList, but loads the favorite images.
     */
    public void generateFavoriteList() {
        if (ONprintEnrichedImage.getFavorites() != null) {
            this.list = ONprintEnrichedImage.getFavorites();
            iMenuListener.addDataToList(list);
        }
    }

    /**
     * Works like generateRecentList, but loads the images that were not sent.
     */
    public void generateNoSentList() {
        if (ONprintEnrichedImage.getNoSent() != null) {
            this.list = ONprintEnrichedImage.getNoSent();
            iMenuListener.addDataToList(list);
        }
    }

    public List<ONprintEnrichedImage> getList() {
        return list;
    }

    public void setList(List<ONprintEnrichedImage> list) {
        this.list = list;
    }

    public boolean isNetworkAvailable() {
        return Network.isAvailable(view.getContext());
    }

    /**
     * Stamps the scan date using Utils.dateFormat and the current favorite flag before storing,
     * then refreshes the three menu views so they show the stored image.
     */
    private void saveImageInDatabase(ONprintEnrichedImage image) {
        image.setDateOfScan(Utils.dateFormat.format(new Date()));
        image.setFavorite(isFavorite);
        ONprintEnrichedImage.insertOrUpdateInDatabase(image);
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }

    /**
     * Reports a click for the given order and product; the outcome is only logged, and nothing is
     * returned or retried.
     */
    public void sendClick(final Activity activity, String orderId, String productId) {
        new Click(activity, orderId, productId, new IClick() {
            @Override
            public void succes() {
                Log.i(TAG, "SendClick [ OK ]");
            }

            @Override
            public void failed(String error) {
                Log.e(TAG, "SendClick [ ERROR ] \n" + error);
            }
        });
    }

    /**
     * Both lookups call back here in any order, so the method is synchronized to keep the counter
     * and the merged fields consistent.
     */
    private synchronized void onScanCompleted(final Activity activity, ONprintEnrichedImage oNprintEnrichedImage, String error) {
        Log.i(TAG, "onScanCompleted [ OK ] " + scanRepeat);
        // Each callback consumes one slot.
        scanRepeat--;

        if (error != null) {
            this.error = error;
        }

        // A null image means that lookup found nothing or failed, but it still counts toward
        // finishing.
        if (oNprintEnrichedImage != null) {
            // A bar-code result only fills image when image is still empty, copying id, title,
            // source and path. A web-service result always replaces image. Whatever the arrival
            // order, the web-service data wins, and a bar-code image survives only when the web
            // lookup returned nothing.
            if (oNprintEnrichedImage.getSource().equals(ImageScanSource.QRCODE.toString())) {
                //save QRCODE actions url
                if (image == null) {
                    Log.i(TAG, "QRCODE [ OK ]");
                    image = new ONprintEnrichedImage();
                    image.setONprintImageId(oNprintEnrichedImage.getONprintImageId());
                    image.setTitle(oNprintEnrichedImage.getTitle());
                    image.setSource(oNprintEnrichedImage.getSource());
                    image.setPathONprintImageFile(oNprintEnrichedImage.getPathONprintImageFile());
                }

            } else {
                //save ONprint actions URL
                image = oNprintEnrichedImage;
            }

            // Actions from both results are pooled: the first non-empty set becomes the list and
            // later sets are appended. For example, a bar-code result with one action followed by
            // a web result with two actions gives three actions.
            if (actions != null && actions.size() > 0) {
                actions.addAll(oNprintEnrichedImage.getActions());
            } else {
                actions = new RealmList<>();
                actions = oNprintEnrichedImage.getActions();
            }
        }

        // The search is finalized only after both callbacks, as the counter goes 2 → 1 → 0; the
        // first callback only stores its part.
        if (scanRepeat == 0) {
            Log.i(TAG, "onScanCompleted [ OK ] ONprint and QR scans are made");

            if (image != null) {
                Log.i(TAG, "finalize [ OK ]");
                image.setActions(actions);
                image.setSent(true);
                // Both flags are true only when the web service enriched the image and a bar code
                // was also found, so the source records that both contributed.
                if (qrcodeDetected && imageDetected) {
                    image.setSource(ImageScanSource.WEBSERVICE_AND_QRCODE.toString());
                }
                saveImageInDatabase(image);
                iMenuListener.displayLoader(false);
                iMenuListener.searchImageCompleted(image);

            } else {
                // With no image and no recorded error, both lookups simply found nothing, so the
                // generic not-enriched message is shown.
                if (this.error == null) {
                    iMenuListener.searchImageError(activity.getString(R.string.not_enriched));
                } else {
                    iMenuListener.searchImageError(this.error);
                }
            }
            // Reset runs on both outcomes, so the next searchImage starts with a full counter and
            // empty state.
            reset();
        }
    }


    private void reset() {
        //Reset ImageScan
        image = null;
        // Restoring the countdown is what lets a later search finalize after its own two
        // callbacks.
        scanRepeat = MAX_REPEAT_SEARCH;
        actions = null;
        imageDetected = false;
        qrcodeDetected = false;
        this.error = null;

        //Reset ImageMenu
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }


    /**
     * Starts a search. When sent is true the image is looked up by its stored id; otherwise the
     * picture file is uploaded. Both lookups run at once, and their results reach onScanCompleted
     * in either order.
     */
    public void searchImage(final Activity activity, ONprintEnrichedImage oNprintEnrichedImage, boolean sent, boolean isFavoriteImage) {
        isFavorite = isFavoriteImage;
        Log.i(TAG, "searchImage: image: " + oNprintEnrichedImage.getTitle() + "; send=" + sent + "path: " + oNprintEnrichedImage.getPathONprintImageFile());
        iMenuListener.displayLoader(true);
        // This is stored before the bar-code search starts because isBarCodeDetected reads it.
        this.imageCurrently = oNprintEnrichedImage;

        //Search QrCode in Bitmap
        SearchBarCode barCode = new SearchBarCode(activity, oNprintEnrichedImage.getPathONprintImageFile(), this);
        // The bar-code search reports through this presenter's isBarCodeDetected.
        barCode.execute();

        //Send ID
        if (sent) {
            // The image was uploaded before, so its id is enough for the lookup.
            get_enriched_image_with_id(activity, oNprintEnrichedImage);
        } else {
            get_enriched_image_with_picture(activity, oNprintEnrichedImage);
        }
    }

    /**
     * Reads the whole picture file into memory and posts it for enrichment. Each path, including
     * the read failure, ends in exactly one onScanCompleted call.
     */
    private void get_enriched_image_with_picture(final Activity activity, final ONprintEnrichedImage oNprintEnrichedImage) {
        File file = new File(oNprintEnrichedImage.getPathONprintImageFile());
        // The file length is cast to int to size the buffer. A missing file gives length 0 and
        // then fails to open, which lands in the catch below.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "get_enriched_image_with_picture exception: " + e.getMessage());
            // This lookup ends here with an error, so the search still completes.
            onScanCompleted(activity, null, activity.getString(R.string.unknown_error));
            return;
        }
        Log.e(TAG, "bytes=" + bytes.length);
        new EnrichedImage(activity, new ONprintBMP(activity, bytes), SDKParam.CONTENT_TYPE, new DeviceInformation(activity).getSystemLanguage(), null,
                new IEnrichedImage() {
            @Override
            public void enriched(Context context, JSONObject response) {
                Log.i(TAG, "get_enriched_image_with_picture ok");
                imageDetected = true;
                // The new record replaces the local one: the path and sent flag are carried over,
                // the old entry is deleted, and the new one is saved before it goes into the
                // merge.
                ONprintEnrichedImage enrichedImage = new ONprintEnrichedImage(context, response);

                enrichedImage.setPathONprintImageFile(oNprintEnrichedImage.getPathONprintImageFile());
                enrichedImage.setSent(true);
                ONprintEnrichedImage.delete(oNprintEnrichedImage);
                saveImageInDatabase(enrichedImage);
                onScanCompleted(activity, enrichedImage, null);
            }

            @Override
            public void notEnriched() {
                // The picture could not be enriched, so both the stored record and the file on
                // disk are removed; the File is created first so the log can show whether the
                // delete worked.
                File file = new File(oNprintEnrichedImage.getPathONprintImageFile());
                Log.e(TAG, "get_enriched_image_with_picture notEnriched");
                ONprintEnrichedImage.delete(oNprintEnrichedImage);
                onScanCompleted(activity, null, null);
                RecentView.update();
                FavoriteView.update();
                NoSentView.update();
                Log.i(TAG, file.getName() + " notEnriched is deleted: " + file.delete());
            }

            @Override
            public void failed(String error) {
                Log.e(TAG, "get_enriched_image_with_picture error: " + error);
                onScanCompleted(activity, null, error);
            }
        });
    }

    /**
     * Looks the image up by its stored id. Each callback path, including a failure while copying
     * fields, ends in one onScanCompleted call.
     */
    private void get_enriched_image_with_id(final Activity activity, final ONprintEnrichedImage oNprintEnrichedImage) {
        new EnrichedImage(activity, oNprintEnrichedImage.getONprintImageId(),
                new DeviceInformation(activity).getSystemLanguage(),
                null, new IEnrichedImage() {
            @Override
            public void failed(String error) {
                Log.e(TAG, "get_enriched_image_with_id failed: " + error);
                onScanCompleted(activity, null, error);
            }

            @Override
            public void enriched(Context context, JSONObject response) {
                Log.i(TAG, "get_enriched_image_with_id ok");
                imageDetected = true;
                ONprintEnrichedImage enrichedImage = new ONprintEnrichedImage(context, response);
                try {
                    // The session id and file path come from the local record, so the merged image
                    // keeps them.
                    enrichedImage.setSessionId(oNprintEnrichedImage.getSessionId());
                    enrichedImage.setPathONprintImageFile(oNprintEnrichedImage.getPathONprintImageFile());
                } catch (Exception e) {
                    Log.e(TAG, "get_enriched_image_with_id exception: " + e.getMessage());
                    // One response uses one callback slot, so the error ends this lookup.
                    onScanCompleted(activity, null, activity.getString(R.string.unknown_error));
                    return;
                }

                onScanCompleted(activity, enrichedImage, null);
            }

            @Override
            public void notEnriched() {
                Log.e(TAG, "get_enriched_image_with_id notEnriched");
                // Unlike the picture path, only the stored record is deleted here and the file
                // stays on disk.
                ONprintEnrichedImage.delete(oNprintEnrichedImage);
                onScanCompleted(activity, null, null);
            }
        });
    }

    /**
     * A null argument means no code was found, yet onScanCompleted is still called so the
     * countdown reaches zero. A found code gets the current image's id and path, so it can stand
     * in for that image when the web lookup returns nothing.
     */
    @Override
    public void isBarCodeDetected(final Activity activity, ONprintEnrichedImage oNprintEnrichedImage) {

        //Bar Code Detected
        if (oNprintEnrichedImage != null) {
            //Add URL picture
            oNprintEnrichedImage.setONprintImageId(imageCurrently.getONprintImageId());
            // This requires that searchImage has already set imageCurrently.
            oNprintEnrichedImage.setPathONprintImageFile(imageCurrently.getPathONprintImageFile());
            Log.e(TAG, "path: " + imageCurrently.getPathONprintImageFile());
            qrcodeDetected = true;
        }
        onScanCompleted(activity, oNprintEnrichedImage, null);
    }


}
