/*
 * Tracks worker threads inside a section so that another thread can wait for them to leave. enter
 * and exit add and remove the calling thread and do nothing on the main looper's thread.
 * awaitThreads polls in 10 ms waits.
 */
package app.render;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

public class ThreadBarrier {

    private ArrayList threads = new ArrayList();

    public void enter() {
        if (!android.os.Looper.getMainLooper().equals(android.os.Looper.myLooper())) {
            synchronized (threads) {
                threads.add(Thread.currentThread());
            }
        }
    }

    public void exit() {
        if (!android.os.Looper.getMainLooper().equals(android.os.Looper.myLooper())) {
            synchronized (threads) {
                // remove drops one occurrence, so nested enter and exit pairs on one thread
                // balance.
                threads.remove(Thread.currentThread());
                threads.notifyAll();
            }
        }
    }

    // Waits until registered threads exit, all of them are dead, or the timeout runs out
    public void awaitThreads(long timeoutInMs) {
        long start = System.currentTimeMillis();
        long remaining = timeoutInMs;
        // The loop runs only while more than 10 ms remain, so the total wait can fall short of the
        // timeout by up to 10 ms.
        while (threads.size() > 0 && remaining > 10) {
            synchronized (threads) {
                boolean deadlocked = true;
                Iterator<Thread> ithreads = threads.iterator();
                while (ithreads.hasNext()) {
                    Thread thread = (Thread) ithreads.next();
                    if (thread.isAlive()) {
                        deadlocked = false;
                    }
                }
                // Registered threads that died without calling exit can never notify, so the wait
                // ends at once.
                if (deadlocked) {
                    return ;
                }
                try {
                    threads.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            remaining = timeoutInMs - (System.currentTimeMillis() - start);
        }
    }
}
