package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Image (ZBar's Java binding loads an Android native library, so it can't run
 * here): a picture as its Android ARGB pixels ("RGB4"). ImageScanner hands the pixels to ZXing,
 * which makes the grey levels itself, so a conversion to "Y800" only relabels the picture.
 */
public class Image {
    private final int width;
    private final int height;
    private final String format;
    private int[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    /**
     * The same pixels in the given format; only "Y800" (grey) is asked for.
     */
    public Image convert(String format) {
        // Any format but Y800 throws here, unlike ZBar, which converts between many.
        if (!"Y800".equals(format))
            throw new UnsupportedOperationException("Unsupported image format " + format);
        Image image = new Image(width, height, format);
        image.data = data;
        return image;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * The ARGB pixels, row by row.
     */
    int[] getData() {
        return data;
    }
}
