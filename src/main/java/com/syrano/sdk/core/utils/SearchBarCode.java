/*
 * Scans an image for barcodes and QR codes in the background with ZBar. It turns each decoded
 * symbol into an Action with a fixed button, icon and text style. The actions are gathered into a
 * new ONprintEnrichedImage with a random UUID id, the default theme and the QRCODE source. The
 * callback runs on the main thread with that image, or with null when there is no camera data and
 * no path, no bitmap, or no symbol found.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syrano.sdk.R;
import com.syrano.sdk.core.network.callback.ISearchBarCode;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Button;
import com.syrano.ws.models.Content;
import com.syrano.ws.models.Icon;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ImageTools;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.Style;
import com.syrano.ws.models.Text;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKStyle;

import io.realm.RealmList;

import java.util.UUID;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class SearchBarCode extends AsyncTask<Void, Void, ONprintEnrichedImage> {

  private final String TAG = "SearchBarCode";
  private Activity activity;
  /**
   * Stays null with the two-argument constructor. The null is then passed to prepareImage and
   * stored as the image's file path.
   */
  private String filePath;
  private ISearchBarCode callback;

  public SearchBarCode(Activity activity, ISearchBarCode callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public SearchBarCode(Activity activity, String filePath, ISearchBarCode callback) {
    this.activity = activity;
    this.filePath = filePath;
    this.callback = callback;
  }

  @Override
  protected ONprintEnrichedImage doInBackground(Void... voids) {
    // Check if we have the photo OR the file url
    if (CameraView.data == null && filePath == null) {
      Log.e(TAG, "data == null && filePath == null");
      return null;
    }

    // The image is bounded to 512 by 512 with rotation 0.
    Bitmap bitmap = ImageTools.prepareImage(filePath, 512, 512, false, 0);

    if (bitmap == null) {
      Log.i(TAG, "bitmap == null");
      return null;
    }

    ImageScanner scanner = new ImageScanner();
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // Bitmap pixels are 32-bit ints, which matches ZBar's RGB4 format. They are converted to the
    // grayscale Y800 format before scanning, which is the format ZBar's scanner reads.
    Image barcode = new Image(bitmap.getWidth(), bitmap.getHeight(), "RGB4");
    barcode.setData(pixels);

    // Scan the image to find barcodes/QRCodes
    int result = scanner.scanImage(barcode.convert("Y800"));

    Log.i(
        TAG,
        "Found "
            + result
            + " result(s) in QRCode. Bitmap w="
            + bitmap.getWidth()
            + "; h="
            + bitmap.getHeight());

    // scanImage returns the number of symbols found, so zero means nothing was decoded.
    if (result == 0) {
      Log.i(TAG, "no result");
      return null;
    }

    SymbolSet syms = scanner.getResults();
    RealmList<Action> actionsList = new RealmList<>();
    Action qrcodeAction;

    for (Symbol sym : syms) {
      qrcodeAction = createAction(sym.getData());
      // Symbols rejected by createAction are skipped, so an image can be returned with an empty
      // action list.
      if (qrcodeAction != null) actionsList.add(qrcodeAction);
    }

    ONprintEnrichedImage onprintImage = new ONprintEnrichedImage();
    onprintImage.setTitle(activity.getString(R.string.qrcode_detected));
    onprintImage.setONprintImageId(UUID.randomUUID().toString());
    onprintImage.setPathONprintImageFile(filePath);
    onprintImage.setActions(actionsList);
    onprintImage.setTheme(SDKStyle.THEME_BY_DEFAULT);
    onprintImage.setSource(ImageScanSource.QRCODE.toString());

    return onprintImage;
  }

  @Override
  protected void onPostExecute(ONprintEnrichedImage onprintImage) {
    super.onPostExecute(onprintImage);
    // Called with null as well, so implementations must handle a missing image.
    this.callback.isBarCodeDetected(activity, onprintImage);
  }

  /**
   * Maps decoded text to an action by prefix. A URL becomes an embedded web view, SMSTO or smsto
   * becomes an SMS, TEL or tel becomes a call, and anything else becomes plain text. It returns
   * null when an SMS or phone payload has no part after the first colon.
   */
  private Action createAction(String scanData) {
    // Création de l'action
    Action action = new Action();
    Content content = new Content();

    if (scanData.startsWith("http://") || scanData.startsWith("https://")) {
      action.setName("<WEB> " + scanData.replace("https://", "").replace("http://", ""));
      action.setType(ActionType.URL.toString());
      content.setContentType("text/html");
      content.setUrl(scanData);
      content.setAnonymousURL(false);
      content.setEmbeddedWebView(true);
    } else if (scanData.startsWith("SMSTO") || scanData.startsWith("smsto")) {
      action.setName("<SMS> " + scanData);
      // For example, "SMSTO:0600:hello" splits into three parts, giving number 0600 and message
      // "hello". With "SMSTO:1:a:b", the text after the second colon is lost and the message is
      // "a".
      String[] smsData = scanData.split(":");
      action.setType(ActionType.SMS.toString());
      if (smsData.length > 1) {
        content.setNumber(smsData[1]);
        content.setContent(smsData.length > 2 ? smsData[2] : "");
      } else {
        return null;
      }
    } else if (scanData.startsWith("TEL") || scanData.startsWith("tel")) {
      action.setName("<TEL> " + scanData);
      // For example, "tel:0123" gives number 0123. A bare "tel:" splits into a single part and is
      // rejected.
      String[] phoneData = scanData.split(":");
      action.setType(ActionType.PHONE.toString());
      if (phoneData.length > 1) {
        content.setNumber(phoneData[1]);
      } else {
        return null;
      }
    } else {
      // Default action TEXT
      action.setName(scanData);
      action.setType(ActionType.TEXT.toString());
      content.setContent(scanData);
    }

    // Every scanned action gets the same order and priority values.
    action.setOrder(1000);
    action.setPriority(-1000);

    // Création du style de l'action
    Style style = new Style();

    // A dark, semi-transparent button with a 32-pixel icon on the left and centered white 16-point
    // text. Every scanned action receives this same style.
    Button button = new Button();
    button.setBackgroundColor("#303030");
    button.setOpacity(0.6f);
    button.setDisplay(true);
    button.setHeight("1");

    Icon icon = new Icon();
    icon.setDisplay(true);
    icon.setSize(32);
    icon.setvPosition("middle");
    icon.sethPosition("left");

    Text text = new Text();
    text.setColor("#ffffff");
    text.setFontWeight("normal");
    text.setFontStyle("normal");
    text.setvPosition("middle");
    text.sethPosition("center");
    text.setOpacity(1.0f);
    text.setFontSize(16);
    text.setDisplay(true);
    text.setBackgroundColor("rgba(255,255,255,0.0)");

    // clôture style de l'action
    style.setModel(SDKStyle.MODEL_BY_DEFAULT);
    style.setButton(button);
    style.setIcon(icon);
    style.setText(text);

    action.setStyle(style);
    action.setContent(content);

    return action;
  }
}
