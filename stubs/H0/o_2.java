package H0;

import androidx.work.Constraints;
import androidx.work.Logger;

/**
 * Stands for the shrunk build's androidx.work.impl.model.WorkSpec under the name
 * AttendanceNotificationReceiver uses: common.WorkSpec with h the interval, i the flex (both ms)
 * and j the constraints; u is the real WorkSpec's log tag.
 */
public final class o_2 extends common.WorkSpec {
    public static final String u = Logger.tagWithPrefix("WorkSpec");

    public long h;
    public long i;
    public Constraints j;
}
