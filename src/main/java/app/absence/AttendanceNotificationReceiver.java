/*
 * Starts or stops a recurring background job for NotificationWorker, based on the boolean extra
 * "notification_enabled" in the received broadcast. When the extra is true, onReceive builds a
 * periodic request that needs a connected network. It clamps the request's interval and flex to
 * WorkManager's minimums, tags it, and enqueues it as unique work named "notification_work" with
 * REPLACE, so each enabling broadcast restarts the schedule. When the extra is false or absent,
 * onReceive cancels all work under that same unique name. The enqueue and cancel paths are linked
 * only by that name string, so both must keep it identical.
 */
package app.absence;

import static androidx.work.PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS;
import static androidx.work.PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.CancelWorkRunnable;

import com.belmebex.christuniversity.NotificationWorker;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import work.ScheduledWorkBuilder;
import workrequest.WorkRequestBuilder;

/**
 * Holds no state; each broadcast is handled entirely within onReceive.
 */
public final class AttendanceNotificationReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra reads as false, so a broadcast without it cancels the job.
        if (intent.getBooleanExtra("notification_enabled", false)) {
            // Nothing is added to this set, so both branches below leave contentUriTriggers empty.
            LinkedHashSet triggers = new LinkedHashSet<>();
            Set contentUriTriggers;
            if (Build.VERSION.SDK_INT >= 24) {
                contentUriTriggers = SetsKt.emptySet();
                int size = triggers.size();
                // With size 0, the empty set assigned above is kept; the copy and singleton
                // branches only apply when one or more triggers are present.
                if (size != 0) {
                    if (size != 1) {
                        int capacity = MapsKt.mapCapacity(triggers.size());
                        LinkedHashSet triggersCopy = new LinkedHashSet<>(capacity);
                        contentUriTriggers = triggersCopy;
                        CollectionsKt.toCollection(triggers, triggersCopy);
                    } else {
                        contentUriTriggers = Collections.singleton(triggers instanceof List ? ((List) triggers).get(0) : triggers.iterator().next());
                        Intrinsics.checkNotNullExpressionValue(contentUriTriggers, "singleton(element)");
                    }
                }
            } else {
                contentUriTriggers = SetsKt.emptySet();
            }
            // Requires a connected network; the four boolean flags are false, both content-trigger
            // delays are -1, and the trigger set from above is passed last.
            Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers);
            TimeUnit repeatIntervalTimeUnit = TimeUnit.MINUTES;
            Intrinsics.checkNotNullParameter(repeatIntervalTimeUnit, "repeatIntervalTimeUnit");

            WorkRequestBuilder requestBuilder = new ScheduledWorkBuilder(1, NotificationWorker.class);
            // The clamping below writes straight into this builder's WorkSpec, so it must finish
            // before build() is called.
            WorkSpec workSpec = requestBuilder.workSpec;
            // The requested period is 1 minute, so flexMillis starts at 60000 ms and also serves
            // as the requested interval.
            long flexMillis = repeatIntervalTimeUnit.toMillis(1L);
            String logTag = Logger.tagWithPrefix("WorkSpec");
            if (flexMillis < MIN_PERIODIC_INTERVAL_MILLIS) {
                Logger.get().warning(logTag, "Interval duration lesser than minimum allowed value; Changed to 900000");
            }
            long interval;
            // Trace: 60000 < 900000, so the interval becomes 900000 ms (15 minutes), and the next
            // step raises flexMillis to 900000 as well.
            if (flexMillis < MIN_PERIODIC_INTERVAL_MILLIS) {
                interval = MIN_PERIODIC_INTERVAL_MILLIS;
            } else {
                interval = flexMillis;
            }
            if (flexMillis < MIN_PERIODIC_INTERVAL_MILLIS) {
                flexMillis = MIN_PERIODIC_INTERVAL_MILLIS;
            }
            if (interval < MIN_PERIODIC_INTERVAL_MILLIS) {
                Logger.get().warning(logTag, "Interval duration lesser than minimum allowed value; Changed to 900000");
            }
            // Ends as 900000 for the 1-minute request; any value at or above the minimum would
            // pass through unchanged.
            workSpec.intervalDuration = interval >= MIN_PERIODIC_INTERVAL_MILLIS ? interval : MIN_PERIODIC_INTERVAL_MILLIS;
            if (flexMillis < MIN_PERIODIC_FLEX_MILLIS) {
                Logger.get().warning(logTag, "Flex duration lesser than minimum allowed value; Changed to 300000");
            }
            if (flexMillis > workSpec.intervalDuration) {
                Logger.get().warning(logTag, "Flex duration greater than interval duration; Changed to " + interval);
            }
            long maxFlex = workSpec.intervalDuration;
            // Coercing flex into [300000, maxFlex] needs a non-empty range; intervalDuration is at
            // least 900000 at this point, so this throw is not reached.
            if (MIN_PERIODIC_FLEX_MILLIS > maxFlex) {
                String message = "Cannot coerce value to an empty range: maximum " + maxFlex + " is less than minimum 300000.";
                throw new IllegalArgumentException(message);
            }
            // With flexMillis at 900000 and maxFlex at 900000, neither bound applies, and the flex
            // spans the whole interval.
            if (flexMillis < MIN_PERIODIC_FLEX_MILLIS) {
                flexMillis = MIN_PERIODIC_FLEX_MILLIS;
            } else if (flexMillis > maxFlex) {
                flexMillis = maxFlex;
            }
            workSpec.flexDuration = flexMillis;
            requestBuilder.workSpec.constraints = constraints;
            // The tag matches the unique work name used in the enqueue below and in the cancel
            // path.
            requestBuilder.tags.add("notification_work");
            WorkRequest workerRequest = requestBuilder.build();

            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            // REPLACE cancels any existing chain named "notification_work" before enqueuing this
            // one, so repeated enabling broadcasts leave a single schedule.
            new WorkContinuationImpl(workManager, "notification_work", ExistingWorkPolicy.REPLACE, Collections.singletonList(workerRequest)).enqueue();
        } else {
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            // Cancellation is handed to WorkManager's task executor rather than run directly
            // inside onReceive.
            CancelWorkRunnable cancelWork = CancelWorkRunnable.forName("notification_work", workManager, true);
            workManager.getWorkTaskExecutor().executeOnTaskThread(cancelWork);
        }
    }
}
