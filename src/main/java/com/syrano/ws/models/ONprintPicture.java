/*
 * Builds a read-only picture record from a JSON object and exposes its values through getters and
 * toString. Id and OrganizationId are read with getString and are expected to be present. The
 * other keys are read only when has() finds them, so absent keys leave null, or 0.0 for the
 * recognition score.
 */
package com.syrano.ws.models;

import com.syrano.ws.tools.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ONprintPicture {

    private final String TAG = "ONprintPicture";


    private String onprintId;
    private String name;
    private String data;
    private String organisation_id;
    private String big_thumbnail_url;
    private String session_id;
    private double recognition_score;
    private ArrayList<Object> keywords;

    private final String ID = "Id";
    private final String NAME = "Name";
    private final String DATA = "Data";
    private final String ORGANIZATION_ID = "OrganizationId";
    private final String BIG_THUMNAIL_URL = "BigThumbnailUrl";
    private final String SESSION_ID = "SessionId";
    private final String RECOGNITION_SCORE = "RecognitionScore";
    private final String KEYWORDS = "Keywords";


    /**
     * Parsing stops at the first exception and the object keeps whatever was already set. With no
     * Id every field stays null; with an Id but no OrganizationId, only onprintId is set.
     * Exceptions are logged here and never rethrown to the caller.
     */
    public ONprintPicture(JSONObject jsonValue) {
        // The list is created before the try block, so getKeyWords never returns null, even when
        // parsing fails.
        keywords = new ArrayList<Object>();

        try {
            this.onprintId = jsonValue.getString(ID);
            this.organisation_id = jsonValue.getString(ORGANIZATION_ID);

            if (jsonValue.has(NAME))
                this.name = jsonValue.getString(NAME);

            if (jsonValue.has(DATA))
                this.data = jsonValue.getString(DATA);

            if (jsonValue.has(BIG_THUMNAIL_URL))
                this.big_thumbnail_url = jsonValue.getString(BIG_THUMNAIL_URL);

            if (jsonValue.has(SESSION_ID))
                this.session_id = jsonValue.getString(SESSION_ID);

            if (jsonValue.has(RECOGNITION_SCORE))
                this.recognition_score = jsonValue.getDouble(RECOGNITION_SCORE);

            // Each element is added as the raw value that JSONArray.get returns (a string, a
            // number, a nested object and so on), which is why the list holds Object.
            if (jsonValue.has(KEYWORDS)) {
                JSONArray t_kws = jsonValue.getJSONArray(KEYWORDS);
                if (t_kws != null) {
                    for (int i = 0; i < t_kws.length(); i++)
                        keywords.add(t_kws.get(i));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public String getOnprintId() {
        return onprintId;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getOrganisation_id() {
        return organisation_id;
    }

    public String getBig_thumbnail_url() {
        return big_thumbnail_url;
    }

    public String getSession_id() {
        return session_id;
    }

    public double getRecognition_score() {
        return recognition_score;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes to it alter this object.
     */
    public ArrayList getKeyWords() {
        return keywords;
    }

    /**
     * The recognition score is printed inside quotes, like the string fields.
     */
    @Override
    public String toString() {
        return "ONprintPicture: {" +
                " onprint ID='" + onprintId + '\'' +
                ", name='" + name + '\'' +
                ", data='" + data + '\'' +
                ", organisation id='" + organisation_id + '\'' +
                ", big thumbnail URL='" + big_thumbnail_url + '\'' +
                ", session ID='" + session_id + '\'' +
                ", recognition score='" + recognition_score + '\'' +
                ", keywords='" + keywords + '\'' +
                " }";
    }
}
