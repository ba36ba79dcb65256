/*
 * Plays the sounds for a photo capture, a countdown of delay beeps across the capture delay
 * followed by shutter or burst sounds, on daemon Timers, and then triggers the capture on the
 * camera. The MediaPlayers created in the constructor are shared by the inner TimerTasks, each of
 * which cancels its own Timer once its count runs out.
 */
package com.lannotix.wcmapp3.function;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;

import java.util.Timer;
import java.util.TimerTask;

public class CameraCaptureThread implements Runnable {
    private MediaPlayer delayBeep;
    private MediaPlayer stillCaptureStartBeep;
    private MediaPlayer continuousCaptureBeep;
    private Context context;
    private Handler handler;


    public CameraCaptureThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        stillCaptureStartBeep = MediaPlayer.create(context, R.raw.captureshutter);
        delayBeep = MediaPlayer.create(context, R.raw.delay_beep);

        continuousCaptureBeep = MediaPlayer.create(context, R.raw.captureburst);

    }

    @Override
    public void run() {
        // The delay is in milliseconds; it sets both when the shutter sounds start and how long
        // the countdown lasts.
        int captureDelayValue = AeeApplication.getInstance().getCurrentCamera().getCaptureDelay().getCurrentValue();
        int burstNumber = 1;

        // burst capture supported
        if (CameraProperties.getInstance().hasFuction(20504)) {
            burstNumber = CameraProperties.getInstance().getCurrentAppBurstNum();
        }

        // A single shot plays the shutter sound once (type 0); a burst plays the burst sound
        // burstNumber times, 200 ms apart, starting when the delay ends.
        if (burstNumber == 1) {
            CaptureAudioTask captureAudioTask = new CaptureAudioTask(burstNumber, 0);
            Timer timer = new Timer(true);
            // The timer must be set before scheduling, since the task cancels through it after its
            // last sound.
            captureAudioTask.timer = timer;
            timer.schedule(captureAudioTask, captureDelayValue, 200);
        } else {
            CaptureAudioTask captureAudioTask = new CaptureAudioTask(burstNumber, 1);
            Timer timer = new Timer(true);
            captureAudioTask.timer = timer;
            timer.schedule(captureAudioTask, captureDelayValue, 200);
        }

        // countdown beeps: slow (1s), then faster (500ms), then fastest (250ms)
        int timerCount = captureDelayValue / 1000;
        int timerInterval;

        // Trace for 10000 ms: the first stage beeps 5 times a second apart from 0 to 4000, the
        // second 5 times every 500 ms from 5000 to 7000, the last 10 times every 250 ms from 7500
        // to 9750.
        if (captureDelayValue >= 5000) {
            Timer t = new Timer(true);
            t.schedule(new DelayTimerTask(timerCount / 2, t), 0, 1000);
            timerInterval = captureDelayValue;
        } else {
            timerCount = captureDelayValue / 500;
            timerInterval = 0;
        }

        if (captureDelayValue >= 3000) {
            Timer t = new Timer(true);
            t.schedule(new DelayTimerTask(timerCount / 2, t), timerInterval / 2, 500);
        } else {
            // Below 3000 ms only the 250 ms stage runs, starting at once; for 2000 ms that gives 8
            // beeps. captureDelayValue is zeroed here only after the shutter task has been
            // scheduled with the original delay.
            timerCount = captureDelayValue / 250;
            captureDelayValue = 0;
        }
        Timer t = new Timer(true);
        t.schedule(new DelayTimerTask(timerCount, t), captureDelayValue - (timerInterval > 0 ? captureDelayValue / 4 : captureDelayValue / 2), 250);
        // Runs right after scheduling, without waiting for the countdown timers.
        CameraAction.getInstance().triggerCapturePhoto();
    }

    private class CaptureAudioTask extends TimerTask {
        private int burstNumber;
        private int type = 0;
        private Timer timer = null;

        public CaptureAudioTask(int burstNumber, int type) {
            this.burstNumber = burstNumber;
            this.type = type;
        }

        @Override
        public void run() {
            // Counts down once per tick. At zero it cancels its Timer.
            if (type == 0) {
                if (burstNumber > 0) {
                    stillCaptureStartBeep.start();
                    burstNumber--;
                } else
                    timer.cancel();
            } else {
                if (burstNumber > 0) {
                    continuousCaptureBeep.start();
                    burstNumber--;
                } else
                    timer.cancel();
            }
        }
    }

    private class DelayTimerTask extends TimerTask {
        private int count;
        private Timer timer = null;

        public DelayTimerTask(int count, Timer timer) {
            this.count = count;
            this.timer = timer;
        }

        @Override
        public void run() {
            // The post-decrement gives exactly count beeps; the next tick cancels the Timer, and a
            // count of 0 makes no sound.
            if (count-- > 0)
                delayBeep.start();
            else {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }
}
