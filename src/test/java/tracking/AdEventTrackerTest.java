/*
 * Sends one event through AdEventTracker and checks that the stats SDK's internal singleton
 * recorded it last, with the same event id and with the label as its first parameter.
 */
package tracking;

import static org.junit.Assert.assertEquals;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest {

    @Test
    public void trackedEventReachesTheStatsSdk() {
        AdEventTracker.getInstance(RuntimeEnvironment.getApplication()).trackEvent("SUB_CLICK", "点击订阅");

        EnjoyStaInternal.EventData last = EnjoyStaInternal.getInstance().events.getLast();
        assertEquals("SUB_CLICK", last.getEventId());
        assertEquals("点击订阅", last.getParam1());
    }
}
