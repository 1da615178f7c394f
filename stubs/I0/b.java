package I0;

import androidx.work.impl.utils.CancelWorkRunnable;

/**
 * Stands for the shrunk build's CancelWorkRunnable for the unique work "notification_work" (the
 * runnable WorkManager.cancelUniqueWork hands to its task thread): running it cancels that work.
 */
public final class b implements Runnable {
    private final CancelWorkRunnable cancel;

    public b(z0.p_2 workManager) {
        cancel = CancelWorkRunnable.forName("notification_work", workManager.impl, true);
    }

    @Override
    public void run() {
        cancel.run();
    }
}
