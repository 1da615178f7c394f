/*
 * Routes taps in the navigation drawer list to MainActivity.selectItem, and sends entries that
 * need a login to item 7 when the activity's loginStatus is not "true". Only mode 0 acts; any
 * other mode ignores the tap.
 */
package app.absence;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;


import com.belmebex.christuniversity.MainActivity;

public final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int mode;

    public DrawerItemClickListener(int mode, Object activity) {
        this.mode = mode;
        target = activity;
    }

    @Override
    public final void onItemClick(AdapterView list, View clickedItem, int position, long id) {
        switch(mode) {
        case 0:
            {
                MainActivity activity = (MainActivity)target;
                String loginStatus = activity.loginStatus;
                if (loginStatus != null) {
                    if (!loginStatus.equalsIgnoreCase("true") && position > 1  && position < 7) {
                        Toast.makeText (activity.getApplicationContext(), "Login required", Toast.LENGTH_SHORT).show();
                        activity.selectItem(7);
                        return;
                    }
                }
                else if (position != 0 && position != 1 && position != 8 ) {
                    activity.selectItem(7);
                    if(position!=7)  Toast.makeText (activity.getApplicationContext(), "Login required", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.selectItem(position);
                break;
            }
        }
    }


}
