package me.evtatia.iguitarenterprise;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the server stand-in, points the app at it, then does what
 * Android does: the Application from the manifest, its MAIN/LAUNCHER activity, and each activity started next.
 * Prints each screen's class and saves a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvtaTiaEnterpriseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer().start().proxyOn();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This is null when the manifest has no launcher activity; the loop then never runs.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File dir = new File("target/screens");
            dir.mkdirs();
            // At most 10 screens, so screens that keep starting one another still come to an end.
            for (int n = 1; intent != null && n <= 10; n++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Waiting 1.5 s first lets a screen that moves on quickly, or loads its data, do
                // so before its picture is taken.
                intent = run(activity, 1500);
                System.out.println("screen " + n + ": " + cls.getName());
                save(activity, new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName())));
                // A screen that starts nothing within 1.5 s gets 6 s more. If it still starts
                // nothing, the null intent ends the loop.
                if (intent == null) intent = run(activity, 6000);
            }
        } finally {
            AppServer.proxyOff();
            server.stop();
        }
    }

    /** Lets the main looper's clock and the network run for about ms; returns the activity started meanwhile, if any. */
    private static Intent run(Activity activity, long ms) throws InterruptedException {
        // Steps of 100 ms, so ms is rounded up to a whole step. The 30 ms real sleep lets the
        // network answer between steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(30);
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // A decor view that has not been laid out is 0 wide. createBitmap rejects 0 sizes, so each
        // side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
