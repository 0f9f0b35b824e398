/*
 * One shared instance for the process, and getInstance ignores its context. Every overload ends in
 * the statistics SDK's eventReportNormal, with or without a label.
 */
package tracking;

import android.content.Context;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

/**
 * Tracks user and ad events: each goes to the statistics SDK as an event id with its label.
 */
public class AdEventTracker {

    private static final AdEventTracker instance = new AdEventTracker();

    public static AdEventTracker getInstance(Context context) {
        return instance;
    }

    public void track(String eventId) {
        EnjoyStaInternal.getInstance().eventReportNormal(eventId);
    }

    public void track(String eventId, String label) {
        EnjoyStaInternal.getInstance().eventReportNormal(eventId, label);
    }

    /**
     * trackEvent and logEvent are plain aliases of track with a label.
     */
    public void trackEvent(String eventId, String label) {
        track(eventId, label);
    }

    public void logEvent(String eventId, String label) {
        track(eventId, label);
    }
}
