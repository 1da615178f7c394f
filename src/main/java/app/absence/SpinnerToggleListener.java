/*
 * On click, shows visibleSpinner and sets hiddenSpinner to GONE so it takes no layout space. Both
 * modes do the same, so showing the other spinner takes a second listener built with the two
 * spinners swapped.
 */
package app.absence;

import android.view.View;
import android.widget.Spinner;

public final class SpinnerToggleListener implements View.OnClickListener {
    public final Spinner visibleSpinner;
    public final Spinner hiddenSpinner;
    public final int mode;

    public SpinnerToggleListener(Spinner visible, Spinner hidden, int mode) {
        this.mode = mode;
        this.visibleSpinner = visible;
        this.hiddenSpinner = hidden;
    }

    @Override
    public final void onClick(View v) {
        switch(mode) {
        case 0: {
            visibleSpinner.setVisibility(View.VISIBLE);
            hiddenSpinner.setVisibility(View.GONE);
            break;
        }
        default: {
            visibleSpinner.setVisibility(View.VISIBLE);
            hiddenSpinner.setVisibility(View.GONE);
        }
    }
}
}
