package work;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

/**
 * Stands for the shrunk build's merged OneTimeWorkRequest.Builder (kind 0) and
 * PeriodicWorkRequest.Builder (kind 1): hands on to the real builder of that kind. A periodic
 * request takes its interval and flex from the WorkSpec; both take its constraints.
 */
public class ScheduledWorkBuilder extends workrequest.WorkRequestBuilder {
    public final int kind;

    public ScheduledWorkBuilder(int kind, Class<? extends ListenableWorker> workerClass) {
        super(workerClass);
        if (kind != 0 && kind != 1) {
            throw new IllegalArgumentException("Unknown kind " + kind);
        }
        this.kind = kind;
    }

    @Override
    protected WorkRequest.Builder<?, ?> newBuilder() {
        WorkRequest.Builder<?, ?> builder;
        if (kind == 0) {
            builder = new OneTimeWorkRequest.Builder(workerClass);
        } else {
            builder = new PeriodicWorkRequest.Builder(workerClass, workSpec.intervalDuration, TimeUnit.MILLISECONDS,
                    workSpec.flexDuration,
                    TimeUnit.MILLISECONDS);
        }
        // WorkSpec fields besides these, the delay and tags never reach the request.
        builder.setConstraints(workSpec.constraints);
        return builder;
    }
}
