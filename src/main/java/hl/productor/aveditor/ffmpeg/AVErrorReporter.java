/*
 * Collects event bundles posted from Java or from native code, so callers can test whether any
 * event arrived and look one up by key and value.
 */
package hl.productor.aveditor.ffmpeg;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@Keep
public class AVErrorReporter {
    private ArrayList<Bundle> event_sets = new ArrayList<>();

    /**
     * Native code hands over a weak reference, so a reporter that has already been collected
     * simply drops the event.
     */
    @Keep
    private static void postEventFromNative(Object weakRef, Object event) {
        AVErrorReporter reporter  = ((WeakReference<AVErrorReporter>)weakRef).get();
        if (reporter != null) {
            reporter.postEvent(event);
        }
    }

    /**
     * Scans in posting order and returns the first bundle whose string under key equals value, or
     * null if none matches.
     */
    public Bundle getEvent(String key, String value) {
        Bundle event;
        Iterator<Bundle> it = event_sets.iterator();
        while (it.hasNext()) {
            event = it.next();
            if (event.containsKey(key)) {
                if (event.getString(key).equals(value)) {
                    return event;
                }
            }
        }
        return null;
    }

    public boolean hasErrorEvent() {
        return hasEvent();
    }

    public boolean hasEvent() {
        return !event_sets.isEmpty();
    }

    /**
     * Events are stored as Bundles; any other object passed here fails the cast.
     */
    protected void postEvent(Object event) {
        event_sets.add((Bundle)event);
    }

    public void postString(@NonNull String key, @NonNull String value) {
        Bundle str_bundle = new Bundle();
        str_bundle.putString(key, value);
        postEvent(str_bundle);
    }


    public void resetEvent() {
        event_sets.clear();
    }
}
