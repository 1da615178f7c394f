package W;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stands for the shrunk build's DrawerLayout.DrawerListener: the real androidx listener.
 */
public interface c_2 extends DrawerLayout.DrawerListener {
}
