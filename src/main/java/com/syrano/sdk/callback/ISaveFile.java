package com.syrano.sdk.callback;

import java.io.File;

/**
 * Receives the picture file saved by SaveFile, or null when it could not be saved.
 */
public interface ISaveFile {
    void onFileSaved(File file);
}
