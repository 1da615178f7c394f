package app.absence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Handles the "UpdateNow" button: it closes the host activity and opens the store listing for
 * appId.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
   public final NewsFragment fragment;
   public final String appId;

   public UpdateClickListener(NewsFragment fragment, String appId) {
      this.fragment = fragment;
      this.appId = appId;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int whichButton) {
      dialogInterface.cancel();
      Intent marketIntent = new Intent(Intent.ACTION_VIEW);
      // finish() is called before the intent is launched; the fragment's startActivity(...) is still used to
      // start the intent afterwards.
      fragment.requireActivity().finish();
      marketIntent.setData(Uri.parse("market://details?id=" + appId));

      try {
         // The market: scheme needs an app that handles it. Without one, starting the intent
         // throws and the web listing is used.
         fragment.startActivity(marketIntent);
      } catch (Exception e) {
         // No store app to handle the market link; open the web page instead
         marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
         fragment.requireActivity().finish();
         fragment.startActivity(marketIntent);
      }

      Log.d("AttendanceApp Update", "UpdateAppActivity for App Update");
   }
}
