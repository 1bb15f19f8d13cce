/*
 * Stores scans through ONprintEnrichedImage's static methods and reads them back through its
 * queries. Scans come from a helper that builds unsaved images whose image id is "img-" plus the
 * title. The first test checks the ids given, the order of the recent list, the favourite and
 * not-sent filters, lookup by image id, and that the data reaches the default.realm file. The
 * second checks how insertOrUpdateInDatabase picks the scan it replaces, and then delete.
 */
package com.syrano.ws.models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: the scans kept by ONprintEnrichedImage (App opens the store as it starts).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void keepsScansAndListsThemNewestFirst() throws Exception {
        ONprintEnrichedImage a = scan("A", "doc-a", true, "2024-03-01 10:00:00.000");
        ONprintEnrichedImage b = scan("B", "doc-b", true, "2024-03-02 09:00:00.000");
        b.setFavorite(true);
        ONprintEnrichedImage c = scan("C", null, false, "2024-03-01 12:00:00.000");
        ONprintEnrichedImage d = scan("D", "doc-d", true, "2024-02-28 23:59:59.999");
        for (ONprintEnrichedImage image : new ONprintEnrichedImage[]{a, b, c, d})
            ONprintEnrichedImage.addNew(image);

        // d, the fourth scan added, receives id 3 from addNew.
        assertEquals(3, d.getId());
        // Newest date first: B, then A, then D, the oldest; C, not sent, is left out.
        assertEquals("[B, A, D]", titles(ONprintEnrichedImage.getRecent()));
        assertEquals("[B]", titles(ONprintEnrichedImage.getFavorites()));
        // C is the only scan with sent false, and it also has no document id.
        assertEquals("[C]", titles(ONprintEnrichedImage.getNoSent()));
        assertTrue(ONprintEnrichedImage.onPrintImageByIdExists("img-C"));
        assertFalse(ONprintEnrichedImage.onPrintImageByIdExists("img-X"));
        // Lookup by image id returns the stored scan with the document id it was given.
        assertEquals("doc-b", ONprintEnrichedImage.getONprintImageById("img-B").getDocumentId());
        // kept where Realm keeps it, so the scans are there after a restart
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
        // The raw bytes of the file, read as text, contain the stored document id, so the data is
        // on disk and not only in memory.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("doc-d"));
    }

    @Test
    public void replacesByDocumentIdElseByIdAndDeletes() {
        ONprintEnrichedImage a = scan("A", "doc-a", true, "2024-03-01 10:00:00.000");
        ONprintEnrichedImage c = scan("C", null, false, "2024-03-01 12:00:00.000");
        ONprintEnrichedImage.addNew(a);
        ONprintEnrichedImage.addNew(c);

        // the same picture found again: same document, new scan
        ONprintEnrichedImage a2 = scan("A2", "doc-a", true, "2024-03-03 10:00:00.000");
        // a2 has the same document id as a, so it replaces a: the recent list holds A2 alone,
        // since C is not sent.
        ONprintEnrichedImage.insertOrUpdateInDatabase(a2);
        assertEquals("[A2]", titles(ONprintEnrichedImage.getRecent()));
        // The replacement takes a new id, 2, following a's and c's, not a's old one.
        assertEquals(2, a2.getId());

        // a scan not sent has no document: replaced by its id
        ONprintEnrichedImage c2 = scan("C2", null, false, "2024-03-04 10:00:00.000");
        // With no document id to match, c2 takes c's id so that the update replaces c.
        c2.setId(c.getId());
        ONprintEnrichedImage.insertOrUpdateInDatabase(c2);
        assertEquals("[C2]", titles(ONprintEnrichedImage.getNoSent()));

        ONprintEnrichedImage.delete(a2);
        ONprintEnrichedImage.delete(c2);
        assertEquals("[]", titles(ONprintEnrichedImage.getRecent()));
        // After both deletes, neither the recent nor the not-sent query returns anything.
        assertEquals(0, ONprintEnrichedImage.getNoSent().size());
        assertFalse(ONprintEnrichedImage.onPrintImageByIdExists("img-A2"));
    }

    private static ONprintEnrichedImage scan(String title, String documentId, boolean sent, String date) {
        ONprintEnrichedImage image = new ONprintEnrichedImage();
        image.setTitle(title);
        // The "img-" prefix ties each image id to its title, so tests look scans up as "img-" plus
        // the title.
        image.setONprintImageId("img-" + title);
        image.setDocumentId(documentId);
        image.setSent(sent);
        image.setDateOfScan(date);
        return image;
    }

    private static String titles(List<ONprintEnrichedImage> images) {
        List<String> titles = new ArrayList<>();
        for (ONprintEnrichedImage image : images) titles.add(image.getTitle());
        return titles.toString();
    }
}
