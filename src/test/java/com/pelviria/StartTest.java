/*
 * Starts the app from SplashActivity as a launcher would and checks that it starts ChatService,
 * installs ExceptionHandler and forwards to MainActivity. start() also draws the first screen into
 * target/first-screen.png, using native graphics so the picture has real pixels. The other tests
 * cover chat login with an existing account, closing the connection after a failed chat login, and
 * which screen MainActivity opens for each set of stored preferences.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelviria.fragment.Fragment_Login;
import com.pelviria.fragment.Fragment_features;
import com.pelviria.fragment.Fragment_nearby;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.ExceptionHandler;
import com.pelviria.service.ChatService;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Start and the route on start; start() is also the README's way to run the app: it saves a picture of the first screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** Launches SplashActivity as a device's launcher does and follows it to MainActivity. */
    private MainActivity startApp() throws Exception {
        // setup() runs the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The next service started must be ChatService, which shows the splash starts chat on
        // launch.
        assertEquals(ChatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // Each poll moves the main looper on by 100 ms so that the splash's delayed work can run;
        // the lambda yields null until an activity has been started.
        Intent main = waitFor("MainActivity", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).getNextStartedActivity();
        });
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Robolectric does not launch the started activity by itself, so MainActivity is built
        // from the forwarded intent.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        waitForScreen(activity, Fragment_Login.class);
        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by now; Bitmap.createBitmap throws if the width or
        // height is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Makes sure the output directory exists before writing the file.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startWithChatAccountLogsInToChat() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Creates the device's chat account and waits for the flag that records it.
        app.createNewAccount();
        waitFor("chat account", () -> new Appprefence(app).getAccountCreateion());
        // Keeps the connection used to create the account, so the check below can require a
        // different, authenticated one.
        Object accountConnection = app.getXMPPConnection();
        startApp();
        assertTrue(app.getXMPPConnection() != accountConnection && app.getXMPPConnection().isAuthenticated());
        // The chat login name before "@" must be the device id.
        assertEquals(deviceId, app.getXMPPConnection().getUser().split("@")[0]);
    }

    @Test
    public void failedChatLoginClosesItsConnection() throws Exception {
        // the device's chat account is marked created, but the chat server has none for it
        new Appprefence(RuntimeEnvironment.getApplication()).setAccountCreation(true);
        AtomicBoolean closed = new AtomicBoolean();
        // Attaches a listener to every new chat connection and flips closed when any of them
        // closes.
        ConnectionCreationListener listener = connection -> connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosed() {
                closed.set(true);
            }
        });
        // Registered globally, so finally must remove it or it would outlive this test.
        XMPPConnectionRegistry.addConnectionCreationListener(listener);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor("failed login to close its connection", closed::get);
        } finally {
            XMPPConnectionRegistry.removeConnectionCreationListener(listener);
        }
    }

    @Test
    public void routeOnStart() throws Exception {
        Appprefence prefs = new Appprefence(RuntimeEnvironment.getApplication());
        // With no stored user, the app starts on login.
        assertTrue(shown(launchMain()) instanceof Fragment_Login);

        // Stored user details, including an email and password, send the start to the features
        // hub.
        prefs.setUserdetails("Ann", "1", "30", "", "", "", "", "", "", "", "", "", "", "5", "ann@mail.example", "pw",
                "", "", "", "", "", "", "", "", "", "", "");
        assertTrue(waitForScreen(launchMain(), Fragment_features.class) != null);

        prefs.setfacebook(true);
        // With the facebook flag set, the "start"="msg" extra opens nearby, and back goes to the
        // hub.
        Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("start", "msg");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromNotice).setup().get();
        waitForScreen(activity, Fragment_nearby.class);
        activity.onBack();
        waitForScreen(activity, Fragment_features.class);

        // Once the account-verify flag is set, MainActivity starts AlertDialogActivity and
        // finishes itself.
        prefs.setAccountVerify(true);
        activity = launchMain();
        assertEquals(AlertDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
