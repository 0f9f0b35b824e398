/*
 * Tests the key-value store singleton, which keeps values under an id that also names a file in
 * the directory init returns. Get hands back the given default for a key never put. The second
 * test turns off the private static initialized flag to reach the SharedPreferences path, then
 * turns it back on.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings go through MMKV into files under filesDir/mmkv. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KvStoreTest {
    @Test
    public void valuesAreKeptInMmkvFiles() {
        Application app = RuntimeEnvironment.getApplication();
        // Init has to run before any put or get; it returns the MMKV directory.
        String dir = KvStore.INSTANCE.init(app);
        assertEquals(app.getFilesDir() + "/mmkv", dir);

        KvStore.INSTANCE.putWithId("editor", "fade", true);
        KvStore.INSTANCE.putWithId("editor", "count", 3);
        KvStore.INSTANCE.putWithId("editor", "mark", "TapSlide");

        assertEquals(true, KvStore.INSTANCE.getWithId("editor", "fade", false));
        assertEquals(3, KvStore.INSTANCE.getWithId("editor", "count", 0));
        assertEquals("TapSlide", KvStore.INSTANCE.getWithId("editor", "mark", ""));
        assertEquals(2.5, KvStore.INSTANCE.getWithId("editor", "missing", 2.5));
        // The id "editor" is the file name inside the returned directory.
        assertTrue(new File(dir, "editor").length() > 0);
    }

    @Test
    public void bytesComeBackWholeFromSharedPreferences() throws Exception {
        KvStore.INSTANCE.init(RuntimeEnvironment.getApplication());
        // As when MMKV fails to start: the store falls back to SharedPreferences.
        Field initialized = KvStore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The field is static, so the owner passed is null; the finally block sets it back even
        // when the assertion fails, so the flag does not leak into other tests.
        initialized.set(null, false);
        try {
            // 0xff and 0x80 are not valid UTF-8 by themselves and a zero byte is included, so a
            // round trip through text would change them.
            byte[] bytes = {(byte) 0xff, 0, (byte) 0x80, 'a'};
            KvStore.INSTANCE.putWithId("bytesOnPreferences", "key", bytes);
            assertArrayEquals(bytes, (byte[]) KvStore.INSTANCE.getWithId("bytesOnPreferences", "key", new byte[0]));
        } finally {
            initialized.set(null, true);
        }
    }
}
