package com.syrano.ws.tools;

import com.syrano.ws.models.ONprintEnrichedImage;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the ws and sdk packages.
 */
public class Utils {

    /**
     * Format of the scan date stored in dateOfScan. Its fields go from the largest unit to the
     * smallest with fixed widths, so two dates in this format sort as text in time order.
     */
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Sorts the list in place by dateOfScan, newest first. An image with no date goes last.
     */
    public static void dateSort(List<ONprintEnrichedImage> images) {
        // A plain text compare works because the format sorts in time order. Comparing b to a
        // gives newest first.
        Collections.sort(images, (a, b) -> dateOf(b).compareTo(dateOf(a)));
    }

    private static String dateOf(ONprintEnrichedImage image) {
        // An empty string sorts before any date, so undated images end up last.
        return image.getDateOfScan() == null ? "" : image.getDateOfScan();
    }
}
