/*
 * Runs the real application start-up for every Robolectric test. It then starts Glide on the main
 * thread and empties FileProvider's static cache of path roots, so no test resolves files against
 * an earlier test's folders.
 */
package com.obsavel.videoeditor;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application Robolectric runs the tests on (found by its name): the app itself, then a reset of
 * the libraries' process-wide state, which outlives a test here though each test has its own folders.
 */
public class TestVideoEditorApplication extends VideoEditorApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Started here, Glide is never first started by a worker thread that outlives its test.
        Glide.get(this);
        try {
            // Reads the private static map by reflection with a null receiver. A missing field
            // fails start-up.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
