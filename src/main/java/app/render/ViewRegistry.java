/*
 * Keeps one process-wide, lazily created registry of MyView objects, added and removed under its
 * own lock. getInstance checks once without locking and again inside the class lock, so only one
 * instance is created. removeView drops one matching entry.
 */
package app.render;

import com.obsavel.libenjoyvideoeditor.MyView;

import java.util.ArrayList;

public class ViewRegistry {

    static ViewRegistry instance = null;

    private ArrayList views = new ArrayList();

    private Object lock = new Object();

    public static ViewRegistry getInstance() {
        if (instance != null) return instance;
        synchronized(ViewRegistry.class) {
            if (instance == null) {
                instance = new ViewRegistry();
            }
            return instance;
        }
    }

    public void addView(MyView add) {
        synchronized (lock) {
            views.add(add);
        }
    }

    public void removeView(MyView remove) {
        synchronized (lock) {
            views.remove(remove);
        }
    }
}
