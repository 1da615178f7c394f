package activity;

import androidx.lifecycle.Lifecycle;

/**
 * Stands for the shrunk build's ComponentActivity/AppCompatActivity: hands on to the real androidx
 * activity; lifecycleRegistry is its lifecycle.
 */
public class CompatActivity extends e.m_2 {
    public final Lifecycle lifecycleRegistry = getLifecycle();
}
