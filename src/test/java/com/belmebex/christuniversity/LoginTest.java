/*
 * Drives the Login screen through Robolectric, from drawer row 7 to the student's News. The start
 * method runs before each test: it starts the app, keeps the "MyPrefs" preferences and opens row
 * 7. Each test then submits register number and password pairs through AppHarness.submitLogin. It
 * checks the result in four places: the keys in those preferences, the fragment in
 * frame_container, the first drawer row, and the latest toast or alert dialog. A successful login
 * shows NewsFragment together with stored session keys. A refused one leaves LoginFragment shown
 * and the keys absent or "false".
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.fragment.app.Fragment;
import app.absence.LoginFragment;
import app.absence.NewsFragment;
import java.net.ServerSocket;
import models.DrawerItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the Login screen, from the drawer row of a guest to News for the student. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        main = AppHarness.startApp();
        prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Row 7 is the guest's Login row; rightPair... asserts LoginFragment is shown right after
        // this.
        main.selectItem(7);
        // Lets the fragment transaction finish before any test reads shown().
        AppHarness.settle(200);
    }

    private Fragment shown() {
        // Null when the container is empty, so the instanceof checks then fail instead of
        // throwing.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String title(AlertDialog dialog) {
        // Null-safe so waitUntil can poll before any dialog exists; String.valueOf turns the
        // CharSequence title into a comparable String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void rightPairStoresSessionAndShowsStudentNews() throws Exception {
        assertTrue(shown() instanceof LoginFragment);
        AppHarness.submitLogin(main, "2140101", "campus123");
        // Waits for the "percent" key as well as the screen, since the student News follows a
        // stored attendance value; checking only the fragment could read the prefs too early.
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment && prefs.contains("percent")));
        assertEquals("true", prefs.getString("authenticated", ""));
        assertEquals("1101", prefs.getString("userStudentId", ""));
        assertEquals("Asha Rao (2140101)", prefs.getString("userName", ""));
        assertFalse(prefs.getString("response", "").isEmpty());
        assertFalse(prefs.getString("jwtToken", "").isEmpty());
        // The first drawer row greets the student by the stored userName, and row 7 now carries
        // the label at menuTitles[8].
        assertEquals("Hi, Asha Rao (2140101)", ((DrawerItem) main.menuItems.get(0)).name);
        assertEquals(main.menuTitles[8], ((DrawerItem) main.menuItems.get(7)).name);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        AppHarness.submitLogin(main, "", "campus123");
        assertEquals("Please enter the Register No", ShadowToast.getTextOfLatestToast());
        AppHarness.submitLogin(main, "2140101", "");
        assertEquals("Please enter the Password", ShadowToast.getTextOfLatestToast());
        // Neither empty-field case reaches the portal, so no authenticated key exists yet.
        assertFalse(prefs.contains("authenticated"));

        AppHarness.submitLogin(main, "2140101", "campus124");
        // A wrong password does write authenticated, as "false", so the key's presence is the sign
        // that the reply arrived; the settle then lets the toast appear.
        assertTrue(AppHarness.waitUntil(() -> prefs.contains("authenticated")));
        AppHarness.settle(100);
        assertEquals("false", prefs.getString("authenticated", ""));
        assertEquals("Register No. or Password is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("userStudentId"));
        assertTrue(shown() instanceof LoginFragment);
        assertEquals("Hi, Guest", ((DrawerItem) main.menuItems.get(0)).name);
    }

    @Test
    public void noNetworkOrPortalDownShowsDialogUntilPortalAnswers() throws Exception {
        // goOffline returns the network infos it replaced, kept so the loop below can restore
        // them.
        NetworkInfo[] networks = AppHarness.goOffline();
        ConnectivityManager connectivity = (ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        AppHarness.submitLogin(main, "2140101", "campus123");
        AppHarness.settle(100);
        assertEquals("No Internet Connection", title(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Restores each saved NetworkInfo under its own type so the next submit gets past the
        // network check.
        for (NetworkInfo info : networks) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), info);
        }

        String url = System.getProperty("portal.url");
        // Port 0 picks a free port; the socket closes when the try ends, so nothing listens there
        // and the connection is refused, which yields the Server Offline dialog.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("portal.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            AppHarness.submitLogin(main, "2140101", "campus123");
            assertTrue(AppHarness.waitUntil(() -> "Server Offline".equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
        } finally {
            // Restored in finally so a failed wait does not leave later submits aimed at the
            // closed port.
            System.setProperty("portal.url", url);
        }
        // Unlike the wrong password, neither the offline nor the refused-connection case writes
        // authenticated.
        assertFalse(prefs.contains("authenticated"));
        assertTrue(shown() instanceof LoginFragment);

        // Once the portal answers again, the same screen logs in.
        AppHarness.submitLogin(main, "2140101", "campus123");
        assertTrue(AppHarness.waitUntil(() -> shown() instanceof NewsFragment));
        assertEquals("true", prefs.getString("authenticated", ""));
    }
}
