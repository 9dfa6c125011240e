/*
 * User 13900000004 logs in for the first time and is sent to profile completion. The test checks
 * that Next refuses without an avatar, picks a gallery photo, writes a 30×30 JPEG where the crop
 * intent says to save its output, returns the results, and waits for the upload toast. Nickname,
 * sex, birthday and district are filled, the saved login data is checked, the student role is
 * chosen, and the result codes are handed back down the chain by hand until LoginActivity starts
 * ClassroomActivity.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.LoginData;

import static me.evtatia.iguitarenterprise.ui.activity.LoginTest.signIn;
import static me.evtatia.iguitarenterprise.ui.activity.LoginTest.telForm;
import static me.evtatia.iguitarenterprise.ui.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompleteInformationTest extends AppTest {

    @Test
    public void firstLoginCompletesTheProfileThenOpensTheMainScreen() throws Exception {
        LoginActivity login = signIn(telForm(), "13900000004", "play1234");
        Intent toInfo = nextStarted(login);
        CompleteInformationActivity info = open(toInfo);
        info.findViewById(R.id.lyExtar).performClick();
        assertTrue(ShadowToast.showedToast(info.getString(R.string.message_check_avatar)));

        info.findViewById(R.id.btnTakePhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // Returns a content URI as if the gallery had picked an image, which makes the screen
        // start the crop step.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // No crop app runs, so the test writes the cropped image itself at the crop intent's
        // output path.
        File photo = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output directory may not exist yet, and without it the FileOutputStream cannot be
        // created.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cropped image is read from the output path, so the result carries no data.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.showedToast(info.getString(R.string.message_picture_uploaded)));

        type(info, R.id.editNickname, "Leo Lee");
        info.findViewById(R.id.rbGirl).performClick();
        info.findViewById(R.id.lyExtar).performClick();
        View done = info.findViewById(R.id.lyExtarOther);   // the second step's Done, at the right where Next was
        // Waits until Done is shown and its right edge lines up with its parent's width before
        // using the second step.
        waitFor(() -> done.isShown() && done.getRight() == ((View) done.getParent()).getWidth());
        info.findViewById(R.id.editBirthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        info.findViewById(R.id.editDistrict).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        info.findViewById(R.id.lyExtarOther).performClick();

        Intent toRole = nextStarted(info);
        LoginData me = UserHelper.getLoginData();
        assertTrue(me.getAvatar().startsWith("http://files.app.example/u/1004/"));
        assertEquals("Leo Lee", me.getNickname());
        // Choosing the girl button stores sex 0.
        assertEquals(0, me.getSex());
        assertTrue(me.getBirth() > 0 && !me.getAddress().trim().isEmpty());

        SelectRoleActivity role = open(toRole);
        role.findViewById(R.id.llStudent).performClick();
        // Robolectric does not pass activity results between activities, so the role screen's
        // result goes to the info screen, and the info screen's result goes to login, by hand.
        shadowOf(info).receiveResult(toRole, shadowOf(role).getResultCode(), null);
        shadowOf(login).receiveResult(toInfo, shadowOf(info).getResultCode(), null);
        assertEquals(ClassroomActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
