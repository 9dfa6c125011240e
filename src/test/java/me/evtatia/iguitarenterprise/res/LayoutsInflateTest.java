/*
 * Reads every field of the generated R.layout class by reflection and inflates each layout into a
 * new FrameLayout through a ContextThemeWrapper carrying AppTheme, so that theme attributes used
 * by the layouts resolve. A layout that throws is reported as an AssertionError naming the
 * layout's field.
 */
package me.evtatia.iguitarenterprise.res;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.obvazo.utils.PreferencesUtils;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import me.evtatia.iguitarenterprise.R;

import static org.junit.Assert.assertNotNull;

/** Every layout of the app inflates with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        PreferencesUtils.initPreferences(RuntimeEnvironment.getApplication()); // as BaseActivity.onCreate does
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field f : R.layout.class.getFields()) {
            try {
                // A parent with attachToRoot true lets layouts with a merge root inflate, since
                // merge needs a root to attach to, and it gives the other layouts parent layout
                // params.
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(context), true));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }
}
