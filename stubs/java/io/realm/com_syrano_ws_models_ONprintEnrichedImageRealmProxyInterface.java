package io.realm;

import com.syrano.ws.models.Style;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for
 * com.syrano.ws.models.ONprintEnrichedImage, which the model implements: one getter and one
 * setter per stored field.
 */
public interface com_syrano_ws_models_ONprintEnrichedImageRealmProxyInterface {
    String realmGet$ONprintImageId();
    RealmList realmGet$actions();
    boolean realmGet$autoTrigger();
    String realmGet$bigThumbnailUrl();
    String realmGet$dateOfScan();
    String realmGet$documentId();
    String realmGet$hourOfScan();
    long realmGet$id();
    boolean realmGet$isFavorite();
    boolean realmGet$isSent();
    String realmGet$languageCode();
    int realmGet$order();
    String realmGet$pathONprintImageFile();
    String realmGet$sessionId();
    String realmGet$source();
    String realmGet$theme();
    String realmGet$title();
    Style realmGet$titleStyle();
    void realmSet$ONprintImageId(String ONprintImageId);
    void realmSet$actions(RealmList actions);
    void realmSet$autoTrigger(boolean autoTrigger);
    void realmSet$bigThumbnailUrl(String bigThumbnailUrl);
    void realmSet$dateOfScan(String dateOfScan);
    void realmSet$documentId(String documentId);
    void realmSet$hourOfScan(String hourOfScan);
    void realmSet$id(long id);
    void realmSet$isFavorite(boolean isFavorite);
    void realmSet$isSent(boolean isSent);
    void realmSet$languageCode(String languageCode);
    void realmSet$order(int order);
    void realmSet$pathONprintImageFile(String pathONprintImageFile);
    void realmSet$sessionId(String sessionId);
    void realmSet$source(String source);
    void realmSet$theme(String theme);
    void realmSet$title(String title);
    void realmSet$titleStyle(Style titleStyle);
}
