/*
 * Owns one named high-priority HandlerThread and routes work to it. post queues while the thread
 * lives, and runOnThread runs the task inline when already on that thread. Both run the task
 * directly on the caller once the thread has stopped. An optional RepeatingTask keeps reposting
 * itself on the same handler at a fixed period.
 */
package app.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

/**
 * 辅助同步操作的，实际跑在一个handler线程里，在这个线程之上runOnThread和run的动作是等效的，其它线程则是跑在handler线程
 */
public class SyncHandlerThread {
    private Handler handler;
    private HandlerThread thread;
    private Handler mainHandler;


    /**
     * Starts itself from its constructor and reposts itself on each run after periodMs. run does
     * no other work, so one message keeps cycling on the handler's queue until the looper quits.
     */
    static  class  RepeatingTask implements  Runnable{

        private  Handler handler=null;
        private int periodMs=5000;
        public RepeatingTask(Handler handler,int repeatPeriodMs){
            this.handler=handler;
            this.periodMs=repeatPeriodMs;
            if(handler !=null) {
                handler.postDelayed(this,repeatPeriodMs);
            }
        }

        @Override
        public void run() {
            Handler  localHandler=handler;
            if(null !=localHandler){
                localHandler.postDelayed(this,periodMs);
            }
        }
    }
    private RepeatingTask watchdog;

    private static int instanceCount = 1;

    public SyncHandlerThread( String  threadName) {
        // Defaults to a RepeatingTask that reposts every 5000 ms.
        this(threadName,true,5000);
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        // Falls back to the main looper once the thread has died, so the result is never null.
        return thread.isAlive()? thread.getLooper():Looper.getMainLooper();
    }

    /**
     * Exceptions from a runnable run inline are caught and logged, not passed to the caller.
     */
    public void post(Runnable runnable) {
        try {
            if(thread.isAlive()){
                handler.post(runnable);
            }else{
                runnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("workHThread", Log.getStackTraceString(e));
        }
    }

    public void quit() {
        if(thread !=null && thread.isAlive()){
            thread.quit();
        }
    }

    public void runOnThread(Runnable runnable) {
        try {
            // Running inline on the handler thread means this task runs ahead of anything still
            // queued on it.
            if (Thread.currentThread() == getLooper().getThread() || !thread.isAlive()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("workHThread", Log.getStackTraceString(e));
        }
    }



    /**
     * An empty name becomes "SyncThread". The class-wide counter is appended, so the first
     * instance gets the name "SyncThread1". The counter and thread creation are serialized by the
     * class lock.
     */
    public SyncHandlerThread(String  threadName, boolean restartThreadWhenAnr, int checkPeriodMs) {
        if(TextUtils.isEmpty(threadName)){
            threadName="SyncThread";
        }

        synchronized (SyncHandlerThread.class) {
            thread = new HandlerThread(threadName + instanceCount, Process.THREAD_PRIORITY_URGENT_AUDIO);
            thread.start();
            handler = new Handler(thread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            instanceCount++;
            //线程监控
            if (restartThreadWhenAnr){
                watchdog=new RepeatingTask(handler,checkPeriodMs);
            }
        }
    }

    @Override
    protected void finalize() {
        Log.d("AVSync",  this+"finalize");
        if(thread !=null && thread.isAlive()){
            thread.quit();
            thread=null;
        }
    }
}
