package y0;

import androidx.work.WorkRequest;

/**
 * Stands for the shrunk build's androidx.work.WorkRequest: wraps the real request a builder made.
 */
public class u_2 {
    public final WorkRequest request;

    public u_2(WorkRequest request) {
        this.request = request;
    }
}
