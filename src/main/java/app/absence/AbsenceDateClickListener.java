/*
 * Handles a tap on a date row: it empties the fragment's shared detail list, stores the tapped
 * date, queues a CategoryLoadTask with mode 1 and that date on the fragment's executor, and shows
 * a non-cancelable dialog. The dialog is titled with the date, and its ListView reads the same
 * detail list through a new AbsenceDetailAdapter, so only the OK button closes it.
 */
package app.absence;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.tasks.CategoryLoadTask;
import app.news.AbsenceDetailAdapter;

import java.util.ArrayList;

public final class AbsenceDateClickListener implements AdapterView.OnItemClickListener {
   public final AbsenceFragment fragment;

   public AbsenceDateClickListener(AbsenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, final int position, long id) {
      ArrayList detailList = fragment.detailList;
      // Cleared first, so rows from a previously tapped date are not shown while the new load
      // runs.
      detailList.clear();
      fragment.selectedDate = fragment.dateList.get(position).date;
      fragment.dialogBuilder = new AlertDialog.Builder(fragment.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
      fragment.dialogBuilder.setTitle(fragment.selectedDate);
      fragment.dialogBuilder.setCancelable(false);
      ListView detailListView = new ListView(fragment.getActivity());
      fragment.executor.execute(new CategoryLoadTask(fragment, 1, fragment.selectedDate));
      fragment.detailAdapter = new AbsenceDetailAdapter(fragment.getActivity(), detailList);
      detailListView.setAdapter(fragment.detailAdapter);
      fragment.dialogBuilder.setPositiveButton("OK", new EmptyClickListener());
      fragment.dialogBuilder.setView(detailListView);
      // The shown dialog is kept as detailDialog for other code to close or update.
      fragment.detailDialog = fragment.dialogBuilder.show();
      fragment.dialogBuilder.setCancelable(false);
   }
}
