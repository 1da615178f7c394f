package z0;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the shrunk build's androidx.work.impl.WorkContinuationImpl: the real continuation of
 * uniquely named work; z() is enqueue(). The policy comes as the shrunk build's enum number,
 * ordinal + 1 (1 is ExistingWorkPolicy.REPLACE, which WorkManager uses for unique periodic work
 * that is not kept).
 */
public final class l_2 extends WorkContinuationImpl {
    public l_2(p_2 workManager, String name, int existingWorkPolicy, List<? extends y0.u_2> work) {
        super(workManager.impl, name, ExistingWorkPolicy.values()[existingWorkPolicy - 1], requests(work));
    }

    private static List<WorkRequest> requests(List<? extends y0.u_2> work) {
        List<WorkRequest> requests = new ArrayList<>();
        for (y0.u_2 request : work) {
            requests.add(request.request);
        }
        return requests;
    }

    public void z() {
        enqueue();
    }
}
