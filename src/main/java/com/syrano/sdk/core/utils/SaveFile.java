/*
 * Saves a camera image in the background. doInBackground prepares a bitmap bounded to 1024 by 1024
 * using the current camera orientation, then writes it as a JPEG with a random ten-character name
 * into the SDK image cache directory. onPostExecute passes the file to the callback on the main
 * thread. That call happens even when saving threw, in which case the exception is only logged.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syrano.sdk.callback.ISaveFile;
import com.syrano.sdk.core.camera.CameraDevice;
import com.syrano.ws.models.ImageTools;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKParam;

import java.io.File;

public class SaveFile extends AsyncTask<Void, Void, Void> {

  private Activity activity;
  private File file;
  private ISaveFile callback;

  public SaveFile(Activity activity, ISaveFile callback_) {
    this.activity = activity;
    this.callback = callback_;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    try {
      String mainDir =
          ImageTools.createCacheDirectoryIfNecessary(activity, SDKParam.IMAGE_CACHE_DIRECTORY);
      Bitmap bitmap = ImageTools.prepareImage(null, 1024, 1024, false, CameraDevice.getOrientation());
      String randomString = OnprintFunct.getRandomName(10);
      file = ImageTools.createFile(mainDir, bitmap, randomString + ".jpeg");
    } catch (Exception e) {
      Log.e("SaveFile", "Exception: " + e.getMessage());
      e.printStackTrace();
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    this.callback.onFileSaved(file);
  }
}
