package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ZBar's ImageScanner (ZBar's Java binding loads an Android native library): the
 * decoding is handed on to ZXing core. It looks for the kinds of code ZBar reads (QR codes, EAN,
 * UPC, Code 39/93/128, Interleaved 2 of 5, Codabar, DataBar), several per picture: every QR code
 * through ZXing's multi QR reader, then the other codes (and QR codes again) by ZXing's reader
 * that searches the picture piece by piece. A code found by both counts once.
 */
public class ImageScanner {
    private SymbolSet results = new SymbolSet(new ArrayList<>());

    public ImageScanner() {
    }

    /**
     * Scans an image and returns how many codes were found; getResults gives them.
     */
    public int scanImage(Image image) {
        int width = image.getWidth(), height = image.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, image.getData())));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
                BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));

        List<Result> found = new ArrayList<>();
        try {
            add(found, new QRCodeMultiReader().decodeMultiple(bitmap, hints), width, height);
        } catch (NotFoundException e) {
            // no QR code
        }
        try {
            add(found, new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints), width, height);
        } catch (NotFoundException e) {
            // no code
        }

        List<Symbol> symbols = new ArrayList<>();
        for (Result result : found)
            symbols.add(new Symbol(result.getText()));
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    /**
     * Adds the results not already found: the same format and text at about the same place (within
     * a tenth of the picture) is the same code.
     */
    private static void add(List<Result> found, Result[] results, int width, int height) {
        float tolerance = Math.max(width, height) / 10f;
        for (Result result : results) {
            boolean known = false;
            for (Result other : found) {
                if (other.getBarcodeFormat() == result.getBarcodeFormat()
                        && other.getText().equals(result.getText())
                        && distance(center(other), center(result)) <= tolerance) {
                    known = true;
                    break;
                }
            }
            if (!known)
                found.add(result);
        }
    }

    private static float[] center(Result result) {
        ResultPoint[] points = result.getResultPoints();
        float x = 0, y = 0;
        int count = 0;
        for (ResultPoint point : points == null ? new ResultPoint[0] : points) {
            if (point != null) {
                x += point.getX();
                y += point.getY();
                count++;
            }
        }
        return count == 0 ? null : new float[] {x / count, y / count};
    }

    /**
     * Distance between two centres; a result without points is taken to be anywhere.
     */
    private static float distance(float[] a, float[] b) {
        if (a == null || b == null)
            return 0;
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
