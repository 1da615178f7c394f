package app.absence;

import android.content.DialogInterface;

/**
 * No-op listener for dialogs where pressing OK only needs to close the dialog.
 */
public final class EmptyClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialogInterface, int whichButton) {
      // Nothing to do; the dialog closes itself.
   }
}
