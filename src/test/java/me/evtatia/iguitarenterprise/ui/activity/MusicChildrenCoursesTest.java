/*
 * A Robolectric test that logs a student in and walks from the main screen's mine tab through
 * settings to the children's course grid. It checks the grid's two-step browsing, the courseware a
 * lesson row starts, and the instrument switch that changes the guitar type the tuner receives.
 * Each step opens the activity the previous one started, through nextStarted and open, so the
 * order of clicks matters.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.Courseware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The children's music courses (MusicChilrenCourseActivity), opened from the settings' class page of the main screen. */
public class MusicChildrenCoursesTest extends AppTest {

    /**
     * Runs before each test, so the log-in below starts with no remembered user from an earlier
     * test.
     */
    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
    }

    @Test
    public void childrenCoursesBrowseSwitchInstrumentAndTune() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        ((View) main.findViewById(R.id.tv_Mine).getParent()).findViewById(R.id.rbMine).performClick();
        main.findViewById(R.id.btnSetting).performClick();
        SettingActivity settings = open(nextStarted(main));
        settings.findViewById(R.id.btnActivation).performClick();
        // The children's course button is only looked up once it exists after the activation
        // click, hence the wait before clicking it.
        waitFor(() -> settings.findViewById(R.id.btnOpenMusicChildren) != null);
        settings.findViewById(R.id.btnOpenMusicChildren).performClick();
        MusicChilrenCourseActivity courses = open(nextStarted(settings));

        RecyclerView grid = courses.findViewById(R.id.rvCourse);
        // The grid shows a single row until that row is clicked, then three children, with the
        // first lesson at index 1.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Lesson 1: First sounds", ((TextView) grid.getChildAt(1).findViewById(R.id.actionTitle)).getText().toString());
        grid.getChildAt(1).performClick();
        // A lesson row starts a screen whose intent carries the Courseware, serialized under the
        // courseware extra.
        assertEquals("cw-guitar-1", ((Courseware) nextStarted(courses).getSerializableExtra("courseware")).getId());

        View instrument = courses.findViewById(R.id.btnInstrumentSelector);
        instrument.performClick();
        // The instrument menu is a PopupWindow, so it is read back from the application's
        // Robolectric shadow rather than from the activity's view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnGuitarUklele).performClick();
        waitFor(instrument::isEnabled);   // the ukulele courses have come
        courses.findViewById(R.id.btnTuner).performClick();
        Intent tuner = nextStarted(courses);
        assertEquals(TunerActivity.class.getName(), tuner.getComponent().getClassName());
        // After the ukulele pick the tuner intent carries guitar_type 2; the default 0 given to
        // getIntExtra makes a missing extra fail this check.
        assertEquals(2, tuner.getIntExtra("guitar_type", 0));
    }
}
