package me.evtatia.iguitarenterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.LoginActivity;
import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the server stand-in runs and the app reaches it through the HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start().proxyOn();
    }

    @After
    public void stopServer() {
        AppServer.proxyOff();
        server.stop();
    }

    /** Runs the main looper and lets the network answer until the condition holds (at most about 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    /** The activity that the given one starts next, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in with phone and password through LoginActivity and returns the main screen it opens. */
    public static ClassroomActivity logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginByTel).performClick();
        waitFor(() -> login.findViewById(R.id.lyTelLogin).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.editTel)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStarted(login);
        assertEquals(ClassroomActivity.class.getName(), next.getComponent().getClassName());
        ClassroomActivity main = open(next);
        assertNotNull(main.findViewById(R.id.rbCourse));
        return main;
    }
}
