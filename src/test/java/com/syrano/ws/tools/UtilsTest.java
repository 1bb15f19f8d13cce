/*
 * Checks that Utils.dateSort orders scans with newest first and an undated scan last. The dates
 * are written with Utils.dateFormat, so they are parsed back in the form the app stores them. The
 * two January scans differ only by 500 ms, and the expected order puts the later one first.
 */
package com.syrano.ws.tools;

import com.syrano.ws.models.ONprintEnrichedImage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The gallery's order: Utils.dateSort on the dates the app stores with Utils.dateFormat.
 */
public class UtilsTest {

    private static ONprintEnrichedImage scan(String title, String date) {
        ONprintEnrichedImage image = new ONprintEnrichedImage();
        image.setTitle(title);
        image.setDateOfScan(date);
        return image;
    }

    @Test
    public void dateSortPutsNewestFirstAndUndatedLast() {
        // The input order is shuffled on purpose: undated first, and the two January scans in
        // ascending order.
        List<ONprintEnrichedImage> images = new ArrayList<>(Arrays.asList(
                scan("undated", null),
                scan("january", Utils.dateFormat.format(new Date(1735725600000L))),      // 2025-01-01
                scan("december", Utils.dateFormat.format(new Date(1765620000000L))),     // 2025-12-13
                scan("january later", Utils.dateFormat.format(new Date(1735725600500L))), // half a second on
                scan("october", Utils.dateFormat.format(new Date(1760000000000L)))));     // 2025-10-09
        // dateSort reorders the list itself; the titles are read back afterwards.
        Utils.dateSort(images);
        List<String> titles = new ArrayList<>();
        for (ONprintEnrichedImage image : images) {
            titles.add(image.getTitle());
        }
        // December, October and the later January come before the earlier January, and the scan
        // with a null date comes last.
        assertEquals(Arrays.asList("december", "october", "january later", "january", "undated"), titles);
    }
}
