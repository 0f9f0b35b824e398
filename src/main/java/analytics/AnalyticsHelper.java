/*
 * Starts the statistics SDK with the application context in its release server mode, then forwards
 * named events to it. A random session id is made once when the class loads and stays the same for
 * the rest of the process. Startup goes through the single instance, while logging and the session
 * id are static.
 */
package analytics;

import android.content.Context;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import java.util.UUID;

/**
 * Starts the statistics SDK and reports app-level events; one session id per process.
 */
public class AnalyticsHelper {

    private static final AnalyticsHelper instance = new AnalyticsHelper();
    private static final String sessionId = UUID.randomUUID().toString();

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        EnjoyStaInternal.getInstance().init(context.getApplicationContext(), EnjoyStaInternal.SERVER_VERSION.VERSION_RELEASE);
    }

    public static void logEvent(String eventId) {
        EnjoyStaInternal.getInstance().eventReportNormal(eventId);
    }

    public static String getSessionId() {
        return sessionId;
    }
}
