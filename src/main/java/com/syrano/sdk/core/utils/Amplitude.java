/*
 * Keeps per-session usage counters in static fields and reports them to the Amplitude analytics
 * client when the last activity stops. onActivityStarted and onActivityStopped are meant to be
 * called from each activity's start and stop so that activityReferences counts started activities.
 * The first start resets the counters, and the last stop computes the session length and sends one
 * event. Apart from that reset, this class never changes the public counters. Marking an image as
 * favorite sends its own event and then saves the image.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.os.Build;

import com.amplitude.api.AmplitudeClient;
import com.syrano.sdk.R;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Amplitude {

    static final String TAG = "Ampli";

    /**
     * Sent in the next session event, then cleared by send_event.
     */
    public static boolean first_start;

    private static Date session_date;
    private static String session_date_diff;
    public static int session_flashs;
    public static int session_failed;
    public static int session_not_enriched;

    private static boolean isActivityChangingConfigurations;
    /**
     * Count of started, not yet stopped activities; each callback corrects a negative value before
     * using it.
     */
    private static int activityReferences = 0;


    private static void init_stats()
    {
        session_date = new Date();
        session_flashs = 0;
        session_failed = 0;
        session_not_enriched= 0;
    }


    private static void record_stats()
    {
        session_date_diff = getDateDiff();
    }


    private static void show_stats() {
        Log.e(TAG, "show_stats" + ": " +
          "time=" + session_date_diff + "; " +
          "flashs=" + session_flashs + "; " +
          "not enriched=" + session_not_enriched + "; " +
          "failed=" + session_failed+ "; " +
          "first start = " + first_start  );
    }


    /**
     * Needs session_date from init_stats. Formats whole minutes and leftover seconds, so 125000 ms
     * gives 125 s and then "2'5''".
     */
    private static String getDateDiff( )
    {
        Date now = new Date();
        long diffInMillisec = now.getTime() - session_date.getTime() ;
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
        return diffInSec/60 + "'"+  diffInSec%60 +"''" ;
    }



    private static void send_event(Activity activity)
    {
        try {

            AmplitudeClient amplitude = com.amplitude.api.Amplitude.getInstance();
            // The client is initialized on every send with the key from resources, and foreground
            // tracking is tied to the application.
            amplitude.initialize(activity, activity.getString(R.string.ampli)).enableForegroundTracking(activity.getApplication());
            amplitude.disableLocationListening();

            JSONObject eventProperties = new JSONObject();
            eventProperties.put("time_session", session_date_diff);  // minutes'seconds'' in a String
            eventProperties.put("flash_number", session_flashs) ;
            eventProperties.put("not_enriched_number", session_not_enriched) ;
            eventProperties.put("session_failed", session_failed) ;
            eventProperties.put("first_start",  first_start ) ;
            // Cleared only after it is put into the event, so later events report false.
            first_start = false;

            amplitude.logEvent(activity.getString(com.syrano.ws.R.string.app_name), eventProperties);
        }
        catch (NoClassDefFoundError e)
        {
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void send_favorite_event(Activity activity, boolean on)
    {
        try {

            AmplitudeClient amplitude = com.amplitude.api.Amplitude.getInstance();
            amplitude.initialize(activity, activity.getString(R.string.ampli)).enableForegroundTracking(activity.getApplication());
            amplitude.disableLocationListening();

            JSONObject eventProperties = new JSONObject();
            eventProperties.put("favorite", on);

            amplitude.logEvent(activity.getString(com.syrano.ws.R.string.app_name), eventProperties);
        }
        catch (NoClassDefFoundError e)
        {
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }


    public static void onActivityStopped(Activity activity)
    {
        // Resetting a negative count to 1 makes the decrement below land on 0.
        if(activityReferences < 0) activityReferences = 1;
        // Kept in a field so that onActivityStarted also skips its reset when the activity is
        // recreated after a configuration change.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        --activityReferences;
        if(activityReferences == 0 && !isActivityChangingConfigurations)
        {
            record_stats();

            // Events are only sent from API 21 up; older devices just log the version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                try {
                    send_event(activity);
                } catch (Exception e) {
                    Log.e(TAG, "onActivityStopped send event exception: " + e.getMessage());
                }

            }
            else
            {
                Log.e(TAG, "cannont send event because Android Version=" + Build.VERSION.SDK_INT);
            }
        }
    }


    public static void onActivityStarted(Activity activity) {

        if(activityReferences < 0) activityReferences = 0;
        ++activityReferences;
        // Only the first start outside a configuration change begins a new session.
        if(activityReferences == 1  && !isActivityChangingConfigurations)
        {
            init_stats();
        }
    }


    public static void setImageFavorite(Activity activity, ONprintEnrichedImage enrichedImage, boolean on)
    {
        // A null image sends no event and saves nothing.
        if (enrichedImage==null)
            return;

        // The event is logged before the image's flag is changed and written to the database.
        send_favorite_event(activity, on);
        enrichedImage.setFavorite(on);
        ONprintEnrichedImage.insertOrUpdateInDatabase(enrichedImage) ;
    }
}
