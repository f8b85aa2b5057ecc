package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * The SDK's one timer, on the main thread: onStartTimer when it starts, onPerTimeChange at each
 * interval, and onStopTimer when the duration is over or stopTimer is called. Starting a new
 * timer replaces a running one without stopping it.
 */
public class TimerUtil {

    private static Handler handler;
    private static ZLTimeCallbackListener curListener;
    private static Runnable tickRunnable;

    /**
     * @param duration seconds until onStopTimer
     * @param interval seconds between onPerTimeChange calls
     * @param listener the timer's events
     */
    public static void startTimer(final float duration, final float interval, final ZLTimeCallbackListener listener) {
        cancel();
        if (listener == null) {
            return;
        }

        curListener = listener;
        handler = new Handler(Looper.getMainLooper());
        final long intervalMs = Math.max(1L, (long) (interval * 1000));
        final long durationMs = (long) (duration * 1000);
        tickRunnable = new Runnable() {
            private long elapsedMs = 0;

            @Override
            public void run() {
                if (curListener != listener) {
                    return;
                }
                elapsedMs += intervalMs;
                listener.onPerTimeChange();
                if (elapsedMs >= durationMs) {
                    stopTimer();
                } else if (curListener == listener) {
                    handler.postDelayed(this, intervalMs);
                }
            }
        };

        listener.onStartTimer();
        if (curListener == listener) {
            handler.postDelayed(tickRunnable, intervalMs);
        }
    }

    /**
     * Stops the running timer, if any, and calls its onStopTimer.
     */
    public static void stopTimer() {
        ZLTimeCallbackListener listener = curListener;
        cancel();
        if (listener != null) {
            listener.onStopTimer();
        }
    }

    private static void cancel() {
        if (tickRunnable != null && handler != null) {
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
        }
        curListener = null;
    }
}
