package com.fennolor.sdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Resend countdown on a "get code" button: while it runs the button shows the text followed by
 * the seconds left and timer_running_flag is true; at the end the button shows its reset text
 * again.
 */
public class ButtonTimerUtil {

    public static boolean timer_running_flag = false;
    private static CountDownTimer countDownTimer;

    /**
     * @param button       the button to count on
     * @param seconds      length of the countdown
     * @param countingText shown before the seconds left
     * @param resetText    shown when the countdown ends
     */
    public static void startTimer(final TextView button, int seconds, final String countingText, final String resetText) {
        if (button == null) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timer_running_flag = true;
        button.setText(countingText + seconds);
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(countingText + ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer_running_flag = false;
                countDownTimer = null;
                button.setText(resetText);
            }
        };
        countDownTimer.start();
    }
}
