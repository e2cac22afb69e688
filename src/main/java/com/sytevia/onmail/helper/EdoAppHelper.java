/*
 * Gives static access to two handlers, one on the main looper and one on a dedicated background
 * HandlerThread, both created once when the class loads. Callers post, delay and cancel Runnables
 * on either queue without holding a Handler themselves.
 */
package com.sytevia.onmail.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class EdoAppHelper {
    private static Handler mHandler;
    private static Handler mHandlerInBgThread;

    static {
        init();
    }

    private static void init() {
        mHandler = new Handler(Looper.getMainLooper());

        // The thread is started before its looper is read, and getLooper waits until the looper
        // exists. Nothing here quits the thread, so the background queue stays available once
        // created.
        HandlerThread thread = new HandlerThread("Mail-Handler-Thread");
        thread.start();
        mHandlerInBgThread = new Handler(thread.getLooper());
    }

    public static void post(Runnable r) {
        mHandler.post(r);
    }

    public static boolean isUiThread() {
        // True when called on the thread that owns the main looper.
        return (Thread.currentThread() == mHandler.getLooper().getThread());
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    /**
     * Removes only pending main-queue posts of this same Runnable instance. A run already in
     * progress is not stopped, and background posts are untouched.
     */
    public static void removePost(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public static void postToBG(Runnable r) {
        mHandlerInBgThread.post(r);
    }

    public static void postToBGDelayed(Runnable r, long delay) {
        mHandlerInBgThread.postDelayed(r, delay);
    }

    public static void removeBG(Runnable r) {
        mHandlerInBgThread.removeCallbacks(r);
    }
    public static Handler getHandlerInBgThread() {
        return mHandlerInBgThread;
    }

}
