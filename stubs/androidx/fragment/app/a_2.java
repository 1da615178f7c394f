package androidx.fragment.app;

/**
 * Stands for the shrunk build's fragment transaction: wraps a real FragmentTransaction from
 * beginTransaction(). h replaces, e adds, d/commitInternal commit (true allows state loss).
 */
public final class a_2 {
    public final FragmentTransaction transaction;

    public a_2(FragmentManager fragmentManager) {
        this.transaction = fragmentManager.beginTransaction();
    }

    public final a_2 h(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public final a_2 replace(int containerViewId, Fragment fragment) {
        return h(containerViewId, fragment);
    }

    public final int d(boolean allowStateLoss) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }

    public final int commitInternal(boolean allowStateLoss) {
        return d(allowStateLoss);
    }
}
