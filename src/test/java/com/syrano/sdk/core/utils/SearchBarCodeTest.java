/*
 * Tests that SearchBarCode reads QR codes from a saved picture file and builds an
 * ONprintEnrichedImage whose actions match the codes. A bitmap is drawn with four QR codes, saved
 * as PNG in the cache dir and searched. The search callback stores the result and sets a flag that
 * waitFor polls. A picture with no code gives null.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrano.TestSupport;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintEnrichedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 13: SearchBarCode reads the codes in a scan's picture file (as the gallery's new search does)
 * and turns each into an action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchBarCodeTest {

    /**
     * Built when each test instance is created; it is the context for the cache dir and for the
     * search.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private ONprintEnrichedImage found;
    /**
     * Set by the callback; it is needed apart from found because a null image is also a valid
     * result.
     */
    private boolean called;

    @Test
    public void eachKindOfCodeGivesItsAction() throws Exception {
        String[] codes = {"https://shop.example/spring", "SMSTO:+33600000002:SPRING", "TEL:+33478000001", "Spring sale"};
        // Four 220-pixel codes go in a 2 by 2 grid of 256-pixel cells, 18 pixels in from each
        // cell's corner. Code 3 (i%2=1, i/2=1) spans 274 to 493 on both axes, so no two codes
        // touch.
        Bitmap picture = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int i = 0; i < codes.length; i++) {
            BitMatrix qr = new QRCodeWriter().encode(codes[i], BarcodeFormat.QR_CODE, 220, 220);
            for (int y = 0; y < qr.getHeight(); y++)
                for (int x = 0; x < qr.getWidth(); x++)
                    if (qr.get(x, y)) picture.setPixel(i % 2 * 256 + 18 + x, i / 2 * 256 + 18 + y, Color.BLACK);
        }
        ONprintEnrichedImage image = search(save(picture));

        assertEquals(ImageScanSource.QRCODE.toString(), image.getSource());
        // A TreeMap sorts the types, so the key list has a fixed order whatever order the codes
        // were found in.
        Map<String, Action> byType = new TreeMap<>();
        for (Action action : image.getActions()) byType.put(action.getType(), action);
        assertEquals("[PHONE, SMS, TEXT, URL]", byType.keySet().toString());
        assertEquals("https://shop.example/spring", byType.get("URL").getContent().getUrl());
        assertEquals("+33600000002", byType.get("SMS").getContent().getNumber());
        assertEquals("SPRING", byType.get("SMS").getContent().getContent());
        assertEquals("+33478000001", byType.get("PHONE").getContent().getNumber());
        assertEquals("Spring sale", byType.get("TEXT").getContent().getContent());
    }

    @Test
    public void noCodeGivesNull() throws Exception {
        // A catalogue picture with no code makes the search report null.
        assertNull(search(TestSupport.CATALOGUE + "img-checker.png"));
    }

    private String save(Bitmap picture) throws Exception {
        File file = new File(activity.getCacheDir(), "codes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the pixels exact, so the codes survive the round trip through the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private ONprintEnrichedImage search(String path) {
        new SearchBarCode(activity, path, (a, image) -> {
            found = image;
            called = true;
        }).execute();
        TestSupport.waitFor("the barcode search", () -> called);
        return found;
    }
}
