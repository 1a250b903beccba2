/*
 * Base of the Robolectric tests. Each test gets a fresh random device id through
 * Settings.Secure.ANDROID_ID, along with helpers that call the backend over plain HTTP and helpers
 * that launch MainActivity, fill fields and wait. Waiting works by polling: waitFor drains the
 * main looper and re-checks a condition until it holds or 30 seconds pass. waitForScreen and
 * waitForMessage build on it to wait for a fragment in R.id.container or for an alert dialog. A
 * test must call one of these after each click, because answers that are posted to the main looper
 * stay queued until it is idled.
 */
package com.pelviria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviria.fragment.Fragment_features;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Shared steps of the tests: a device id, the backend on this machine, waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String HOST = "https://www.chatbackend.example/gtalk/";
    protected String deviceId;

    /**
     * Runs before every test, so the chat account and local rows tied to the device id differ
     * between tests.
     */
    @Before
    public void setDevice() {
        deviceId = unique("dev");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    protected static String unique(String prefix) {
        // A UUID has 32 hex digits once its dashes are removed; the first 10 are kept, so
        // unique("dev") gives "dev" plus 10 hex digits, 13 characters.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Runs the main looper until the condition holds (Volley and AsyncTask answer on it). */
    protected static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs every task queued on the paused main looper; without it no Volley or AsyncTask
            // result would ever be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value except Boolean.FALSE ends the wait. A Callable returning the
            // Integer 0, as BrowseTest.play does for the first row, therefore succeeds.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            // The sleep gives network and background threads time to post their results before the
            // next idle.
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached.
        fail("timed out waiting for " + what);
        return null;
    }

    protected static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Reads the whole body as UTF-8. An error status makes getInputStream throw, which fails
        // the calling test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Registers an account straight at the backend, as another user's phone would; returns the answer. */
    protected static String registerUser(String name, String email, String password, String zip, String imei) throws Exception {
        // Only the name is URL-encoded; the other values go into the query as given.
        return get(HOST + "user_api.php?cmd=register&user-name=" + URLEncoder.encode(name, "UTF-8") + "&user-email=" + email
                + "&password=" + password + "&zip-code=" + zip + "&age=30&city=Springfield&imei=" + imei + "&classification=Single");
    }

    protected static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static <F extends Fragment> F waitForScreen(MainActivity activity, Class<F> type) throws Exception {
        // Requires both the type and an attached view, so callers can call findViewById on the
        // result at once.
        return waitFor(type.getSimpleName(), () -> type.isInstance(shown(activity)) && shown(activity).getView() != null ? type.cast(shown(activity)) : null);
    }

    /** The text of the newest message dialog, once one is showing; the dialog is then closed, as OK does. */
    protected static String waitForMessage() throws Exception {
        Dialog dialog = waitFor("a message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the spinner
            // shown during a request would be returned as the message.
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
        });
        dialog.dismiss();
        // Idling after dismiss runs the dismiss handlers, such as a return to another screen,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in through the login screen and waits for the features hub. */
    protected static MainActivity logIn(String email, String password) throws Exception {
        MainActivity activity = launchMain();
        View login = waitForScreen(activity, com.pelviria.fragment.Fragment_Login.class).getView();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin1).performClick();
        waitForScreen(activity, Fragment_features.class);
        return activity;
    }
}
