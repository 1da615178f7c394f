package app.absence;

import android.animation.Animator;
import android.util.Log;

import androidx.fragment.app.W_2;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import preferences.PreferenceCallback;
import signals.CancelListener;
import store.CategoryStore;

/**
 * One object serves either as a cancel listener, with an animator and an operation, or as a
 * preference callback, with a CategoryStore and a checkbox.
 */
public final class CallbackAdapter implements PreferenceCallback, CancelListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public CallbackAdapter(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onCancel() {
        W_2 operation = (W_2) extra;

        ((Animator) target).end();
        // Priority 2 is Log.VERBOSE, so the message is logged only when verbose logging is on for
        // that tag.
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Animator from operation " + operation + " has been canceled.");
        }
    }

    @Override
    public void onPreferenceClicked(Preference preference) {
        switch (kind) {
            case 0:
                // The preference field must hold an integer string or parseInt throws
                // NumberFormatException.
                int index0 = Integer.parseInt(preference.l);
                boolean value0 = ((CheckBoxPreference) extra).O;
                ((CategoryStore) target).setEnabled(index0, value0);
                break;
            // This branch does the same as kind 0, so kind makes no difference here.
            default:
                int index1 = Integer.parseInt(preference.l);
                boolean value1 = ((CheckBoxPreference) extra).O;
                ((CategoryStore) target).setEnabled(index1, value1);
                break;
        }
    }
}
