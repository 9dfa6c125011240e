/*
 * Covers the course grid's folders. At the top there is one row, Level 1. Opening it shows a back
 * row, Lesson 1 and a locked Lesson 2. A student's tap on the locked lesson starts nothing, while
 * a teacher opens it. level1 opens the folder and returns the grid once its three rows exist, and
 * back press returns to the top row.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.Courseware;
import me.evtatia.iguitarenterprise.ui.activity.ClassTopicActivity;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Course albums of the main screen's course tab (CourseFragment) and their folders. */
public class CourseAlbumsTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        // Clears the remembered user so the log-in starts fresh.
        forgetLastUser();
    }

    /** The course grid with Level 1 opened: the back row, Lesson 1, Lesson 2 (locked). */
    private static RecyclerView level1(ClassroomActivity main) throws InterruptedException {
        RecyclerView grid = main.findViewById(R.id.rvCourse);
        // The top level holds the single Level 1 row.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Level 1", title(grid, 0));
        grid.getChildAt(0).performClick();
        // Three rows: back, Lesson 1 and Lesson 2.
        waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    private static String title(RecyclerView grid, int row) {
        return ((TextView) grid.getChildAt(row).findViewById(R.id.actionTitle)).getText().toString();
    }

    @Test
    public void studentBrowsesFoldersAndOpensAnOpenAlbumOnly() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        RecyclerView grid = level1(main);
        assertEquals("Lesson 2: Strumming", title(grid, 2));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.lockedIcon).getVisibility());
        grid.getChildAt(2).performClick();
        // Runs any start posted by the click before checking that none happened.
        shadowOf(main.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        grid.getChildAt(1).performClick();
        Intent intent = nextStarted(main);
        assertEquals(ClassTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cw-guitar-1", ((Courseware) intent.getSerializableExtra("courseware")).getId());

        // In a folder, back returns the grid to the top level instead of leaving the screen.
        main.onBackPressed();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Level 1", title(grid, 0));
    }

    @Test
    public void teacherOpensALockedAlbum() throws Exception {
        ClassroomActivity main = logIn("13900000001", "teach123");
        RecyclerView grid = level1(main);
        grid.getChildAt(2).performClick();
        // The teacher's tap on the locked lesson opens the second courseware.
        assertEquals("cw-guitar-2", ((Courseware) nextStarted(main).getSerializableExtra("courseware")).getId());
    }
}
