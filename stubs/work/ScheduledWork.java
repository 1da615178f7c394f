package work;

import androidx.work.OneTimeWorkRequest;

/**
 * Stands for the shrunk build's androidx.work.OneTimeWorkRequest: the one-time request a
 * ScheduledWorkBuilder of kind 0 makes.
 */
public final class ScheduledWork extends y0.u_2 {
    public ScheduledWork(OneTimeWorkRequest request) {
        super(request);
    }
}
