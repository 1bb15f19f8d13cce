/*
 * Wraps one picture File, either given directly or produced by ImageTools.prepareImageToSend.
 * get_pic returns null when that preparation failed, or when the no-argument constructor was used.
 */
package com.syrano.ws.models;

import android.app.Activity;

import java.io.File;

public class ONprintBMP {
    private File picture;

    public ONprintBMP() {
    }

    public ONprintBMP(File pic) {
        this.picture = pic;
    }

    public ONprintBMP(Activity activity, byte[] picture_data) {
        picture = ImageTools.prepareImageToSend(activity, picture_data);
    }

    public ONprintBMP(Activity activity, File picture_path) {
        picture = ImageTools.prepareImageToSend(activity, picture_path);
    }

    public File get_pic() {
        return this.picture;
    }
}
