package e;

import androidx.fragment.app.FragmentManager;

import common.ActionBarBase;

/**
 * Stands for the shrunk build's AppCompatActivity as fragments see it: u() is the support fragment
 * manager, t() the support action bar.
 */
public class m_2 extends compat.BaseActivity {
    public final FragmentManager u() {
        return getSupportFragmentManager();
    }

    public final ActionBarBase t() {
        return new ActionBarBase(getSupportActionBar());
    }
}
