/*
 * Runs one repeating TimerTask on a shared Timer, stopping it when the app goes to the background
 * and starting a fresh one on resume. schdule asks the factory for a new task only when none is
 * held, and cancel clears the held task so the next schdule builds another. A new task is needed
 * each time because Timer refuses a TimerTask that was already scheduled or cancelled.
 */
package com.selmelio.gsp.android;

import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

public class AppTaskManager {
    public interface TaskFactory {
        TimerTask createTask();
    }

    private Timer timer;
    private TimerTask task;
    private long delay;
    private long period;
    private TaskFactory factory;
    private boolean executeOnCancel;

    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean executeOnCancel) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.executeOnCancel = executeOnCancel;
    }

    /**
     * Does nothing while a task is held, so repeated resume events never stack a second schedule
     * of the same task.
     */
    public void schdule() {
        if(task == null) {
            task = factory.createTask();
            timer.schedule(task, delay, period);
        }
    }

    public void cancel() {
        if(task != null) {
            // The final run happens synchronously on the calling thread, before the task is
            // cancelled.
            if (executeOnCancel)
                task.run();
            task.cancel();
            task = null;
            // Drops cancelled tasks from the timer's queue.
            timer.purge();
        }
    }

    public void addApplicationEventListener() {
        // Below this SDK level no listener is added, and the task runs until cancel is called by
        // hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ApplicationLifeCycle.getInstance().addApplicationEventListener(new ApplicationLifeCycle.ApplicationEventListener() {
                @Override
                public void onBackground() {
                    cancel();
                }

                @Override
                public void onResume() {
                    schdule();
                }
            });
        }
    }
}
