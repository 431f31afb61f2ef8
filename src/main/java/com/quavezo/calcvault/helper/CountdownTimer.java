/*
 * Counts down to an end time on the elapsed-realtime clock, calling onTick once each interval and
 * onFinish when time runs out. start() fixes the end time and posts the first message to
 * TickHandler, which runs on the looper of the thread that built the timer. Each message
 * recomputes the time left from the clock, so ticks don't drift. pause() sets cancelled, so a
 * queued message returns early, and resume() rebases the end time on the saved remainder. start()
 * and message handling share the timer's monitor.
 */
package com.quavezo.calcvault.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {
    private final long countDownInterval;
    private final long millisInFuture;
    private boolean paused;
    private long stopTimeInFuture;
    private boolean cancelled;
    private Handler handler;
    private long millisRemaining;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.paused = false;
        this.handler = new TickHandler();
        this.cancelled = false;
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized CountdownTimer start() {
        // A duration of zero or less calls onFinish inside start(), with no message posted.
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            return this;
        } else {
            this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
            this.handler.sendMessage(this.handler.obtainMessage(1));
            this.paused = false;
            this.cancelled = false;
            return this;
        }
    }

    public long pause() {
        // The remainder is kept for resume(). The message already queued is left in place and is
        // dropped when it runs.
        this.millisRemaining = this.stopTimeInFuture - SystemClock.elapsedRealtime();
        this.cancelled = true;
        return this.millisRemaining;
    }

    public long resume() {
        // The end time is rebased on the saved remainder. With no earlier pause the remainder is
        // 0, so the next message finishes. A tick still queued from before the pause is removed,
        // so only one chain of ticks runs.
        this.stopTimeInFuture = this.millisRemaining + SystemClock.elapsedRealtime();
        this.cancelled = false;
        this.handler.removeMessages(1);
        this.handler.sendMessage(this.handler.obtainMessage(1));
        return this.millisRemaining;
    }

    class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (CountdownTimer.this.cancelled) {
                    return;
                }

                long millisLeft = CountdownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0L) {
                    CountdownTimer.this.onFinish();
                } else if (millisLeft < CountdownTimer.this.countDownInterval) {
                    this.sendMessageDelayed(this.obtainMessage(1), millisLeft);
                } else {
                    // The delay is measured from before onTick, so the time onTick takes is
                    // subtracted from the wait.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    CountdownTimer.this.onTick(millisLeft);
                    long delay = lastTickStart + CountdownTimer.this.countDownInterval - SystemClock.elapsedRealtime();

                    // skip ticks that onTick overran
                    while (delay < 0L) {
                        // For example, an interval of 1000 ms and an onTick that takes 2300 ms
                        // give -1300, then -300, then 700.
                        delay += CountdownTimer.this.countDownInterval;
                    }

                    if (!CountdownTimer.this.paused) {
                        this.sendMessageDelayed(this.obtainMessage(1), delay);
                    }
                }
            }
        }
    }
}
