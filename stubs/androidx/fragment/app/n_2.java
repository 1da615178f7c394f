package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stands for the shrunk build's DialogFragment: hands on to the real androidx DialogFragment, with
 * T() as onCreateDialog, g() as getActivity() and K() as requireActivity().
 */
public class n_2 extends DialogFragment {
    public Dialog T() {
        return super.onCreateDialog(null);
    }

    public final e.m_2 g() {
        return (e.m_2) getActivity();
    }

    public final e.m_2 K() {
        return (e.m_2) requireActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return T();
    }
}
