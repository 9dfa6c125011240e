package me.evtatia.iguitarenterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.obvazo.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.util.PreferencesHelper;
import me.evtatia.iguitarenterprise.ui.activity.LoginActivity;
import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the server stand-in runs and the app reaches it through the HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server for each test, started in startServer and stopped in stopServer.
     */
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // as on a fresh start of the app, no chat listener of an earlier test's screens is left to hear the server's commands
        Field listeners = EMChatManager.class.getDeclaredField("listeners");
        // The field is private, so it can only be read once it is made accessible.
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
        // Started before the proxy points at it, so the first request the app makes already finds
        // it listening.
        server = new AppServer().start().proxyOn();
    }

    @After
    public void stopServer() {
        // The proxy setting is static. It is switched off first, so nothing sent later in this JVM
        // goes to the stopped server.
        AppServer.proxyOff();
        server.stop();
    }

    /** Runs the main looper and lets the network answer until the condition holds (at most about 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checked before the loop, so a condition that already holds costs no time.
        boolean done = condition.getAsBoolean();
        // 400 rounds of 50 ms of looper time give the 20 s. The real sleeps add about 8 s of wall
        // time.
        for (int i = 0; i < 400 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only moves the looper's clock. The real sleep gives the network threads and
            // the server time to answer.
            Thread.sleep(20);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    /** The activity that the given one starts next, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast is unchecked, so a T that does not match the intent fails later at the caller
        // with a ClassCastException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens Level 1 / Lesson 1 from the main screen's course grid and clicks the topic of this title: what that starts. */
    public static Intent openTopic(ClassroomActivity main, String title) throws Exception {
        RecyclerView grid = main.findViewById(R.id.rvCourse);
        // Child 0 is Level 1. Clicking it adds its lessons, so the grid only gets a second child
        // once it has expanded.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.actionBtn).performClick();
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.actionBtn).performClick();
        Activity topic = open(nextStarted(main));
        View[] item = new View[1];
        waitFor(() -> (item[0] = withText(topic.getWindow().getDecorView(), title)) != null);
        ((View) item[0].getParent()).performClick();
        return nextStarted(topic);
    }

    /** The first TextView under v showing this text, or null. */
    public static View withText(View v, String text) {
        // contentEquals compares character content, so a styled CharSequence matches as well.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Depth first with children in order, so the first match in that order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Forgets the user that an earlier test in this JVM left in the app's static fields, as a fresh start of the app would. */
    public static void forgetLastUser() throws ReflectiveOperationException {
        Field cached = PreferencesHelper.class.getDeclaredField("instance");
        cached.setAccessible(true);
        // Cleared before initPreferences, so no instance made for an earlier test's Application is
        // kept.
        cached.set(null, null);
        PreferencesUtils.initPreferences(RuntimeEnvironment.getApplication());
        UserHelper.logoutClear();
    }

    /** Logs in with phone and password through LoginActivity and returns the main screen it opens. */
    public static ClassroomActivity logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginByTel).performClick();
        // The phone form only appears after the button click, so the fields are filled once it is
        // visible.
        waitFor(() -> login.findViewById(R.id.lyTelLogin).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.editTel)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStarted(login);
        // A successful login must go straight to the main screen.
        assertEquals(ClassroomActivity.class.getName(), next.getComponent().getClassName());
        ClassroomActivity main = open(next);
        assertNotNull(main.findViewById(R.id.rbCourse));
        return main;
    }
}
