package workimpl;

import android.content.Context;

import androidx.work.Operation;

/**
 * Stands for the shrunk build's androidx.work.impl.WorkManagerImpl: wraps the real, initialised
 * WorkManager of the app.
 */
public class WorkManagerImpl {
    public final androidx.work.impl.WorkManagerImpl impl;

    protected WorkManagerImpl(androidx.work.impl.WorkManagerImpl impl) {
        this.impl = impl;
    }

    public static WorkManagerImpl getInstance(Context context) {
        return new WorkManagerImpl(androidx.work.impl.WorkManagerImpl.getInstance(context));
    }

    public Operation enqueue(y0.u_2 workRequest) {
        return impl.enqueue(workRequest.request);
    }
}
