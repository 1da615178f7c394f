package app.absence;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.news.AbsenceDetailAdapter;
import models.AbsenceDate;
import app.tasks.CategoryLoadTask;

import java.util.ArrayList;

/**
 * Opens a dialog that lists the details for the tapped absence date in AbsenceFragment.
 */
public final class AbsenceDateClickListener implements AdapterView.OnItemClickListener {
   public final AbsenceFragment owner;

   public AbsenceDateClickListener(AbsenceFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, final int position, long id) {
      AbsenceFragment fragment = this.owner;
      ArrayList detailList = fragment.detailList;
      // Clears the shared list before the load task refills it, so rows from the previous date
      // never show.
      detailList.clear();
      fragment.selectedDay = ((AbsenceDate) fragment.dateList.get(position)).date;
      fragment.dialogBuilder = new AlertDialog.Builder(fragment.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
      fragment.dialogBuilder.setTitle(fragment.selectedDay);
      fragment.dialogBuilder.setCancelable(false);
      ListView detailListView = new ListView(fragment.getActivity());
      String selectedDay = fragment.selectedDay;
      // The task runs in the background while the dialog is built. detailAdapter is assigned just
      // after, so the task must not use it before it exists.
      CategoryLoadTask categoryLoadTask = new CategoryLoadTask(fragment, 1, selectedDay);
      fragment.executor.execute(categoryLoadTask);
      AbsenceDetailAdapter absenceReasonAdapter = new AbsenceDetailAdapter(fragment.getActivity(), detailList);
      fragment.detailAdapter = absenceReasonAdapter;
      detailListView.setAdapter(fragment.detailAdapter);
      fragment.dialogBuilder.setPositiveButton("OK", new EmptyClickListener());
      fragment.dialogBuilder.setView(detailListView);
      // The shown dialog is kept as progressDialog for other code to close or update.
      fragment.progressDialog = fragment.dialogBuilder.show();
      fragment.dialogBuilder.setCancelable(false);
   }
}
