/*
 * Shows a student's regular and supplementary exam sessions in two spinners, switched by a pair of
 * radio buttons, and records the picked session for later screens. onViewCreated reads the stored
 * student id and session values and checks for any connected network. It then queues two
 * ResultLoaderTask runs on the single-thread executor, which fill the label and exam lists
 * declared here and post their UI steps back through mainHandler. A spinner selection copies the
 * chosen exam's ids into a preferences file kept per kind, and the submit button queues a
 * CategoryLoadTask for whichever radio is checked.
 */
package app.absence;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

import tasks.ToastCanceller;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import models.RegularExam;
import models.SupplementaryExam;

import app.tasks.CategoryLoadTask;

public class ResultListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Shown while the lists load; ResultLoaderTask hides it once the supplementary list is bound,
     * or earlier when the regular reply cannot be parsed.
     */
    public ProgressBar progressBar;
    /**
     * Read from the "response" entry of MyPrefs and passed to LoginFragment.encrypt as the key for
     * the signed request params.
     */
    public String sessionKey;
    /**
     * Sent as the studentId query parameter; stays null when MyPrefs has no userStudentId, and in
     * that case no fetch is queued.
     */
    public String studentId;
    public RadioButton regularRadio;
    public RadioButton supplementaryRadio;
    public ArrayAdapter regularAdapter;
    public ArrayAdapter supplementaryAdapter;
    /**
     * Supplementary list reply, written on the worker thread by mode 1 and read on the main thread
     * by mode 2; mode 1 stores the auth marker here instead when the fragment has lost its
     * activity.
     */
    public String responseBody = "";
    // The regular list's reply: the supplementary fetch may overwrite responseBody before the
    // posted regular step reads it.
    public String regularBody = "";
    /**
     * Spinner labels; onItemSelected uses a label's spinner position directly as the index into
     * the matching exam list below.
     */
    public final ArrayList<String> regularLabels = new ArrayList<>();
    public final ArrayList<String> supplementaryLabels = new ArrayList<>();
    public final ArrayList<RegularExam> regularItems = new ArrayList<>();
    public final ArrayList<SupplementaryExam> supplementaryItems = new ArrayList<>();
    /**
     * Scratch slot the loader reuses for the exam being built while parsing; after a parse it
     * holds the last row.
     */
    public RegularExam currentRegularItem;
    public SupplementaryExam currentSupplementaryItem;
    /**
     * One worker thread, so queued tasks run strictly in order: the regular fetch finishes before
     * the supplementary fetch starts, and a CategoryLoadTask waits behind both.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so steps posted from the worker touch views on the UI thread, in
     * the order they were posted.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.progressBar = view.findViewById(R.id.progressBar);
        // The campus string resource picks the logo; for any value other than the two checked
        // below, the layout's own image stays.
        String campus = this.getResources().getString(R.string.campus);

        if (campus.equalsIgnoreCase("CIM Lavasa")) {
            // getIdentifier resolves the full "@drawable/name" reference, so no separate type or
            // package argument is given.
            int logo = this.getResources().getIdentifier("@drawable/lavasa_spash_logo", null, this.requireActivity().getPackageName());
            ((ImageView) view.findViewById(R.id.campusLogo)).setImageDrawable(this.getResources().getDrawable(logo));
        }

        if (campus.equalsIgnoreCase("CIM Ghaziabad")) {
            int logo = this.getResources().getIdentifier("@drawable/ghaziabad_splash_logo_new", null, this.requireActivity().getPackageName());
            ((ImageView) view.findViewById(R.id.campusLogo)).setImageDrawable(this.getResources().getDrawable(logo));
        }

        this.regularRadio = view.findViewById(R.id.regularRadio);
        this.supplementaryRadio = view.findViewById(R.id.supplementaryRadio);

        // The same MyPrefs file holds the student id, the session value and the token that the
        // loader sends.
        SharedPreferences prefs = this.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Spinner regularSpinner = view.findViewById(R.id.regularSpinner);
        Spinner supplementarySpinner = view.findViewById(R.id.supplementarySpinner);

        // Without a stored student id nothing is fetched and the radios stay enabled, so the
        // regular spinner is shown with an empty list.
        if (prefs.contains("userStudentId")) {
            this.studentId = prefs.getString("userStudentId", "");
            this.sessionKey = prefs.getString("response", "");

            // Online means at least one network reports CONNECTED; a null ConnectivityManager or a
            // null network array counts as offline.
            boolean connected = false;
            ConnectivityManager cm = (ConnectivityManager) this.requireActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                if (networks != null) {
                    int i = 0;
                    while (true) {
                        if (i >= networks.length) {
                            break;
                        }
                        // The first connected network ends the scan; the rest are not examined.
                        if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            break;
                        }
                        i++;
                    }
                }
            }

            if (connected) {
                // Mode 0 then mode 1 run back to back on the single worker; mode 0 posts its bind
                // step before mode 1 begins, so the regular list is bound first, and the progress
                // bar shown here is hidden by the later supplementary step.
                this.executor.execute(new ResultLoaderTask(this, 0));
                this.progressBar.setVisibility(View.VISIBLE);
                this.executor.execute(new ResultLoaderTask(this, 1));
            } else {
                // Offline, both choices are disabled and unchecked, so the enabled check below
                // shows no spinner and onClick falls through to its toast.
                this.regularRadio.setEnabled(false);
                this.supplementaryRadio.setEnabled(false);
                this.regularRadio.setChecked(false);
                regularSpinner.setVisibility(View.GONE);
                new AlertDialog.Builder(this.getActivity())
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Ok", new EmptyClickListener())
                        .show();
            }
        }

        // The adapters wrap the label lists themselves; the loader later sets new adapters over
        // the same lists once data arrives.
        this.regularAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, this.regularLabels);
        this.regularAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        regularSpinner.setAdapter(this.regularAdapter);
        regularSpinner.setOnItemSelectedListener(this);

        this.supplementaryAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, this.supplementaryLabels);
        this.supplementaryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        supplementarySpinner.setAdapter(this.supplementaryAdapter);
        supplementarySpinner.setOnItemSelectedListener(this);

        // The regular list is shown first; the supplementary spinner stays hidden until its radio
        // is clicked. Offline, the choices disabled above stay unchecked and hidden.
        if (this.regularRadio.isEnabled()) {
            this.regularRadio.setChecked(true);
            regularSpinner.setVisibility(View.VISIBLE);
            supplementarySpinner.setVisibility(View.GONE);
        }

        // Each radio gets a toggle listener built with its own spinner first, the other spinner
        // second and an index, 0 for regular and 1 for supplementary.
        this.regularRadio.setOnClickListener(new SpinnerToggleListener(regularSpinner, supplementarySpinner, 0));
        this.supplementaryRadio.setOnClickListener(new SpinnerToggleListener(supplementarySpinner, regularSpinner, 1));
        view.findViewById(R.id.submitButton).setOnClickListener(this);
    }

    /**
     * Returns true when the reply carries the auth marker, after starting MainActivity and showing
     * a long "SESSION EXPIRED" toast; the ToastCanceller is posted with a delay on the calling
     * thread's looper, which is the main thread for the loader's bind steps. The flag is set
     * before startActivity, so if a later step throws and is only logged, the caller still gets
     * true and skips parsing.
     */
    public final boolean redirectIfAuthRequired(String body) {
        boolean required = false;
        try {
            if (body.contains("{auth:required}")) {
                required = true;
                startActivity(new Intent(this.requireActivity().getApplicationContext(), MainActivity.class));
                Toast toast = Toast.makeText(this.getActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                toast.show();
                new Handler().postDelayed(new ToastCanceller(1, toast), 600000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return required;
    }

    @Override
    public final void onClick(View view) {
        // Looks the radios up again from the current view instead of relying on the fields.
        this.regularRadio = this.requireView().findViewById(R.id.regularRadio);
        this.supplementaryRadio = this.requireView().findViewById(R.id.supplementaryRadio);
        if (this.regularRadio.isChecked()) {
            // Queues a CategoryLoadTask with mode 2 and the category string for the checked radio;
            // it runs on the same worker after any pending list fetch.
            this.executor.execute(new CategoryLoadTask(this, 2, "regular"));
        } else if (this.supplementaryRadio.isChecked()) {
            this.executor.execute(new CategoryLoadTask(this, 2, "supplementory"));
        } else {
            // Reached when neither radio is checked, as after the offline path.
            Toast.makeText(this.getActivity(), "No Result available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the chosen exam's ids to a preferences file kept per kind, replacing the previous
     * choice key by key; index is the spinner position and is used directly on the exam list.
     * Regular picks also store batch, which the supplementary exam does not carry. Events from any
     * other AdapterView are ignored.
     */
    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int index, long id) {
        SharedPreferences.Editor editor;
        if (adapterView.getId() != R.id.regularSpinner) {
            if (adapterView.getId() == R.id.supplementarySpinner) {
                SupplementaryExam item = this.supplementaryItems.get(index);
                System.out.println("Supplementary listener is called");
                editor = this.requireActivity().getSharedPreferences("MyPrefsSupplementary", Context.MODE_PRIVATE).edit();
                editor.putString("examId", item.examId);
                editor.putString("classId", item.classId);
                editor.putString("semesterNo", item.semesterNo);
                editor.putString("schemeNo", item.schemeNo);
                editor.putString("courseId", item.courseId);
                // apply writes to disk asynchronously, but the new values can be read from the
                // preferences at once.
                editor.apply();
            }
        } else {
            RegularExam item = this.regularItems.get(index);
            System.out.println("Regular listener is called");
            editor = this.requireActivity().getSharedPreferences("MyPrefsRegular", Context.MODE_PRIVATE).edit();
            editor.putString("examId", item.examId);
            editor.putString("classId", item.classId);
            editor.putString("semesterNo", item.semesterNo);
            editor.putString("schemeNo", item.schemeNo);
            editor.putString("courseId", item.courseId);
            editor.putString("batch", item.batch);
            editor.apply();
        }
    }

    /**
     * Nothing is cleared here, so the last stored selection remains.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    /**
     * Inflates the layout and sets the action bar title; all view wiring waits for onViewCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_list, container, false);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Marks card");
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
