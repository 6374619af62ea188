/*
 * Measures active time in milliseconds from uptime clock reads. start posts a tick that recomputes
 * the elapsed time once a second, pause folds the current run into an accumulated total, and reset
 * zeroes every counter. The reported value comes from the last tick, so it can trail the real time
 * by up to a second.
 */
package in.dradano.shikaku.util;

import android.os.Handler;
import android.os.SystemClock;

public class Stopwatch {

    /**
     * The no-argument Handler binds to the creating thread's looper, so build this on a thread
     * that has one.
     */
    private Handler handler = new Handler();
    private long startTime = 0L;
    private long runningTime = 0L;
    private long elapsedTime = 0L;
    private long accumulatedTime = 0L;
    private boolean stopped = false;

    // Recomputes the elapsed time once per second while running
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            runningTime = SystemClock.uptimeMillis() - startTime;
            elapsedTime = accumulatedTime + runningTime;
            handler.postDelayed(this, 1000);
        }
    };

    public void start() {
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(tickRunnable, 0);
    }

    public void pause() {
        // Example: a 7 s run, a pause, then a 5 s run gives 12 s.
        accumulatedTime += runningTime;
        runningTime = 0L;
        handler.removeCallbacks(tickRunnable);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(tickRunnable);
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String formatElapsed() {

        int seconds = (int) (elapsedTime / 1000);
        final String formattedTime = (seconds / 60) + "m " + seconds % 60 + "s";

        String[] timeArray = formattedTime.split(" ");

        if (timeArray[0].equals("0m"))
            return formattedTime.replace("0m ", "");
        else return formattedTime;
    }

    public void reset() {
        startTime = 0L;
        runningTime = 0L;
        elapsedTime = 0L;
        accumulatedTime = 0L;
    }
}
