package com.welriria.android.Utils;

import android.os.CountDownTimer;

/**
 * A countdown that can start over from its full length (restart) or go on from a remaining time
 * kept across a recreation (setMillisUntilFinished).
 */
abstract class CustomCountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long millisUntilFinished;
    private CountDownTimer timer;

    CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisUntilFinished = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Counts down from the remaining time. */
    public void start() {
        cancel();
        timer = new CountDownTimer(millisUntilFinished, countDownInterval) {
            @Override
            public void onTick(long millisLeft) {
                millisUntilFinished = millisLeft;
                CustomCountDownTimer.this.onTick(millisLeft);
            }

            @Override
            public void onFinish() {
                millisUntilFinished = 0;
                timer = null;
                CustomCountDownTimer.this.onFinish();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Counts down again from the full length. */
    public void restart() {
        millisUntilFinished = millisInFuture;
        start();
    }

    /** Goes on counting down from the given remaining time. */
    public void setMillisUntilFinished(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
        start();
    }
}
