package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * The Class Button.
 *
 */
public class Button extends RealmObject {

    /**
     * The background color
     */
    private String background_color;

    /**
     * The opacity.
     */
    private float opacity;

    /**
     * Determines whether display the button
     */
    protected boolean display;

    /**
     * The button image size
     */
    private String image_size;

    /**
     * The image position
     */
    private String imagePosition;

    /**
     * The button height
     */
    protected String height;

    /**
     * The button radius
     */
    private int radius;

    /**
     * Constructor.
     */
    public Button() {

    }

    /**
     * Constructor.
     *
     * @param backgroundColor the background color
     * @param opacity         the opacity
     */
    public Button(String backgroundColor, float opacity) {
        // All other fields keep their defaults: null strings, false display, and zero radius.
        this.background_color = backgroundColor;
        this.opacity = opacity;
    }

    /**
     * Gets the background color.
     *
     * @return the background color
     */
    public String getBackgroundColor() {
        return background_color;
    }

    /**
     * Sets the background color.
     *
     * @param backgroundColor the new background color
     */
    public void setBackgroundColor(String backgroundColor) {
        this.background_color = backgroundColor;
    }

    /**
     * Gets the opacity.
     *
     * @return the opacity
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Sets the opacity.
     *
     * @param opacity the new opacity
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Checks for the display.
     *
     * @return true, if display
     */
    public boolean isDisplay() {
        // Defaults to false, so a button stays hidden unless display is set.
        return display;
    }

    /**
     * Sets the display.
     *
     * @param display is display
     */
    public void setDisplay(boolean display) {
        this.display = display;
    }

    /**
     * Gets the image size.
     *
     * @return the image size
     */
    public String getImageSize() {
        return image_size;
    }

    /**
     * Sets the image size.
     *
     * @param imageSize the new image size
     */
    public void setImageSize(String imageSize) {
        this.image_size = imageSize;
    }

    /**
     * Gets the image position.
     *
     * @return the image position
     */
    public String getImagePosition() {
        return imagePosition;
    }

    /**
     * Sets the image position.
     *
     * @param imagePosition the new image position
     */
    public void setImagePosition(String imagePosition) {
        this.imagePosition = imagePosition;
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public String getHeight() {
        return height;
    }

    /**
     * Sets the height.
     *
     * @param height the new height
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Gets the radius.
     *
     * @return the radius
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Sets the radius.
     *
     * @param radius the new radius
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public String toString() {
        // The names in this output follow the accessors, not the underscored field names.
        return "Button{" +
                "backgroundColor='" + background_color + '\'' +
                ", opacity=" + opacity +
                ", display=" + display +
                ", imageSize='" + image_size + '\'' +
                ", imagePosition='" + imagePosition + '\'' +
                ", height=" + height +
                ", radius=" + radius +
                '}';
    }
}
