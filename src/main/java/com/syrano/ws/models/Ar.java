package com.syrano.ws.models;

import com.syrano.ws.tools.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class Ar
 */

public class Ar {

    static final String TAG = "Ra";

    private static final String start = "{\n\"";
    private static final String end = "\"\n}";
    private static final String sep_1 = "\":\"";
    private static final String sep_2 = "\",\n\"";

    public static final String AR_BACK_CAMERA = "AR_BACK_CAMERA";
    public static final String AR_IMAGE_ID = "AR_IMAGE_ID";
    public static final String AR_PARAMS = "AR_PARAMS";
    public static final String AR_SINGLE_ACTION = "AR_SINGLE_ACTION";
    public static final String AR_URL = "url";
    public static final String AR_TARGET = "target";
    public static final String AR_MODEL_ANDROID = "modelAndroid";

    private String target;
    private String ra_params = null;
    // end globals

    /**
     * Constructor
     *
     * @param ra_params JSON string holding the "KeyValues" list used for creating the PARAMS string
     */
    public Ar(String ra_params) {
        // Holds the segment being parsed so a failure log can show where parsing stopped.
        String current = ""; // used only for catching exceptions

        try {
            JSONObject jObj = new JSONObject(ra_params);
            // value is between [ ]
            String values_full = jObj.getString("KeyValues");
            // get rid of [ ]
            values_full = values_full.substring(1, values_full.length()-1);
            // Splitting on commas breaks any key or value that itself contains a comma.
            String values[] = values_full.split(",");

            String modelAndroid = null;
            String target = null;
            String url = null;

            // parse the key/value pairs
            for(int i = 0; i< values.length; i++){
                // get the key
                current = values[i];
                // Takes the text after "Key" and trims the quote and colon characters around it.
                String key = convert_key(current.split("Key")[1]);
                // get the next
                i++;
                // get the value
                current = values[i];
                // Takes the text after "Value" and drops two trailing characters, which include
                // the object's closing brace.
                String value = convert_value(current.split("Value")[1]);
                switch (key){
                    case AR_MODEL_ANDROID:
                        modelAndroid=value;
                        break;
                    case AR_TARGET:
                        target=value;
                        break;
                    case AR_URL:
                        url=value;
                        break;
                    default:
                        Log.e(TAG, "invalid param: '" + key + "'");
                        break;
                }
            }
            // Keys that are absent leave their value as the literal text "null" in the built
            // string.
            this.target = target;
            // Builds a three-line JSON-like object with keys in a fixed order: modelAndroid,
            // target, url.
            this.ra_params = start + AR_MODEL_ANDROID + sep_1 + modelAndroid + sep_2
                    + AR_TARGET + sep_1 + this.target + sep_2
                    + AR_URL + sep_1 + url + end;

        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage() + "; current parsing: " + current);
        }
    }

    // gets the key by dropping the three leading and the last character
    private String convert_key(String key){return key.substring(3, key.length()-1);}

    // gets the value by dropping the three leading and the two last characters
    private String convert_value(String value) {return value.substring(3,value.length()-2);}


    /**
     * Returns the PARAMS string
     */
    @Override
    public String toString() {
        // Returns null if the constructor failed to parse its input.
        return ra_params;
    }

    /**
     * AR is available only when the Unity player activity class is on the classpath.
     */
    public static boolean hasAr(){
        try {
            Class.forName("com.unity3d.player.UnityPlayerActivity");
            return true;
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, "no AR module");
            return false;
        }
    }

    public static final String PHOTO = "captureImage";
    public static final String TORCH = "SetFlashTorchMode";
    public static final String SET_KEY = "SetKey";
    public static final String CREATE_TARGET = "CreateNewTarget";
    public static final String CONTROLLER = "Controller";
}
