package workrequest;

import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the shrunk build's androidx.work.WorkRequest.Builder: the request's real WorkSpec and
 * tags are set field by field, and build() hands them to a real builder and returns the real request.
 */
public abstract class WorkRequestBuilder {
    public final Class<? extends ListenableWorker> workerClass;
    public final WorkSpec workSpec;
    public final Set<String> tags = new LinkedHashSet<>();

    protected WorkRequestBuilder(Class<? extends ListenableWorker> workerClass) {
        this.workerClass = workerClass;
        this.workSpec = new WorkSpec(UUID.randomUUID().toString(), workerClass.getName());
    }

    /** The real builder for this kind of request, given the fields only it takes. */
    protected abstract WorkRequest.Builder<?, ?> newBuilder();

    public WorkRequest build() {
        // The request gets the real builder's new id, not workSpec.id.
        WorkRequest.Builder<?, ?> builder = newBuilder();
        builder.setInitialDelay(workSpec.initialDelay, TimeUnit.MILLISECONDS);
        for (String tag : tags) {
            builder.addTag(tag);
        }
        return builder.build();
    }
}
