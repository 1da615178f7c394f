package app.absence;

import android.view.View;
import android.widget.Spinner;

public final class SpinnerToggleListener implements View.OnClickListener {
    public final Spinner visibleSpinner;
    public final Spinner hiddenSpinner;
    public final int mode;

    public SpinnerToggleListener(Spinner visible, Spinner hidden, int flag) {
        this.mode = flag;
        this.visibleSpinner = visible;
        this.hiddenSpinner = hidden;
    }

    @Override
    public final void onClick(View v) {
        switch(mode) {
        case 0: {
            Spinner visible = visibleSpinner;
            visible.setVisibility(View.VISIBLE);
            Spinner hidden = hiddenSpinner;
            hidden.setVisibility(View.GONE);
            break;
        }
        default: {
            Spinner visible = visibleSpinner;
            visible.setVisibility(View.VISIBLE);
            Spinner hidden = hiddenSpinner;
            hidden.setVisibility(View.GONE);
        }
    }
}
}
