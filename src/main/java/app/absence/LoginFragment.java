/*
 * Collects a register number and password, checks that both are non-empty, encrypts the password
 * with a key derived from the register number, and starts a login on a background thread when a
 * network is connected. onClick stores registerNo and encryptedPassword and resets loginError and
 * authenticated. A LoginTask on the single-thread executor then reads those fields, writes
 * responseBody, loginError, authenticated and prefs back, and posts its second stage through
 * handler to the main thread. The fragment's fields are the only channel between the click and the
 * task, so each attempt overwrites the inputs of the one before.
 */
package app.absence;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belmebex.christuniversity.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;


public class LoginFragment extends Fragment implements View.OnClickListener {
    public EditText registerNoInput;
    public EditText passwordInput;
    public String registerNo;
    public String encryptedPassword;
    /**
     * Set by LoginTask when the request fails or the reply is not 200; null means the response
     * body may be parsed.
     */
    public Exception loginError;
    public String responseBody = "";
    /**
     * Value of the reply's Authenticated key, or null when the key is absent or no reply has been
     * parsed yet.
     */
    public String authenticated;
    public SharedPreferences prefs;
    /**
     * Static, so every caller shares it; each encrypt call overwrites it with the key for its own
     * secret before initialising the cipher.
     */
    public static SecretKeySpec aesKey;

    /**
     * One worker thread, so login attempts run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Derives an AES-128 key from the first 16 of the 20 SHA-1 bytes of the secret, encrypts the
     * UTF-8 data in ECB mode with PKCS5 padding, and returns the result as unwrapped Base64. A
     * 5-byte input pads to one 16-byte block, which gives 24 Base64 characters ending in "=="; any
     * exception is printed and null is returned.
     */
    public static String encrypt(String data, String secret) {
        byte[] encryptedBytes;
        try {
            try {
                byte[] secretBytes = secret.getBytes(StandardCharsets.UTF_8);
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                byte[] digestedKey = Arrays.copyOf(sha.digest(secretBytes), 16);
                aesKey = new SecretKeySpec(digestedKey, "AES");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
            encryptedBytes = aesCipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println("Error while encrypting: " + e);
        }
        return null;
    }

    public static String md5(String message) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking turns the signed byte into 0..255 so that negative bytes format
                // correctly: -1 becomes 255 and prints as "ff". The 16 bytes give 32 hex
                // characters, of which the last 16 are returned.
                int i = (b & 0xFF);
                hex.append(String.format("%02x", i));
            }
            digest = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Only the second half of the hex digest is used
        return digest.substring(16);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(R.layout.fragment_login, container, false);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Login");
        String appName = getResources().getString(R.string.app_name);
        // For two app name values, the login logo is swapped for a drawable looked up by name at
        // run time.
        if (appName.equalsIgnoreCase("cim_lavasa")) {
            int logoId = getResources().getIdentifier("@drawable/lavasa_spash_logo", null, requireActivity().getPackageName());
            ((ImageView) loginView.findViewById(R.id.imageView1)).setImageDrawable(this.getResources().getDrawable(logoId));
        }
        if (appName.equalsIgnoreCase("cim_ghaziabad")) {
            int logoId = getResources().getIdentifier("@drawable/ghaziabad_splash_logo_new", null, requireActivity().getPackageName());
            ((ImageView) loginView.findViewById(R.id.imageView1)).setImageDrawable(this.getResources().getDrawable(logoId));
        }
        Button submitButton = loginView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        return loginView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onClick(View v) {
        try {
            registerNoInput = requireView().findViewById(R.id.regno);
            passwordInput = requireView().findViewById(R.id.password);
            String regNo = registerNoInput.getText().toString().trim();
            String pass = passwordInput.getText().toString().trim();
            View view;
            // The register number is checked first, so when both fields are empty only its message
            // is shown. The empty field is kept in view and made focusable at the end.
            if (regNo.equals("")) {
                Toast.makeText(requireActivity(), "Please enter the Register No", Toast.LENGTH_SHORT).show();
                registerNoInput = requireView().findViewById(R.id.regno);
                registerNoInput.setFocusableInTouchMode(true);
                view = registerNoInput;
            } else if (pass.equals("")) {
                Toast.makeText(requireActivity(), "Please enter the Password", Toast.LENGTH_SHORT).show();
                passwordInput = requireView().findViewById(R.id.password);
                passwordInput.setFocusableInTouchMode(true);
                view = passwordInput;
            } else {
                InputMethodManager inputManager =
                        (InputMethodManager)requireActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        requireActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Base64 padding characters are replaced, so a result ending "Ab==" is sent as
                // "Ab**". The key comes from md5 of the register number, so the ciphertext depends
                // on both values.
                encryptedPassword = encrypt(pass, md5(regNo)).replace("=", "*");
                registerNo = regNo;
                // Cleared so that LoginTask's second stage does not read an outcome left over from
                // an earlier attempt.
                loginError = null;
                authenticated = null;

                ConnectivityManager connectivityManager = (ConnectivityManager)
                        requireActivity().getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                    if (allNetworkInfo != null) {
                        // The first network found CONNECTED starts the task and returns. With no
                        // manager, no network list or none connected, the no-connection alert
                        // below is shown instead.
                        for (NetworkInfo networkInfo : allNetworkInfo) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                passwordInput.clearFocus();
                                ProgressDialog progressDialog = new ProgressDialog(requireActivity());
                                progressDialog.setMessage("Authenticating..");
                                progressDialog.show();
                                progressDialog.setCanceledOnTouchOutside(false);
                                // The user cannot dismiss this dialog; closing it is left to
                                // LoginTask's result stage.
                                progressDialog.setCancelable(false);
                                executor.execute(
                                        new LoginTask(
                                                this,
                                                progressDialog,
                                                0
                                        )
                                );
                                return;
                            }
                        }
                    }
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        requireActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Ok", new EmptyClickListener())
                        .show();
                return;
            }
            // Reached only by the two empty-field branches, since the network paths return
            // earlier.
            view.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
