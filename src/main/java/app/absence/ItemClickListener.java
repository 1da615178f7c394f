package app.absence;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.belmebex.christuniversity.MainActivity;

import l.K0_2;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int mode;

    public ItemClickListener(int type, Object obj) {
        this.mode = type;
        target = obj;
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

        case 1:
            {
                l.Q_2 popup = (l.Q_2)target;
                popup.O.setSelection(position);
                if (popup.O.getOnItemClickListener() != null) {
                    popup.O.performItemClick(clickedItem, position, popup.L.getItemId(position));
                }
                popup.dismiss();
                break;
            }

        case 2:
            {
                SearchView searchView = (SearchView)target;
                searchView.p(position);
                break;
            }

        default:
            {
                View noView = null;
                l1.t_2 textView = (l1.t_2)target;
                Object item;
                if (position < 0) {
                    K0_2 popup = textView.l;
                    item = !popup.G.isShowing() ? null : popup.j.getSelectedItem();
                } else {
                    item = textView.getAdapter().getItem(position);
                }
                l1.t_2.a(textView, item);
                AdapterView.OnItemClickListener onItemClickListener = textView.getOnItemClickListener();
                K0_2 popup = textView.l;
                if (onItemClickListener != null) {
                    if (clickedItem == null || position < 0) {
                        clickedItem = popup.G.isShowing() ? popup.j.getSelectedView() : noView;
                        if (!popup.G.isShowing()) {
                            position = -1;
                        } else {
                            position = popup.j.getSelectedItemPosition();
                        }
                        if (!popup.G.isShowing()) {
                            id = Long.MIN_VALUE;
                        } else {
                            id = popup.j.getSelectedItemId();
                        }
                    }
                    onItemClickListener.onItemClick(popup.j, clickedItem, position, id);
                }
                popup.dismiss();
                break;
            }
        }
    }


}
