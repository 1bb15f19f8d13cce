/*
 * Models one scanned image with its actions and styles. The image is built from a web-service JSON
 * response and stored in a Realm database. The JSON constructor fills the fields and writes any
 * scan preferences to SDKPref. It turns each entry of the Actions array into an Action with a
 * Content and a Style, and getStyle builds both the action styles and the title style. Each static
 * helper opens an instance through get_realm, which starts a write transaction; writers then
 * commit, readers just close, and query results are copied out so they outlive the closed
 * instance. A record is replaced by deleting the stored match and re-adding it under a new key
 * from getNextKey.
 */
package com.syrano.ws.models;

import android.content.Context;

import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.SDKStyle;
import com.syrano.ws.tools.Utils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm persists these fields as columns, and the helpers below query them by string name
 * ("ONprintImageId", "isFavorite", "isSent", "id"), so renaming a field also means changing those
 * strings.
 */
public class ONprintEnrichedImage extends RealmObject {
    private static final String TAG = "ONprintEnrichedImage";

    /**
     * Primary key. The JSON constructor never sets it; addNew assigns it from getNextKey, so a
     * freshly parsed object keeps 0 until it is stored.
     */
    @PrimaryKey
    protected long id;

    /**
     * Server image id taken from "Id"; getONprintImageById and onPrintImageByIdExists look records
     * up by it.
     */
    private String ONprintImageId;
    private String pathONprintImageFile;
    private String bigThumbnailUrl;
    private String languageCode;
    protected String title;
    /**
     * delete matches stored records on this value and falls back to the primary key when it is
     * null.
     */
    private String documentId;
    protected String sessionId;

    protected String theme;
    /**
     * The JSON constructor fills neither dateOfScan nor hourOfScan; only the setters do.
     */
    private String dateOfScan;
    private String hourOfScan;
    /**
     * isFavorite and isSent are the boolean columns that getFavorites, getNoSent and getRecent
     * filter on.
     */
    private boolean isFavorite;
    private boolean isSent;
    private int order;
    private boolean autoTrigger;
    /**
     * Holds a parsed style only when the response's TitleStyle passes recognizedStyle; otherwise
     * it stays null.
     */
    private Style titleStyle; //style for element globally

    /**
     * Stays null when the response yields no actions, because the constructor assigns only a
     * non-empty list.
     */
    protected RealmList<Action> actions;
    /**
     * Set to the WEBSERVICE string only as the last step of a parse that threw nothing.
     */
    protected String source;

    /**
     * Realm model classes need a public no-argument constructor; Realm uses it when it creates
     * instances and copies.
     */
    public ONprintEnrichedImage(){
        this.title = null;
        this.isFavorite = false;
    }

    /**
     * Parses a single image object. Any exception stops parsing at that point and is only logged,
     * so the object keeps whatever was set before the failure. "Id" and "Title" are read with
     * getString, so if either is missing nothing is set at all.
     */
    public ONprintEnrichedImage(Context context, JSONObject jsonResponse) {
        title = null;
        try {
            setONprintImageId(jsonResponse.getString("Id"));
            setTitle(jsonResponse.getString("Title"));
            setLanguageCode(jsonResponse.has("LanguageCode") ? jsonResponse.getString("LanguageCode") : null);
            setBigThumbnailUrl(jsonResponse.has("BigThumbnailUrl") ? jsonResponse.getString("BigThumbnailUrl") : null);
            setDocumentId(jsonResponse.has("DocumentId") ? jsonResponse.getString("DocumentId") : null);
            setSessionId(jsonResponse.has("SessionId") ? jsonResponse.getString("SessionId") : null);
            // "Order" is read as a string and parsed, so "3" gives 3; a non-numeric value throws
            // NumberFormatException, which the generic catch logs, and parsing ends there.
            setOrder(jsonResponse.has("Order") ? Integer.parseInt(jsonResponse.getString("Order")) : 0);
            setTheme(jsonResponse.has("Theme") ? jsonResponse.getString("Theme") : SDKStyle.THEME_BY_DEFAULT);
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // gives false, and a missing key leaves the default false.
            if(jsonResponse.has("AutoTrigger")) {
                setAutoTrigger(Boolean.parseBoolean(jsonResponse.getString("AutoTrigger")));
            }

            if(jsonResponse.has("TitleStyle")) {
                String jsonTitleStyle = jsonResponse.getString("TitleStyle");

                // Empty, model-less or unrecognised title styles leave titleStyle null; they are
                // not replaced with getStyle's built-in default.
                setTitleStyle(recognizedStyle(jsonTitleStyle)?getStyle(jsonTitleStyle):null);
            }

            JSONArray jsonArray = jsonResponse.has("Actions") ? jsonResponse.getJSONArray("Actions") : null;

            // When ScanPrefs is present its values are written to the shared SDKPref store.
            // Missing keys fall back to black-and-white true, quality 0.7 and a longest side of
            // 100 px.
            JSONObject scanPreferences = jsonResponse.has("ScanPrefs") ? jsonResponse.getJSONObject("ScanPrefs") : null;
            if(scanPreferences != null){
                boolean blackAndWhite = scanPreferences.has("BlackAndWhite") ? scanPreferences.getBoolean("BlackAndWhite") : true;
                double imageQuality = scanPreferences.has("JpegQuality") ? scanPreferences.getDouble("JpegQuality") : 0.7;
                int imageSize = scanPreferences.has("LongestSideSizePx") ? scanPreferences.getInt("LongestSideSizePx") : 100;

                SDKPref.setUseBlackAndWhite(context, blackAndWhite);
                SDKPref.setImageSize(context, imageSize);
                // JpegQuality is scaled by 100. For example, 0.7 becomes 70, as does the fallback
                // used when the key is absent.
                SDKPref.setImageQuality(context, (int) (imageQuality * 100));
            }

            RealmList<Action> actionsList = new RealmList<>();
            // With no Actions array, jsonArray is null and the loop runs zero times, leaving the
            // list empty.
            for(int idx = 0; jsonArray != null && idx < jsonArray.length(); ++idx) {
                Action action = new Action();
                JSONObject jsonAction = jsonArray.getJSONObject(idx);
                //type action
                if(jsonAction.has("Type")) {
                    Log.i(TAG, "> type: "+jsonAction.getString("Type"));
                    action.setType(jsonAction.getString("Type"));
                }

                // jsonContent stays null for DATA actions and for actions without Content;
                // strContent holds the raw text only in the DATA case.
                JSONObject jsonContent = null;
                String strContent = "";
                if(jsonAction.has("Content")) {
                    //DATA actions carry raw content, not a JSON object
                    if(action.getType() != null && action.getType().equals(ActionType.DATA.toString())){
                        strContent = jsonAction.getString("Content");
                    } else {
                        // For every other type, including actions with no Type, Content must be a
                        // string that parses as a JSON object. Otherwise the JSONException ends
                        // the whole constructor, not just this action.
                        jsonContent = new JSONObject(jsonAction.getString("Content"));
                        strContent = jsonContent.toString();
                    }
                }

                //action style
                String strStyle = "";
                if(jsonAction.has("Style")) {
                    strStyle = jsonAction.getString("Style");
                }

                //action icon
                if(jsonAction.has("Icon"))
                    action.setIcon(jsonAction.getString("Icon"));
                //action id
                if(jsonAction.has("Id"))
                    action.setId(jsonAction.getString("Id"));
                //action priority
                if(jsonAction.has("Priority"))
                    action.setPriority(jsonAction.getInt("Priority"));
                //action order
                if(jsonAction.has("Order"))
                    action.setOrder(jsonAction.getInt("Order"));
                //action name
                if(jsonAction.has("Name"))
                    action.setName(jsonAction.getString("Name"));

                if(jsonAction.has("BackgroundImage"))
                    action.setBackgroundImage(jsonAction.getString("BackgroundImage"));

                // A DATA action gets a Content whose only payload is the raw string, with both
                // flags true and both coordinates 0.0.
                if(action.getType() != null && action.getType().equals(ActionType.DATA.getValue())) {
                    action.setContent(new Content(null, true, true,
                            null, null, strContent, 0.0, 0.0, null, null, null, null, null));
                } else if(jsonContent != null) {
                    //process each Content
                    Content content;
                    // Missing keys fall back to null strings, true flags and 0.0 coordinates.
                    // Latitude and Longitude are also checked for an empty string first, so ""
                    // gives 0.0 instead of a parse failure.
                    content = new Content((jsonContent.has("Url") ? jsonContent.getString("Url") : null),
                                        (jsonContent.has("IsEmbeddedWebView") ? jsonContent.getBoolean("IsEmbeddedWebView") : true),
                                        (jsonContent.has("IsAnonymousURL") ? jsonContent.getBoolean("IsAnonymousURL") : true),
                                        (jsonContent.has("ContentType") ? jsonContent.getString("ContentType") : null),
                                        (jsonContent.has("Number") ? jsonContent.getString("Number") : null),
                                        (jsonContent.has("Content") ? jsonContent.getString("Content") : null),
                                        (jsonContent.has("Latitude") && !Utils.isNullOrEmpty(jsonContent.getString("Latitude")) ? Double.valueOf(jsonContent.getString("Latitude")): 0.0),
                                        (jsonContent.has("Longitude") && !Utils.isNullOrEmpty(jsonContent.getString("Longitude")) ? jsonContent.getDouble("Longitude") : 0.0),
                                        (jsonContent.has("SearchAddress") ? jsonContent.getString("SearchAddress") : null),
                                        (jsonContent.has("VCard") ? jsonContent.getString("VCard") : null),
                                        (jsonContent.has("VCalendar") ? jsonContent.getString("VCalendar") : null),
                                        (jsonContent.has("Address") ? jsonContent.getString("Address") : null),
                                        (jsonContent.has("Subject") ? jsonContent.getString("Subject") : null));
                    action.setContent(content);
                }
                // getStyle("") returns the built-in default, so every action gets a non-null Style
                // even without a Style key.
                action.setStyle(getStyle(strStyle));
                //populate action list for ONprintImage object
                actionsList.add(action);
            }
            // The field is assigned only when at least one action was parsed; with none, actions
            // stays null.
            if(actionsList.size() > 0) {
                setActions(actionsList);
                Log.i(TAG, "action list size: "+ actions.size());
            } else {
                Log.e(TAG, "ONprintEnrichedImage) empty action list");
            }
            // Reached only when nothing above threw, so a partial parse has a null source.
            setSource(ImageScanSource.WEBSERVICE.toString());
        } catch (JSONException json) {
            Log.e(TAG, "ONprintEnrichedImage) JSONException: "+ json.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "ONprintEnrichedImage) Exception: "+e.getMessage());
        }
    }

    /**
     * Looks up the first stored image whose ONprintImageId matches, or null. A detached copy is
     * returned, so the instance can be closed before returning.
     */
    public static ONprintEnrichedImage getONprintImageById(String onprintImageId) {
        Realm mRealm = get_realm();
        // findFirst returns a single match, so if several records share the same ONprintImageId,
        // only one is returned.
        ONprintEnrichedImage onEnrichedImage = mRealm.where(ONprintEnrichedImage.class).equalTo("ONprintImageId",onprintImageId).findFirst();
        if (onEnrichedImage != null)
            onEnrichedImage = mRealm.copyFromRealm(onEnrichedImage);
        mRealm.close();
        return onEnrichedImage;
    }

    /**
     * Runs the same query as getONprintImageById but only reports whether a match exists, without
     * copying it.
     */
    public static boolean onPrintImageByIdExists(String onprintImageId) {
        Realm mRealm = get_realm();
        ONprintEnrichedImage onEnrichedImage = mRealm.where(ONprintEnrichedImage.class).equalTo("ONprintImageId", onprintImageId).findFirst();
        boolean result = onEnrichedImage != null;
        mRealm.close();
        return result;
    }

    /**
     * The object's id must already be set, because that primary key decides whether Realm updates
     * an existing row or inserts a new one.
     */
    public static void copyToRealmOrUpdate(ONprintEnrichedImage onprintEnrichedImage){
        Realm mRealm = get_realm();
        mRealm.copyToRealmOrUpdate(onprintEnrichedImage);
        // The commit closes the transaction that get_realm opened.
        mRealm.commitTransaction();
        mRealm.close();
    }

    /**
     * field must name a boolean column. Results are copied out before close because managed
     * results cannot be read after their instance closes, and the copy is then ordered by
     * Utils.dateSort.
     */
    private static List<ONprintEnrichedImage> getEnrichedList(String field, boolean condition) {
        Realm realm = get_realm();
        RealmQuery<ONprintEnrichedImage> query = realm.where(ONprintEnrichedImage.class);
        List<ONprintEnrichedImage> listImages = realm.copyFromRealm(query.equalTo(field, condition).findAll());
        Utils.dateSort(listImages); // sorting list per dateOfScan
        realm.close();
        return listImages;
    }

    public static List<ONprintEnrichedImage> getFavorites() {
        return getEnrichedList("isFavorite", true);
    }

    /**
     * Records not yet sent, meaning isSent is false.
     */
    public static List<ONprintEnrichedImage> getNoSent() {
        return getEnrichedList("isSent", false);
    }
    /**
     * Records already sent, meaning isSent is true.
     */
    public static List<ONprintEnrichedImage> getRecent() {
        return getEnrichedList("isSent", true);
    }
    /**
     * Returns every record as detached copies in query order; unlike getEnrichedList it applies no
     * sort.
     */
    public static List<ONprintEnrichedImage> getAll() {
        Realm mRealm = get_realm();
        RealmResults<ONprintEnrichedImage> query = mRealm.where(ONprintEnrichedImage.class).findAll();
        List<ONprintEnrichedImage> listImages = mRealm.copyFromRealm(query);
        mRealm.close();
        return listImages;
    }

    /**
     * A null argument is ignored. The stored match is removed and the object is re-added under a
     * fresh key. For example, with stored ids 0 to 4, replacing record 2 leaves 0, 1, 3 and 4 and
     * stores it as 5, so the id changes on every update.
     */
    public static void insertOrUpdateInDatabase(ONprintEnrichedImage onprintImageObj) {
        if (onprintImageObj == null)
            return;
        delete(onprintImageObj);
        addNew(onprintImageObj);
    }

    /**
     * Builds and installs the default configuration on every call: schema version 1, with
     * deleteRealmIfMigrationNeeded wiping the file when a schema change needs a migration. Each
     * caller receives an instance already inside a write transaction.
     */
    private static Realm get_realm() {
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(1)
                .migration(new OnprintMigration()).build();
        Realm.setDefaultConfiguration(configuration);
        Realm realm = Realm.getDefaultInstance();
        // This can cause problem: beginTransaction already in beginTransaction
        try {
            // On one thread, getDefaultInstance hands back the instance that is already open. When
            // a helper runs inside another's open instance, as getNextKey does inside addNew,
            // beginTransaction throws; the catch logs it, and the outer transaction carries on.
            realm.beginTransaction();
        } catch (Exception e) {
            Log.e(TAG, "get_realm: "+e.getMessage());
        }
        return realm;
    }

    /**
     * Schema migration attached to the configuration in get_realm.
     */
    public static class OnprintMigration implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long previousVersion, long newVersion) {
            // DynamicRealm exposes an editable schema
            RealmSchema schema = realm.getSchema();
            Log.i(TAG, "migrate: "+previousVersion+" -> "+newVersion);

            // Only an upgrade from version 0 changes the schema, by adding a String column; every
            // other previousVersion leaves it as it is.
            if (previousVersion == 0) {
                // set testRealm as a String field
                schema.get("User")
                        .addField("testRealm", String.class);
            }
        }

        /**
         * Every instance gets the same hash, to match equals below.
         */
        @Override
        public int hashCode() {
            return OnprintMigration.class.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            // Every OnprintMigration equals every other, so configurations built by separate
            // get_realm calls, each with a new migration object, compare equal.
            return object != null && object instanceof OnprintMigration;
        }
    }

    /**
     * Overwrites any existing id with getNextKey, so insertOrUpdate always inserts under an unused
     * key. getNextKey opens its own get_realm on the same thread before the insert.
     */
    public static void addNew(ONprintEnrichedImage enImage) {
        Realm mRealm = get_realm();
        enImage.setId(getNextKey());
        mRealm.insertOrUpdate(enImage);
        mRealm.commitTransaction();
        mRealm.close();
    }

    /**
     * Deletes at most one record: the first stored one whose documentId equals the argument's. A
     * null documentId hands off to delete_id, which matches by primary key. Nothing is committed
     * when no record matches.
     */
    public static void delete(ONprintEnrichedImage enImage) {
        String id = enImage.getDocumentId();
        if(id == null) {
            delete_id(enImage);
            Log.e(TAG, "delete no doc id: no send case");
            return;
        }

        Realm mRealm = get_realm();
        RealmResults<ONprintEnrichedImage> enImageResults = mRealm.where(ONprintEnrichedImage.class).findAll();
        int index = -1, max = enImageResults.size();
        for(int i = 0; i < max; ++i) {
            // The scan walks every stored record in query order and stops at the first match, so
            // any duplicates with the same document id stay stored.
            if(enImageResults.get(i).getDocumentId() != null && enImageResults.get(i).getDocumentId().equals(id)){
                index = i; Log.i(TAG, "delete found: "+i+") "+id); break;
            }
        }
        Log.e(TAG, "delete result index: "+index+"/"+max);
        if(index != -1) {
            enImageResults.deleteFromRealm(index);
            mRealm.commitTransaction();
        }
        mRealm.close();
    }

    /**
     * Deletes the first stored record whose primary key equals the argument's id, logging every id
     * it walks past; with no match it only closes.
     */
    public static void delete_id(ONprintEnrichedImage enImage) {
        long id = enImage.getId();
        Realm mRealm = get_realm();
        RealmResults<ONprintEnrichedImage> enImageResults = mRealm.where(ONprintEnrichedImage.class).findAll();
        int index = -1, max = enImageResults.size();
        Log.e(TAG, "delete_id info: "+enImage.getTitle()+":"+enImage.getDateOfScan());
        Log.e(TAG, "delete_id id: "+id+"//"+max);
        for(int i = 0; i < max; ++i) {
            Log.e(TAG, "delete_id crawl id: "+i+") "+enImageResults.get(i).getId());
            if(enImageResults.get(i).getId() == id){
                index = i; Log.e(TAG, "delete_id found: "+i+") "+id); break;
            }
        }
        Log.e(TAG, "delete_id result index: "+index+"/"+max);
        if(index != -1) {
            enImageResults.deleteFromRealm(index);
            mRealm.commitTransaction();
        }
        mRealm.close();
    }

    /**
     * Returns 0 for an empty table, otherwise the largest stored id plus one. For example, ids 0,
     * 3 and 7 give 8, so the gaps left by deletes are never reused.
     */
    private static long getNextKey() {
        Realm mRealm = get_realm();
        long primaryKeyValue = 0;
        // The emptiness check comes first because max("id") has no value to return on an empty
        // table.
        ONprintEnrichedImage firstImage = mRealm.where(ONprintEnrichedImage.class).findFirst();
        if (firstImage == null)
            primaryKeyValue = 0;
        else
            primaryKeyValue = mRealm.where(ONprintEnrichedImage.class).max("id").longValue() + 1;

        mRealm.close();
        return primaryKeyValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getONprintImageId() {
        return ONprintImageId;
    }

    public void setONprintImageId(String ONprintImageId) {
        this.ONprintImageId = ONprintImageId;
    }

    public String getPathONprintImageFile() {
        return pathONprintImageFile;
    }

    public void setPathONprintImageFile(String pathONprintImageFile) {
        this.pathONprintImageFile = pathONprintImageFile;
    }

    public String getBigThumbnailUrl() {
        return bigThumbnailUrl;
    }

    public void setBigThumbnailUrl(String bigThumbnailUrl) {
        this.bigThumbnailUrl = bigThumbnailUrl;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDateOfScan() {
        return dateOfScan;
    }

    public void setDateOfScan(String dateOfScan) {
        this.dateOfScan = dateOfScan;
    }

    public String getHourOfScan() {
        return hourOfScan;
    }

    public void setHourOfScan(String hourOfScan) {
        this.hourOfScan = hourOfScan;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        this.isSent = sent;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public void setAutoTrigger(boolean autoTrigger) {
        this.autoTrigger = autoTrigger;
    }

    public Style getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(Style titleStyle) {
        this.titleStyle = titleStyle;
    }

    public RealmList<Action> getActions() {
        return actions;
    }

    public void setActions(RealmList<Action> actions) {
        this.actions = actions;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // The actions list is printed through its own toString, so the output grows with every
        // action.
        return "ONprintEnrichedImage: { id=" + id + ", ONprintImageId='" + ONprintImageId + '\''
                + ", pathONprintImageFile='" + pathONprintImageFile + '\'' + ", bigThumbnailUrl='" + bigThumbnailUrl + '\''
                + ", languageCode='" + languageCode + '\'' + ", title='" + title + '\''
                + ", documentId='" + documentId + '\'' + ", sessionId='" + sessionId + '\''
                + ", theme='" + theme + '\'' + ", dateOfScan='" + dateOfScan + '\''
                + ", hourOfScan='" + hourOfScan + '\'' + ", isFavorite=" + isFavorite
                + ", isSent=" + isSent + ", order=" + order
                + ", autoTrigger=" + autoTrigger + ", titleStyle=" + titleStyle
                + ", actions=" + actions + ", source='" + source + '\'' + " }";
    }

    /**
     * Get Style from jsonString
     * if null or empty, get default style
     * @param jsonString
     * @return Style
     */
    private static Style getStyle(String jsonString) throws JSONException {
        Style style = new Style();

        // A non-empty string must be valid JSON; otherwise the JSONException propagates to the
        // caller, which in the JSON constructor ends the parse.
        if(!Utils.isNullOrEmpty(jsonString)) {
            JSONObject jsonStyle = new JSONObject(jsonString);
            //process each styles
            Button button = new Button();
            Text text = new Text();

            // backgroundColor starts from the top-level "background-color", and a button-level
            // value overrides it for the button.
            String backgroundColor = null, strIcon = null;
            //globally Model
            String model = jsonStyle.has("model") ? jsonStyle.getString("model") : null;
            //globally background-color
            backgroundColor = jsonStyle.has("background-color") ? jsonStyle.getString("background-color") : null;

            //process button
            String strButton = jsonStyle.has("button") ? jsonStyle.getString("button") : null;
            // When the style has no "button" key, the Button stays an empty object with none of
            // these attributes set.
            if(strButton != null) {
                JSONObject jsonButton = new JSONObject(strButton);
                //process each button's attribute
                float opacity = jsonButton.has("opacity") ? (float) jsonButton.getDouble("opacity") : 0f;
                boolean display = true;
                if(jsonButton.has("display")){
                    display = Boolean.parseBoolean(jsonButton.getString("display"));
                }
                String imageSize = jsonButton.has("image-size") ? jsonButton.getString("image-size") : null;
                String imagePosition = jsonButton.has("image-position") ? jsonButton.getString("image-position") : null;
                String height = jsonButton.has("height") ? jsonButton.getString("height") : "1";
                // radius is read as a string and parsed; a non-numeric value throws
                // NumberFormatException, which getStyle does not catch.
                int radius = jsonButton.has("radius") ? Integer.parseInt(jsonButton.getString("radius")) : 0;
                //check to override globally style value
                if( jsonButton.has("background-color") )
                    backgroundColor = jsonButton.getString("background-color");

                //assign button object
                button.setBackgroundColor(backgroundColor);
                button.setOpacity(opacity);
                button.setDisplay(display);
                button.setImageSize(imageSize);
                button.setImagePosition(imagePosition);
                button.setHeight(height);
                button.setRadius(radius);
            } //end process button

            //process text
            String strText = jsonStyle.has("text") ? jsonStyle.getString("text") : null;
            if(strText != null) {
                JSONObject jsonText = new JSONObject(strText);
                //process each text attribute
                String color = jsonText.has("color") ? jsonText.getString("color") : null;
                float opacity = jsonText.has("opacity") ? (float) jsonText.getDouble("opacity") : 0f;
                String fontWeight = jsonText.has("font-weight") ? jsonText.getString("font-weight") : "normal";
                String fontStyle = jsonText.has("font-style") ? jsonText.getString("font-style") : "normal";
                boolean display = true;
                if(jsonText.has("display")){
                    display = Boolean.parseBoolean(jsonText.getString("display"));
                }
                int fontSize = jsonText.has("font-size") ? jsonText.getInt("font-size") : 16;
                // The text background is read on its own and defaults to null. Reassigning the
                // shared local here does not affect the button, whose colour has already been set.
                backgroundColor = jsonText.has("background-color") ? jsonText.getString("background-color") : null;
                String vPosition = jsonText.has("vposition") ? jsonText.getString("vposition") : "middle";
                String hPosition = jsonText.has("hposition") ? jsonText.getString("hposition") : "center";

                //assign text object
                text.setColor(color);
                text.setOpacity(opacity);
                text.setFontWeight(fontWeight);
                text.setFontStyle(fontStyle);
                text.setDisplay(display);
                text.setFontSize(fontSize);
                text.setBackgroundColor(backgroundColor);
                text.setvPosition(vPosition);
                text.sethPosition(hPosition);
            } // end process text

            //process icon
            strIcon = jsonStyle.has("icon") ? jsonStyle.getString("icon") : null;
            if(strIcon != null) {
                JSONObject jsonIcon = new JSONObject(strIcon);
                //process each icon's attribute
                Icon icon = new Icon();
                boolean display = true;
                if(jsonIcon.has("display")){
                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                    // other value throws, unlike the lenient parseBoolean used for button and
                    // text.
                    display = jsonIcon.getBoolean("display");
                }
                String vPosition = jsonIcon.has("vposition") ? jsonIcon.getString("vposition") : "center";
                String hPosition = jsonIcon.has("hposition") ? jsonIcon.getString("hposition") : "left";
                // An icon object without a size uses 12 * SDKParam.IMAGE_RATIO, while a style with
                // no icon at all gets the fixed 32 from the else branch.
                int size = jsonIcon.has("size") ? jsonIcon.getInt("size") : 12 * SDKParam.IMAGE_RATIO;

                //assign icon object
                icon.setDisplay(display);
                icon.setvPosition(vPosition);
                icon.sethPosition(hPosition);
                icon.setSize(size);
                style.setIcon(icon);
            } else {
                Icon icon = new Icon();
                icon.setDisplay(true);
                icon.setSize(32);
                icon.setvPosition("middle");
                icon.sethPosition("left");
                style.setIcon(icon);
            }

            //assign model, button and text to Style (globally)
            style.setModel(model);
            style.setButton(button);
            style.setText(text);
            //end of process jsonString

        } else { // use default style
            //STYLE DEFINED - button
            Button button = new Button();
            // Built-in default for null or empty input: a dark button at 0.6 opacity, white normal
            // text of size 16 centred, and a 32-size icon on the left.
            button.setBackgroundColor("#303030");
            button.setOpacity(.6f);
            button.setDisplay(true);
            button.setHeight("1");

            //STYLE DEFINED - icon
            Icon icon = new Icon();
            icon.setDisplay(true);
            icon.setSize(32);
            icon.setvPosition("middle");
            icon.sethPosition("left");

            //STYLE DEFINED - text
            Text text = new Text();
            text.setColor("#FFFFFF");
            text.setFontWeight("normal");
            text.setFontStyle("normal");
            text.setvPosition("middle");
            text.sethPosition("center");
            text.setOpacity(1f);
            text.setFontSize(16);
            text.setDisplay(true);
            text.setBackgroundColor("rgba(255,255,255,0.0)");

            style.setIcon(icon);
            style.setModel(SDKStyle.MODEL_BY_DEFAULT);
            style.setButton(button);
            style.setIcon(icon);
            style.setText(text);
        }

        return style;
    }

    /**
     * Accepts only a non-empty JSON object whose "model" starts with the case-sensitive prefix
     * "ONPrint". For example, {"model":"ONPrintX"} gives true, {"model":"Other"} gives false, {}
     * gives false and "" gives false. Invalid JSON throws JSONException.
     */
    private static boolean recognizedStyle(String jsonString) throws JSONException {
        boolean isRecognized = true;

        if(!Utils.isNullOrEmpty(jsonString)) { //NOT NULL or EMPTY
            JSONObject jsonStyle = new JSONObject(jsonString);

            if(jsonStyle.length() != 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("model")) {
                    String model = jsonObject.getString("model");
                    if(!model.startsWith("ONPrint"))
                        isRecognized = false;
                } else { // no model
                    isRecognized = false;
                }
            } else { // EMPTY
                isRecognized = false;
            }

        } else { // NULL
            isRecognized = false;
        }


        return isRecognized;
    }
}
