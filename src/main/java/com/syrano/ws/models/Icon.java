/*
 * Keeps one Realm-stored set of icon display settings: a display flag, vertical and horizontal
 * position strings, and an integer size. All four have plain getters and setters, and a new Icon
 * starts at false, null, null and 0.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

public class Icon extends RealmObject {
    private boolean display;
    private String vPosition;
    private String hPosition;
    private int size;

    public Icon() {
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Position strings are quoted in the output, so a null position prints as 'null'.
     */
    @Override
    public String toString() {
        return "Icon{" +
                "display=" + display +
                ", vPosition='" + vPosition + '\'' +
                ", hPosition='" + hPosition + '\'' +
                ", size=" + size +
                '}';
    }
}
