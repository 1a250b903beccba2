/*
 * Drives MainActivity through the account screens under Robolectric against the backend at HOST.
 * Each test registers or logs in a user, clicks the real buttons on the login, registration,
 * forgot-password and features fragments, and reads the outcome from the message dialog, the
 * fragment in the container, Appprefence or a direct backend query. The waiting comes from
 * AppTest: waitForScreen after each navigation and waitForMessage after each click that answers
 * with a dialog. waitForMessage also closes that dialog, so the next click starts with none
 * showing. Emails come from unique(), so accounts that earlier runs left on the backend never
 * collide with these.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.pelviria.fragment.Fragment_ForgotPassword;
import com.pelviria.fragment.Fragment_Login;
import com.pelviria.fragment.Fragment_Registration;
import com.pelviria.fragment.Fragment_features;
import com.pelviria.helper.Appprefence;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Log in, Facebook, register, terms, forgot password, log out. */
public class AccountTest extends AppTest {

    @Test
    public void logInStoresProfileAndShowsFeatures() throws Exception {
        String email = unique("ann") + "@mail.example";
        // The imei given here differs from this test's device id, so the login below comes from a
        // device other than the one the account was registered with, and the profile must still
        // arrive.
        registerUser("Ann", email, "pw1", "10001", "old" + deviceId);
        // logIn returns only once Fragment_features is showing, so the preferences read below are
        // those stored by the finished login.
        MainActivity activity = logIn(email, "pw1");
        Appprefence prefs = new Appprefence(activity);
        // Email, name and zip in Appprefence must equal the values registerUser sent, which shows
        // the login answer was saved.
        assertEquals(email, prefs.getEmail());
        assertEquals("Ann", prefs.getname());
        assertEquals("10001", prefs.getzip_code());
    }

    @Test
    public void logInMistakesShowTheirMessage() throws Exception {
        String email = unique("bob") + "@mail.example";
        registerUser("Bob", email, "right", "10001", deviceId);
        MainActivity activity = launchMain();
        // The order of the three attempts follows the order of the checks: an empty email is
        // rejected before the format check, and the format check comes before any backend call.
        View login = waitForScreen(activity, Fragment_Login.class).getView();
        login.findViewById(R.id.btnLogin1).performClick();
        assertEquals("Please fill your email address", waitForMessage());
        type(login, R.id.edtEmail, "not-an-address");
        login.findViewById(R.id.btnLogin1).performClick();
        assertEquals("Please fill valid email address", waitForMessage());
        type(login, R.id.edtEmail, email);
        // A well-formed address with the wrong password gets as far as the backend, whose answer
        // text contains "Wrong".
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.btnLogin1).performClick();
        assertTrue(waitForMessage().contains("Wrong"));
        // A failed login must keep the login screen and leave the stored email empty.
        assertTrue(shown(activity) instanceof Fragment_Login);
        assertEquals("", new Appprefence(activity).getEmail());
    }

    @Test
    public void facebookSignInRegistersAndShowsFeatures() throws Exception {
        String email = unique("fb") + "@mail.example";
        File me = File.createTempFile("fbme", ".json");
        Files.writeString(me.toPath(), "{\"id\":\"77\",\"name\":\"Fay\",\"email\":\"" + email + "\",\"birthday\":\"01/02/1990\"}");
        // Points the facebook.me property at the file written above; the asserts then expect the
        // name and email from that JSON in Appprefence.
        System.setProperty("facebook.me", me.getPath());
        try {
            MainActivity activity = launchMain();
            waitForScreen(activity, Fragment_Login.class).getView().findViewById(R.id.btnLoginFacebook).performClick();
            waitForScreen(activity, Fragment_features.class);
            Appprefence prefs = new Appprefence(activity);
            assertTrue(prefs.getfacebook());
            assertEquals("Fay", prefs.getname());
            assertEquals(email, prefs.getEmail());
            // the backend now knows the account: signing in through Facebook again answers the same user
            assertTrue(get(HOST + "user_api.php?cmd=register&user-email=" + email + "&is_register_via_fb=1&imei=" + deviceId)
                    .contains("\"id\":\"" + prefs.getuserid() + "\""));
        } finally {
            // Cleared in finally so that later tests in the same JVM do not pick up this file on
            // their own Facebook path.
            System.clearProperty("facebook.me");
        }
    }

    /**
     * Opens the registration form from the login screen's sign-up link and returns its view once
     * it is attached.
     */
    private static View openRegistration(MainActivity activity) throws Exception {
        waitForScreen(activity, Fragment_Login.class).getView().findViewById(R.id.txtSignUp).performClick();
        return waitForScreen(activity, Fragment_Registration.class).getView();
    }

    @Test
    public void registerValidatesThenCreatesAccountAndReturnsToLogin() throws Exception {
        MainActivity activity = launchMain();
        View form = openRegistration(activity);
        String email = unique("cy") + "@mail.example";
        type(form, R.id.edtusername, "Cy");
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtpassword, "secret");
        form.findViewById(R.id.btnRegister).performClick();
        // Name, email and password are filled, so zip is the first field the validation finds
        // missing.
        assertEquals("Please fill your zipcode", waitForMessage());
        type(form, R.id.zipcode, "20002");
        ((Spinner) form.findViewById(R.id.classification)).setSelection(1);
        form.findViewById(R.id.btnRegister).performClick();
        // With zip and a classification set, only the terms checkbox is still unchecked.
        assertEquals("Please Accept Terms & Condition of PelviRia", waitForMessage());
        ((CheckBox) form.findViewById(R.id.chkTermsOfService)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        assertTrue(waitForMessage().contains("created"));
        waitForScreen(activity, Fragment_Login.class);
        // The backend must have stored name and zip, with age, relationship status, city and state
        // empty because the form never sends them.
        assertTrue(get(HOST + "user_api.php?cmd=login&user-email=" + email + "&password=secret&imei=x").contains("\"name\":\"Cy\",\"zip_code\":\"20002\",\"age\":\"\",\"relationship_status\":\"\",\"city\":\"\",\"state\":\"\""));
        // the chat account of this device was created too
        waitFor("chat account", () -> new Appprefence(activity).getAccountCreateion());

        // A fresh form with the same email: the backend answers "already" and the form stays on
        // screen.
        form = openRegistration(activity);
        type(form, R.id.edtusername, "Cy");
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtpassword, "secret");
        type(form, R.id.zipcode, "20002");
        ((Spinner) form.findViewById(R.id.classification)).setSelection(1);
        ((CheckBox) form.findViewById(R.id.chkTermsOfService)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        assertTrue(waitForMessage().contains("already"));
        assertTrue(shown(activity) instanceof Fragment_Registration);

        // leaving the form before the answer: the message still shows, and closing it is safe
        type(form, R.id.edtEmail, unique("cy") + "@mail.example");
        form.findViewById(R.id.btnRegister).performClick();
        // Going back before the answer is handled; the pending answer must still show its message,
        // and the asserts then expect the login screen.
        activity.onBack();
        assertTrue(waitForMessage().contains("created"));
        assertTrue(shown(activity) instanceof Fragment_Login);
    }

    @Test
    public void termsLinkShowsTerms() throws Exception {
        MainActivity activity = launchMain();
        View form = openRegistration(activity);
        form.findViewById(R.id.txtTermsOfService).performClick();
        // Robolectric records started activities instead of running them, so the test builds
        // TermsOfServiceActivity itself from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), started.getComponent().getClassName());
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, started).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        terms.getWindow().getDecorView().findViewsWithText(shown, terms.getString(R.string.terms_of_service), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must carry the terms text, so it is shown once.
        assertEquals(1, shown.size());
    }

    @Test
    public void forgotPasswordAnswersAndReturnsToLogin() throws Exception {
        String email = unique("dee") + "@mail.example";
        registerUser("Dee", email, "pw", "10001", deviceId);
        MainActivity activity = launchMain();
        // The unknown address goes first; both calls must end back on the login screen, as
        // forgotPassword waits for it.
        String unknown = forgotPassword(activity, "nobody@mail.example");
        String sent = forgotPassword(activity, email);
        assertTrue(sent, sent.contains("sent") && !unknown.contains("sent"));
        // A successful request must leave at least one mail file in the backend's local outbox
        // directory.
        assertTrue(new File("stubs/run/backend/outbox").list().length > 0);
    }

    /**
     * Opens the form from the login screen, submits the address, and returns the dialog text after
     * the screen is back at login.
     */
    private static String forgotPassword(MainActivity activity, String email) throws Exception {
        waitForScreen(activity, Fragment_Login.class).getView().findViewById(R.id.forgotPassword).performClick();
        View form = waitForScreen(activity, Fragment_ForgotPassword.class).getView();
        type(form, R.id.edtEmail, email);
        form.findViewById(R.id.btnSubmit).performClick();
        String message = waitForMessage();
        waitForScreen(activity, Fragment_Login.class);
        return message;
    }

    @Test
    public void logOutClearsUserAndShowsLogin() throws Exception {
        String email = unique("eve") + "@mail.example";
        registerUser("Eve", email, "pw", "10001", deviceId);
        MainActivity activity = logIn(email, "pw");
        // each feature tile keeps its own colour
        GridView grid = waitForScreen(activity, Fragment_features.class).getView().findViewById(R.id.gridView);
        View first = grid.getAdapter().getView(0, null, grid);
        // The second tile is built after the first. If tiles shared one background drawable, this
        // call would recolour tile 0 and the colour check on tile 0 below would fail.
        grid.getAdapter().getView(1, null, grid);
        assertEquals(0xFFD81B60, ((GradientDrawable) first.findViewById(R.id.lay_message).getBackground()).getColor().getDefaultColor());
        activity.findViewById(R.id.ic_logout).performClick();
        waitForScreen(activity, Fragment_Login.class);
        // Logging out must clear both the stored email and the Facebook flag.
        assertEquals("", new Appprefence(activity).getEmail());
        assertFalse(new Appprefence(activity).getfacebook());
    }
}
