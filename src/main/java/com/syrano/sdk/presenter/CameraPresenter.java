/*
 * Drives one camera scan, from the captured bytes in CameraView.data to an enriched image returned
 * through IOnScan. Online, it starts saving the photo to a file, a barcode search and a
 * web-service image lookup. Each lookup reports to onScanCompleted, which counts down scanRepeat
 * and merges images and actions. After the second report it stores the record in the database and
 * calls back success or failure. Offline, it only saves the file and an unsent placeholder record,
 * then reports the missing connection from onFileSaved; reset clears the per-scan fields
 * afterwards.
 */
package com.syrano.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.callback.IActionView;
import com.syrano.sdk.callback.ISaveFile;
import com.syrano.sdk.core.network.callback.ISearchBarCode;
import com.syrano.sdk.core.network.webservice.EnrichedImage;
import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.core.utils.SaveFile;
import com.syrano.sdk.core.utils.SearchBarCode;
import com.syrano.sdk.permission.Network;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.interfaces.IOnScan;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.DeviceInformation;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.Utils;

import io.realm.RealmList;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class CameraPresenter implements ISearchBarCode, ISaveFile {

    private final String TAG = "CameraPresenter";
    private Activity activity;
    private IOnScan onScanCallback;

    private ONprintEnrichedImage image = null;
    private String filePath = null;
    /**
     * Counts the lookups still to report. It starts at MAX_REPEAT_SEARCH, which is 2: one for the
     * barcode search and one for the web-service lookup.
     */
    private int scanRepeat;
    private RealmList<Action> actions = null;
    private boolean qrcodeDetected = false;
    private boolean imageDetected = false;
    private int MAX_REPEAT_SEARCH = 2;
    private boolean noConnexion = false;



    /**
     * Holds the last non-null error message from any lookup; it is reported only when no image was
     * found.
     */
    private String error = null;



    public CameraPresenter(Activity activity, IOnScan onScanCallback){
        this.activity = activity;
        this.onScanCallback = onScanCallback;
    }

    public void dataTraitement(Activity activity) {

        // With nothing captured, the scan fails immediately and no task is started.
        if(CameraView.data == null || CameraView.data.length <= 0){
            onScanCallback.onScanFailed(activity.getString(R.string.unknown_error));
            return;
        }

        scanRepeat = MAX_REPEAT_SEARCH;

        if (!isNetworkAvailable()) {
            Log.e(TAG, "network is not available");
            noConnexion = true;

            // The offline placeholder has a random id and is marked not sent. onFileSaved attaches
            // the file path and stores it.
            image = new ONprintEnrichedImage();
            image.setONprintImageId(UUID.randomUUID().toString());
            image.setTitle(activity.getString(R.string.no_sent));
            image.setSent(false);

            final SaveFile saveFile = new SaveFile(activity, this);
            saveFile.execute();

        }else {
            final SaveFile saveFile = new SaveFile(activity, this);
            saveFile.execute();

            SearchBarCode searchBarCode = new SearchBarCode(activity, this);
            searchBarCode.execute();

            searchEnrichedImage(activity);
        }

    }

    private void searchEnrichedImage(final Activity activity){

        ONprintBMP data = new ONprintBMP(activity, CameraView.data);

        new EnrichedImage(activity, data, SDKParam.CONTENT_TYPE,
                new DeviceInformation(activity).getSystemLanguage(),
                null, new IEnrichedImage() {
            @Override
            public void enriched(Context context, JSONObject jsonObject) {
                ONprintEnrichedImage image = new ONprintEnrichedImage(context, jsonObject);
                Amplitude.session_flashs++;
                imageDetected = true;
                onScanCompleted(image, null);
            }

            @Override
            public void notEnriched() {
                Amplitude.session_not_enriched++;
                Log.e(TAG, "notEnriched");
                onScanCompleted(null, null);
            }

            @Override
            public void failed(String message) {
                Log.e(TAG, "failed: " + message);
                onScanCompleted(null, message);
            }
        });
    }

    private void saveImageInDatabase() {

        image.setDateOfScan(Utils.dateFormat.format(new Date()));
        if(ONprintEnrichedImage.onPrintImageByIdExists(image.getONprintImageId())) {
            // update in database
            ONprintEnrichedImage.insertOrUpdateInDatabase(image);
            Log.i(TAG, "saveImageInDatabase: <UPDATE> " + image.getDocumentId());
        }else {
            // create new record
            ONprintEnrichedImage.addNew(image);
            Log.i(TAG, "saveImageInDatabase: <NEW> " + image.getDocumentId());
        }
    }

    /**
     * Synchronized because the barcode search and the web-service lookup report through separate
     * callbacks. Each call uses up one scanRepeat slot, whether it brought a result, nothing, or
     * an error.
     */
    private synchronized void onScanCompleted(ONprintEnrichedImage oNprintEnrichedImage, String error) {

        scanRepeat--;
        Log.e(TAG, "onScanCompleted: " + scanRepeat);

        if (error != null) {
            this.error = error;
        }

        if (oNprintEnrichedImage != null) {

            // A QR result only creates a fresh-id stub when no image exists yet, while a
            // web-service result always becomes the image. If the QR report comes first, the
            // web-service report later replaces its stub; if it comes second, the web-service
            // image is kept.
            if (oNprintEnrichedImage.getSource().equals(ImageScanSource.QRCODE.toString())) {
                if (image == null) {
                    image = new ONprintEnrichedImage();
                    image.setONprintImageId(UUID.randomUUID().toString());
                    image.setTitle(oNprintEnrichedImage.getTitle());
                    image.setSource(oNprintEnrichedImage.getSource());
                }
            } else {
                image = oNprintEnrichedImage;
            }

            // The first non-empty action list is taken as is, and later results append their
            // actions to it; for example, QR with 1 action followed by the web service with 3
            // gives 4.
            if (actions != null && actions.size() > 0) {
                actions.addAll(oNprintEnrichedImage.getActions());
            } else {
                actions = new RealmList<Action>();
                actions = oNprintEnrichedImage.getActions();
            }
        }

        // Runs once, on the second report: with scanRepeat at 2, the first call leaves 1 and the
        // second leaves 0.
        if (scanRepeat == 0) {
            if (image != null) {

                image.setActions(actions);
                image.setSent(true);

                if (qrcodeDetected && imageDetected) {
                    image.setSource(ImageScanSource.WEBSERVICE_AND_QRCODE.toString());
                }

                // Uses whatever path onFileSaved has stored so far, which is null if the file save
                // has not finished.
                image.setPathONprintImageFile(filePath);

                // Save image in database
                saveImageInDatabase();

                onScanCallback.onScanCompleted(image);

            } else {

                if (this.error == null) {

                    // With no image and no error, this either reports not_enriched or, when a
                    // no-result dialog activity is configured, starts it from SDKLayouts.activity
                    // and finishes that activity.
                    if(SDKLayouts.get_no_result_dialog() == null) {
                        onScanCallback.onScanFailed(activity.getString(R.string.not_enriched));

                    }else{
                        Intent intent = new Intent(SDKLayouts.activity, SDKLayouts.get_no_result_dialog());
                        SDKLayouts.activity.startActivity(intent);
                        SDKLayouts.activity.finish();
                    }

                } else {
                    onScanCallback.onScanFailed(this.error);
                }
            }

            reset();
        }
        // Cleared after every report, not only the last one.
        CameraView.data = null;
    }

    private void reset(){
        image = null;
        filePath = null;
        scanRepeat = MAX_REPEAT_SEARCH;
        actions = null;
        imageDetected = false;
        qrcodeDetected = false;
        error = null;
        noConnexion = false;
    }

    public void goToActionView(Activity activity, ONprintEnrichedImage oNprintEnrichedImage, IActionView callback) {
        if (oNprintEnrichedImage == null) {
            return;
        }

        // Pops the top back-stack entry, then adds the action fragment to R.id.container on the
        // back stack. A null image leaves the screen untouched.
        activity.getFragmentManager().popBackStack();
        DisplayActionView zoneActionFragment = DisplayActionView.newInstance(oNprintEnrichedImage, callback);
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, zoneActionFragment);
        fragmentTransaction.addToBackStack(DisplayActionView.class.getName());
        fragmentTransaction.commit();
    }

    private boolean isNetworkAvailable(){
        return Network.isAvailable(activity);
    }


    @Override
    public void isBarCodeDetected(Activity context, ONprintEnrichedImage oNprintEnrichedImage) {
        Log.i(TAG, "isBarCodeDetected");
        if(oNprintEnrichedImage != null){
            qrcodeDetected = true;
        }
        onScanCompleted(oNprintEnrichedImage, null);
    }

    @Override
    public void onFileSaved(File file) {
        if(file == null){
            Log.e(TAG, "onFileSaved: null file");
            return;
        }
        filePath = file.getAbsolutePath();

        // The offline path ends here once the file exists: it stores the placeholder with its
        // path, reports no connection, and resets. Online, the path is only recorded for
        // onScanCompleted to use.
        if(noConnexion){
            image.setPathONprintImageFile(filePath);
            saveImageInDatabase();
            onScanCallback.onScanFailed(activity.getString(R.string.not_have_connection_internet));
            reset();

        }

    }
}
