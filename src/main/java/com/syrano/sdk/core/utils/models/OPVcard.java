/*
 * Turns vCard text into an ACTION_INSERT intent for the contacts app. The private constructor
 * scans the raw text by substring search for the full name, organization and photo line. It also
 * collects lists of (type label, value) pairs for emails, phones and addresses. getVCardIntent
 * then maps each type label to a ContactsContract constant and fills at most three phones, three
 * emails and the first address.
 */
package com.syrano.sdk.core.utils.models;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class OPVcard {
    private final String FULL_NAME = "FN:";
    private final String ORG = "ORG:";
    /**
     * The photo value is whatever follows this exact prefix on its line, so a PHOTO line written
     * with other parameters is not found.
     */
    private final String PHOTO = "PHOTO;VALUE=URI;TYPE=NULL";
    private final String TYPE = "TYPE=";
    private final String TEL = "TEL";
    private final String VOICE = ",VOICE:";
    private final String ADR = "ADR";
    private final String EMAIL = "EMAIL";
    private final String INTERNET = ",INTERNET:";
    /**
     * Type labels are compared exactly and case-sensitively, so "home" falls through to the OTHER
     * types.
     */
    private static String TYPE_HOME = "HOME";
    private static String TYPE_WORK = "WORK";
    private static String TYPE_CELL = "CELL";
    private static String TYPE_FAX = "FAX";
    private String vCard;
    private String fullName;
    private String organization;
    private String photo;
    /**
     * Each pair holds the type label as first and the value as second, both Strings; later code
     * reads them back through toString.
     */
    private List<Pair> emails;
    private List<Pair> mobiles;
    private List<Pair> addrs;

    private OPVcard(String vCard) {
        this.vCard = vCard;
        fullName = getVCardValue(0, FULL_NAME);
        organization = getVCardValue(0, ORG);
        photo = getVCardValue(0, PHOTO);
        emails = getVCardList(EMAIL, INTERNET);
        mobiles = getVCardList(TEL, VOICE);
        addrs = getVCardList(ADR, ":");
    }

    /**
     * CELL maps to Email.TYPE_MOBILE, and any other unknown label maps to TYPE_OTHER.
     */
    private static int convertEmailType(String type) {
        if (type.equals(TYPE_HOME)) return Email.TYPE_HOME;
        else if (type.equals(TYPE_WORK)) return Email.TYPE_WORK;
        else if (type.equals(TYPE_CELL)) return Email.TYPE_MOBILE;
        else return Email.TYPE_OTHER;
    }

    /**
     * FAX maps to the home fax type; no label maps to the work fax type.
     */
    private static int convertMobileType(String type) {
        if (type.equals(TYPE_HOME)) return Phone.TYPE_HOME;
        else if (type.equals(TYPE_WORK)) return Phone.TYPE_WORK;
        else if (type.equals(TYPE_CELL)) return Phone.TYPE_MOBILE;
        else if (type.equals(TYPE_FAX)) return Phone.TYPE_FAX_HOME;
        else return Phone.TYPE_OTHER;
    }

    private static int convertPostalType(String type) {
        if (type.equals(TYPE_HOME)) return StructuredPostal.TYPE_HOME;
        else if (type.equals(TYPE_WORK)) return StructuredPostal.TYPE_WORK;
        else return StructuredPostal.TYPE_OTHER;
    }

    public static Intent getVCardIntent(String vCard) {
        OPVcard vcard = new OPVcard(vCard);
        List<Pair> emails = vcard.getEmails();
        List<Pair> mobiles = vcard.getMobiles();
        List<Pair> addrs = vcard.getAddrs();
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, vcard.getFullName());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, vcard.getOrganization());
        intent.putExtra(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, vcard.getPhoto());

        int count = 0;
        // Phones after the third are still iterated but add nothing, because only counts 0 to 2
        // set extras.
        for (Pair mobile : mobiles) {
            String type = mobile.first.toString();
            String value = mobile.second.toString();
            int iType = convertMobileType(type);
            if (count == 0) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, iType);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, value);
            } else if (count == 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, iType);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, value);
            } else if (count == 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, iType);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, value);
            }
            count++;
        }

        count = 0;
        for (Pair email : emails) {
            // Unlike the phone loop, this one stops outright after three emails.
            if (count == 3) break;
            String type = email.first.toString();
            String value = email.second.toString();
            int iType = convertEmailType(type);
            if (count == 0) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, iType);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, value);
            } else if (count == 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, iType);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, value);
            } else if (count == 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, iType);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, value);
            }
            count++;
        }

        if (addrs.size() != 0) { // only the first address is used
            Pair p = addrs.get(0);
            String type = p.first.toString();
            String value = p.second.toString();
            // Address parts separated by ';' become one space-separated string. For example,
            // "a;b;c" becomes "a b c", and empty parts leave runs of spaces.
            value = value.replaceAll(";", " ");
            int iType = convertPostalType(type);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, iType);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, value);
        }
        return intent;
    }

    private String getFullName() {
        return fullName;
    }

    private String getOrganization() {
        return organization;
    }

    private String getPhoto() {
        return photo;
    }

    private List<Pair> getEmails() {
        return emails;
    }

    private List<Pair> getMobiles() {
        return mobiles;
    }

    private List<Pair> getAddrs() {
        return addrs;
    }

    private ArrayList<Pair> getVCardList(String key, String valueKey) {
        ArrayList<Pair> arrays = new ArrayList<>();
        int pos = 0;
        // The search starts at pos + 1, so the first probe begins at index 1, and a match at index
        // 0 is never collected. Each later probe starts one past the previous match, so every
        // occurrence of the key, even inside another word or value, adds one pair.
        while ((pos = this.vCard.indexOf(key, pos + 1)) > 0) {
            Pair p = getVCardPair(pos, valueKey);
            arrays.add(p);
        }
        return arrays;
    }

    /**
     * @param pos     position to start searching from
     * @param findKey key preceding the value on its line
     * @return {@link String} the rest of the line after the key, or an empty string if not found
     */
    private String getVCardValue(int pos, String findKey) {
        String value = "";
        // pos lets a caller start the search at the type field, which is how getVCardPair makes
        // the value follow that same line's marker.
        int index = this.vCard.indexOf(findKey, pos);
        if (index < 0) return value;
        int start = index + findKey.length();
        // A value on the last line without a trailing newline runs to the end of the text.
        int end = vCard.indexOf("\n", start);
        if (end < 0) end = vCard.length();
        value = vCard.substring(start, end);
        return value;
    }

    private Pair getVCardPair(int pos, String end) {
        // A line without "TYPE=" before its value marker gets an empty type.
        int typeAt = vCard.indexOf(TYPE, pos), valueAt = vCard.indexOf(end, pos);
        // Example: for "TEL;TYPE=WORK,VOICE:12", typeAt points past "TYPE=", so the type becomes
        // "WORK". A "TYPE=" found beyond the marker belongs to a later line and is ignored.
        int startKey = typeAt < 0 || typeAt > valueAt ? valueAt : typeAt + TYPE.length();
        // If the marker is missing after pos, the index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        int endKey = vCard.indexOf(end, startKey);
        String key = vCard.substring(startKey, endKey);
        // The value is the rest of the line after the marker. Continuing the example, it is "12".
        String value = getVCardValue(startKey, end);
        return new Pair(key, value);
    }
}
