/*
 * Holds one content record that is stored through Realm and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel read and write the thirteen fields in one
 * fixed order, with booleans carried as single bytes. getAr derives a string from content only
 * when content carries both Ar markers. Every other member is a plain getter or setter over a
 * field.
 */
package com.syrano.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class Content extends RealmObject implements Parcelable {
    /**
     * url and content are protected, unlike the other fields, so subclasses can reach them
     * directly.
     */
    protected String url;
    private boolean isEmbeddedWebView;
    private boolean isAnonymousURL;
    private String contentType;
    private String number;
    protected String content;
    private double latitude;
    private double longitude;
    private String searchAddress;
    private String vCard;
    private String vCalendar;
    private String address;
    private String subject;

    /**
     * The argument order follows the field order, which is also the Parcel order. Adding a field
     * means updating this constructor, the Parcel constructor, writeToParcel and toString
     * together.
     */
    public Content(String url, boolean isEmbeddedWebView, boolean isAnonymousURL, String contentType, String number, String content,
               double latitude, double longitude, String searchAddress, String vCard, String vCalendar, String address, String subject) {
        this.url = url;
        this.isEmbeddedWebView = isEmbeddedWebView;
        this.isAnonymousURL = isAnonymousURL;
        this.contentType = contentType;
        this.number = number;
        this.content = content;
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchAddress = searchAddress;
        this.vCard = vCard;
        this.vCalendar = vCalendar;
        this.address = address;
        this.subject = subject;
    }

    /**
     * Realm needs a public no-argument constructor on RealmObject subclasses. Every field keeps
     * its default here: null for the strings, false for the flags and 0.0 for the coordinates.
     */
    public Content() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so one value out of place shifts every later read, for example a double read where a
     * string was written. Any non-zero byte reads back as true.
     */
    private Content(Parcel in) {
        url = in.readString();
        isEmbeddedWebView = in.readByte() != 0;
        isAnonymousURL = in.readByte() != 0;
        contentType = in.readString();
        number = in.readString();
        content = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        searchAddress = in.readString();
        vCard = in.readString();
        vCalendar = in.readString();
        address = in.readString();
        subject = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEmbeddedWebView() {
        return isEmbeddedWebView;
    }

    public void setEmbeddedWebView(boolean embeddedWebView) {
        isEmbeddedWebView = embeddedWebView;
    }

    public boolean isAnonymousURL() {
        return isAnonymousURL;
    }

    public void setAnonymousURL(boolean anonymousURL) {
        isAnonymousURL = anonymousURL;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSearchAddress() {
        return searchAddress;
    }

    public void setSearchAddress(String searchAddress) {
        this.searchAddress = searchAddress;
    }

    public String getvCard() {
        return vCard;
    }

    public void setvCard(String vCard) {
        this.vCard = vCard;
    }

    public String getvCalendar() {
        return vCalendar;
    }

    public void setvCalendar(String vCalendar) {
        this.vCalendar = vCalendar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns null unless content is non-null and contains both Ar.AR_MODEL_ANDROID and
     * Ar.AR_TARGET. Only then is an Ar built from the whole content string and its toString()
     * returned, so content lacking either marker never reaches the Ar constructor.
     */
    public String getAr() {
        if (content != null && content.contains(Ar.AR_MODEL_ANDROID) && content.contains(Ar.AR_TARGET)) {
            return new Ar(content).toString();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Each boolean goes out as one byte, 1 or 0, which the Parcel constructor turns back into
        // a boolean with != 0.
        dest.writeByte((byte) (isEmbeddedWebView ? 1 : 0));
        dest.writeByte((byte) (isAnonymousURL ? 1 : 0));
        dest.writeString(contentType);
        dest.writeString(number);
        dest.writeString(content);
        // The coordinates are written as raw doubles. An unset position therefore travels as 0.0
        // and 0.0, not as null.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(searchAddress);
        dest.writeString(vCard);
        dest.writeString(vCalendar);
        dest.writeString(address);
        dest.writeString(subject);
    }

    /**
     * 0 means no file descriptors are flattened into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Content from a Parcel. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Prints every field, including the full content, vCard and vCalendar strings, unshortened.
     */
    @Override
    public String toString() {
        return "Content{" +
                "url='" + url + '\'' +
                ", isEmbeddedWebView=" + isEmbeddedWebView +
                ", isAnonymousURL=" + isAnonymousURL +
                ", contentType='" + contentType + '\'' +
                ", number='" + number + '\'' +
                ", content='" + content + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", searchAddress='" + searchAddress + '\'' +
                ", vCard='" + vCard + '\'' +
                ", vCalendar='" + vCalendar + '\'' +
                ", address='" + address + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
