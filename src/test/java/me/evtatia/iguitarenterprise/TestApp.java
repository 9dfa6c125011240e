package me.evtatia.iguitarenterprise;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's Application for the tests (robolectric.properties): Robolectric makes a new Application for each test in
 * one JVM, so Picasso's singleton, which the app sets once per process, is dropped first.
 */
public class TestApp extends EvtaTiaEnterpriseApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
