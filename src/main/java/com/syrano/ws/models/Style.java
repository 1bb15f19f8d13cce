/*
 * Persistable Realm model that groups a model string with the Button, Text and Icon objects it
 * goes with. Values come in through the full constructor or the setters and are read back through
 * the getters, and nothing is checked, so any of the four fields may be null.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

public class Style extends RealmObject {


    /***********************
     VARIABLES
     ***********************/

    protected String model;
    /**
     * Links to other RealmObject types, which Realm stores as relations to separate objects rather
     * than as inline values.
     */
    protected Button button;
    protected Text text;
    protected Icon icon;


    /***********************
     CREATORS
     ***********************/

    public Style() {
    }

    /**
     * Stores the four arguments as given; Realm itself needs the empty public constructor above
     * when it creates instances.
     */
    public Style(String model, Button button, Text text, Icon icon){
        this.model = model;
        this.button = button;
        this.text = text;
        this.icon = icon;
    }


    /***********************
     GETTERS & SETTERS
     ***********************/

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }


    /***********************
     CONVERTER & ADAPTOR
     ***********************/

    @Override
    public String toString() {
        // Nested objects print through their own toString, so a null link shows as the word null.
        return "Style{" +
                "model='" + model + '\'' +
                ", button=" + button +
                ", text=" + text +
                ", icon=" + icon +
                '}';
    }
}
