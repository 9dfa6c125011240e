/*
 * Shows a dialog with cancel, take-photo and pick-image buttons, and starts the two image actions
 * through the owning activity. onCreate inflates the layout, fills the Views holder and attaches
 * one listener per button. Results come back to that activity's onActivityResult tagged with
 * REQUEST_CODE_TAKE_PHOTO or REQUEST_CODE_GET_IMAGE, so that activity has to handle both codes.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageSelectorUtils;
import me.evtatia.iguitarenterprise.util.LogUtil;

import org.obvazo.utils.GetViewUtils;
import me.evtatia.iguitarenterprise.ui.activity.func.ActivityRequestCode;

public class ImageSelectorDialog extends BaseDialog {

    private Views views;

    public ImageSelectorDialog(Activity activity) {
        super(activity);
    }

    public ImageSelectorDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public ImageSelectorDialog(Activity activity, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_image_selector);

        // views has to be filled before the listeners below are attached, because each listener is
        // set on one of its fields.
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class,
                R.id.class);
        views.btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(ImageSelectorDialog.this);
            }
        });

        views.btnTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the pick path, this one dismisses the dialog before the camera activity
                // is started.
                DialogUtil.DismissingDialog(ImageSelectorDialog.this);
                // request code for the camera result
                activity.startActivityForResult(ImageSelectorUtils.getInstance().getTakePhotoIntent(), ActivityRequestCode.REQUEST_CODE_TAKE_PHOTO);
            }
        });

        views.btnPick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickPic();
            }
        });

    }

    /**
     * Launches an ACTION_PICK chooser for any image type; it is public, so it can be called
     * without the button, and it leaves the dialog showing.
     */
    public void pickPic() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // request code for the gallery result
            activity.startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_GET_IMAGE);
        } catch (Exception e) {
            // Every exception from the launch is swallowed here; only ActivityNotFoundException,
            // raised when no app can handle the intent, gets logged.
            if (e instanceof ActivityNotFoundException) {
                LogUtil.dv("No Activity found to handle Intent { act=android.intent.action.PICK typ=video/* }");
            }
        }
    }

    /**
     * Holder for the three buttons of dialog_image_selector, filled once in onCreate.
     */
    public class Views {
        View btnCancle;
        View btnTakePhoto;
        View btnPick;
    }

}
