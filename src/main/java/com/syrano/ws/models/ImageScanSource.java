/*
 * Four source constants, each holding an int value equal to its declaration index, written to a
 * Parcel as that int.
 */
package com.syrano.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

public enum ImageScanSource implements Parcelable {
    UNKNOWN(0), WEBSERVICE(1), QRCODE(2), WEBSERVICE_AND_QRCODE(3);
    private final int value;

    private ImageScanSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(value);
    }

    public static final Creator<ImageScanSource> CREATOR = new Creator<ImageScanSource>() {
        public ImageScanSource createFromParcel(Parcel in) {
            // The int read back is used as an index into values(), so each value must stay equal
            // to its position (0 to 3). Any other int throws ArrayIndexOutOfBoundsException.
            return ImageScanSource.values()[in.readInt()];
        }

        public ImageScanSource[] newArray(int size) {
            return new ImageScanSource[size];
        }
    };
}
