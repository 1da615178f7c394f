package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands for the shrunk build's Fragment: hands on to the real androidx Fragment. The accessors keep
 * their shrunk names, and the hooks w/G/v/B/C/x are called from the real lifecycle.
 */
public class s_2 extends Fragment {
    /** The shrunk code sets this in its hooks, as the real class's "super was called" flag. */
    public boolean K;

    public final e.m_2 K() {
        return (e.m_2) requireActivity();
    }

    public final e.m_2 g() {
        return (e.m_2) getActivity();
    }

    public final Context i() {
        return getContext();
    }

    public final Context L() {
        return requireContext();
    }

    public final View M() {
        return requireView();
    }

    public final FragmentManager k() {
        return getParentFragmentManager();
    }

    public final Resources l() {
        return getResources();
    }

    public final boolean p() {
        return isAdded();
    }

    public final void R(Intent intent) {
        startActivity(intent);
    }

    public View w(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void G(View view, Bundle savedInstanceState) {
    }

    public void v(Bundle savedInstanceState) {
    }

    public void B() {
    }

    public void C() {
    }

    public void x() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return w(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        G(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        C();
    }

    @Override
    public void onPause() {
        B();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        x();
        super.onDestroyView();
    }
}
