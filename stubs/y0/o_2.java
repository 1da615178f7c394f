package y0;

import androidx.work.ListenableWorker;

/**
 * Stands for the shrunk build's merged WorkRequest builder under the name
 * AttendanceNotificationReceiver uses; the same builder as work.ScheduledWorkBuilder (kind 1 is
 * the periodic one).
 */
public final class o_2 extends work.ScheduledWorkBuilder {
    public o_2(int kind, Class<? extends ListenableWorker> workerClass) {
        super(kind, workerClass);
    }
}
