package j0;

import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;

import java.util.Set;

/**
 * Stands for the shrunk build's androidx.work.WorkRequest.Builder under the name
 * AttendanceNotificationReceiver uses: workrequest.WorkRequestBuilder, whose workSpec is b, tags c
 * and build() b(), which gives the real request.
 */
public abstract class m_2 extends workrequest.WorkRequestBuilder {
    public final H0.o_2 b;
    public final Set<String> c = tags;

    protected m_2(Class<? extends ListenableWorker> workerClass, H0.o_2 workSpec) {
        super(workerClass, workSpec);
        b = workSpec;
    }

    public final WorkRequest b() {
        return build();
    }
}
