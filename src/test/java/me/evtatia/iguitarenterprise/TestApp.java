package me.evtatia.iguitarenterprise;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's Application for the tests (robolectric.properties): Robolectric makes a new Application for each test in
 * one JVM, so Picasso's singleton and the Otto bus (with the last test's activities on it), which the app makes once per
 * process, are dropped first.
 */
public class TestApp extends EvtaTiaEnterpriseApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // Both are static. They are set to null before super.onCreate, so the app's onCreate
            // finds them empty and builds them for this Application.
            singleton.set(null, null);
            Field bus = EvtaTiaEnterpriseApplication.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field stops the test run here, instead of leaving the last
            // test's state in place.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
