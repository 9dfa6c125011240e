/*
 * Drives two role applications for a logged-in student. The teacher path and the organisation path
 * each start on SelectRoleActivity, then pass an info screen filled from the server, then a form
 * whose lyExtar button sends it and raises a confirm dialog. choose builds a fresh role selector
 * for each path. sendAndConfirm waits for the dialog, confirms it and checks the form's RESULT_OK.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;

import static me.evtatia.iguitarenterprise.ui.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectRoleTest extends AppTest {

    @Test
    public void teacherAndOrganisationSendTheirApplications() throws Exception {
        // The returned main screen is not used; the log-in only sets up the session.
        logIn("13900000003", "play1234");
        RoleTeacherInfoActivity teacher = open(choose(R.id.llTeacher));
        // The teacher screen is ready once tvTeacherCount shows 1 from the server.
        waitFor(() -> "1".equals(((TextView) teacher.findViewById(R.id.tvTeacherCount)).getText().toString()));
        teacher.findViewById(R.id.btnNext).performClick();
        Intent toForm = nextStarted(teacher);
        SendTeacherInfoActivity form = open(toForm);
        type(form, R.id.editName, "Amy Wu");
        form.findViewById(R.id.lyExtar).performClick();
        // Sending with a name but no phone number shows this toast.
        assertTrue(ShadowToast.showedToast("请输入手机号"));
        type(form, R.id.editPhone, "13900000003");
        form.findViewById(R.id.lyExtar).performClick();
        // With the phone number filled in, the second send brings up the confirm dialog.
        sendAndConfirm(form);
        // The form's result code is handed to the teacher screen by hand, after which that screen
        // finishes.
        shadowOf(teacher).receiveResult(toForm, shadowOf(form).getResultCode(), null);
        assertTrue(teacher.isFinishing());

        RoleOrganizationInfoActivity org = open(choose(R.id.llOrganization));
        // The organisation screen is ready once tvOrg2 shows a name loaded from the server.
        waitFor(() -> "Harbour Strings".equals(((TextView) org.findViewById(R.id.tvOrg2)).getText().toString()));
        org.findViewById(R.id.btnNext).performClick();
        SendOrganizationInfoActivity orgForm = open(nextStarted(org));
        type(orgForm, R.id.editOrgName, "Amy's Guitar Corner");
        type(orgForm, R.id.editName, "Amy Wu");
        type(orgForm, R.id.editPhone, "13900000003");
        orgForm.findViewById(R.id.lyExtar).performClick();
        sendAndConfirm(orgForm);
    }

    /** Picks a role on SelectRoleActivity, which reports RESULT_OK and opens the role's screen. */
    private static Intent choose(int role) throws Exception {
        // Each call builds a new selector, so each path starts from an activity with no earlier
        // result.
        SelectRoleActivity select = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        select.findViewById(role).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        return nextStarted(select);
    }

    private static void sendAndConfirm(Activity form) throws Exception {
        // The latest dialog could be an older one that has already closed, so the wait also checks
        // isShowing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
