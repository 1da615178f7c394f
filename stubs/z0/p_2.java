package z0;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Stands for the shrunk build's androidx.work.impl.WorkManagerImpl under the name
 * AttendanceNotificationReceiver uses: workimpl.WorkManagerImpl, with j0(context) its getInstance
 * and j its task executor.
 */
public final class p_2 extends workimpl.WorkManagerImpl {
    public final TaskThread j;

    private p_2(WorkManagerImpl impl) {
        super(impl);
        j = new TaskThread(impl.getWorkTaskExecutor());
    }

    public static p_2 j0(Context context) {
        return new p_2(WorkManagerImpl.getInstance(context));
    }

    /** Stands for the shrunk build's TaskExecutor: j(runnable) runs it on WorkManager's task thread. */
    public static final class TaskThread {
        private final TaskExecutor executor;

        TaskThread(TaskExecutor executor) {
            this.executor = executor;
        }

        public void j(Runnable runnable) {
            executor.executeOnTaskThread(runnable);
        }
    }
}
