package com.syrano.ws.models;

import io.realm.RealmObject;

/*******************************************************
 *****************      DOC TEXT     ******************
 *******************************************************/

/**
 // Type de l’objet Texte
 "Text": {
     "color": "#hexa_value",                    // Couleur du texte
     "font_weight": "value",                    // Police - grasse ou pas - Bold | Normal
     "font_style": "value",                     // Police - italique ou pas - Italic | None
     "opacity" : 1,                             // Opacité de la couleur de police
     "Display": true,                           // Affichage du champ ou pas
     "font_size": "value",                      // Taille de police - comme celle utilisé dans CSS
     "background_color": "#hexa_value",         // Couleur de fond
     "vPosition": "value",                      // Position verticale - Top | Bottom
     "hPosition": "value"                       // Position horizontale - Left | Right
 },
 */
public class Text extends RealmObject {


    /***********************
     VARIABLES
     ***********************/

    protected String color;
    /**
     * Weight and style keep the raw strings from the JSON above, for example "Bold" or "Italic",
     * and are not checked against those values here.
     */
    protected String fontWeight;
    protected String fontStyle;
    /**
     * Opacity defaults to 0 when never set, which is a fully transparent value and not the 1 shown
     * in the JSON above.
     */
    private float opacity;
    /**
     * Display defaults to false, so a Text that was never filled in is hidden.
     */
    private boolean display;
    /**
     * Stored as an int although the JSON sends font_size as a string, so any unit suffix cannot be
     * kept here.
     */
    private int fontSize;
    /**
     * The field name keeps its underscore, while the accessors use getBackgroundColor and
     * setBackgroundColor.
     */
    private String background_color;
    /**
     * Positions hold raw strings such as "Top" or "Left", and nothing here checks them.
     */
    private String vPosition;
    private String hPosition;


    /***********************
     CREATORS
     ***********************/

    public Text() {
    }


    /***********************
     GETTERS & SETTERS
     ***********************/

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getBackgroundColor() {
        return background_color;
    }

    public void setBackgroundColor(String background_color) {
        this.background_color = background_color;
    }

    public String getvPosition() {
        return vPosition;
    }

    public void setvPosition(String vPosition) {
        this.vPosition = vPosition;
    }

    public String gethPosition() {
        return hPosition;
    }

    public void sethPosition(String hPosition) {
        this.hPosition = hPosition;
    }


    /***********************
     CONVERTER & ADAPTOR
     ***********************/

    @Override
    public String toString() {
        // Labels follow the JSON key names rather than the Java field names.
        return "Text{" +
                "color='" + color + '\'' +
                ", font_weight='" + fontWeight + '\'' +
                ", font_style='" + fontStyle + '\'' +
                ", opacity=" + opacity +
                ", display=" + display +
                ", font_size=" + fontSize +
                ", background_color='" + background_color + '\'' +
                ", vPosition='" + vPosition + '\'' +
                ", hPosition='" + hPosition + '\'' +
                '}';
    }
}
