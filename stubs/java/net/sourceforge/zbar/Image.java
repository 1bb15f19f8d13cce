package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Image (ZBar's Java binding loads an Android native library, so it can't run
 * here): a picture as pixels, "RGB4" (one Android ARGB int per pixel) or "Y800" (one grey byte per
 * pixel), which ImageScanner hands to ZXing.
 */
public class Image {
    private final int width;
    private final int height;
    private final String format;
    private int[] rgb;
    private byte[] grey;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        this.rgb = data;
    }

    /**
     * A copy in the given format. Only "Y800" is made: from "RGB4" each pixel becomes its luma
     * (0.299 R + 0.587 G + 0.114 B).
     */
    public Image convert(String format) {
        if (!"Y800".equals(format))
            throw new UnsupportedOperationException("Unsupported image format " + format);
        Image image = new Image(width, height, format);
        if (grey != null) {
            image.grey = grey.clone();
        } else if ("RGB4".equals(this.format) && rgb != null) {
            image.grey = new byte[width * height];
            for (int i = 0; i < image.grey.length; ++i) {
                int pixel = rgb[i];
                int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
                image.grey[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        } else {
            throw new UnsupportedOperationException("Cannot convert " + this.format + " to " + format);
        }
        return image;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * The grey pixels of a "Y800" image.
     */
    byte[] getGreyData() {
        return grey;
    }
}
