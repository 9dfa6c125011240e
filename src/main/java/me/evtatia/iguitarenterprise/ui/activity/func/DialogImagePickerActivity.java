/*
 * A dialog-styled screen that lets the user take a photo or pick one from the gallery, and returns
 * the result to whoever started it. A gallery result is passed straight back. A camera result goes
 * on to a crop step. The crop result is returned with an "image_path0" extra when the crop step
 * did not already report it. ImageSelectorUtils is a shared instance that carries the photo Uri
 * and crop output path across these activity round trips. The "image_crop_flag" extra sets the
 * title and is passed to the crop intent.
 */
package me.evtatia.iguitarenterprise.ui.activity.func;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.util.ImageSelectorUtils;
import me.evtatia.iguitarenterprise.util.LogUtil;

public class DialogImagePickerActivity extends BaseActivity implements View.OnClickListener {
    private Button takePhotoBtn, pickPhotoBtn, cancleBtn;
    private View root;
    private View container;
    private ImageSelectorUtils imageSelectorUtils;
    private boolean singleChoice;
    private TextView tv_picker_title;
    private int mFlag = 0;

    /**
     * Builds the launch Intent. initData reads back the same two extra keys, so the keys must
     * match there.
     */
    public static Intent newInstance(Context context, boolean single, int flag) {
        return new Intent(context, DialogImagePickerActivity.class).putExtra("single_choice", single).putExtra("image_crop_flag", flag);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_image_selector);
        // initData must run before initView, because initView chooses the title from mFlag.
        initData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent replyIntent = null;
        switch (requestCode) {
            // A gallery result is forwarded unchanged, including a cancel code and null data.
            case ActivityRequestCode.REQUEST_CODE_GET_IMAGE:
                setResult(resultCode, data);
                finish();

                break;

            // The crop intent is built from the Uri that the shared ImageSelectorUtils stored when
            // the camera intent was made in onClick. On cancel this activity finishes without
            // setResult, so the caller gets the default canceled result.
            case ActivityRequestCode.REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    replyIntent = imageSelectorUtils.getCropPhotoIntent(imageSelectorUtils.getUriTakePhoto(), mFlag);
                    if (replyIntent != null) {
                        this.startActivityForResult(replyIntent, ActivityRequestCode.REQUEST_CODE_CROP_IMAGE);
                    } else if (replyIntent == null) {
                        Log.d("********************", "intent==null");
                    }
                } else {
                    finish();
                }
                break;
            // Null data is replaced with an empty Intent so the path extra can be attached. A
            // non-OK crop finishes without setting a result.
            case ActivityRequestCode.REQUEST_CODE_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        data = new Intent();
                    }
                    if (!data.getBooleanExtra("has_crop_ended", false)) {
                        data.putExtra("image_path0", imageSelectorUtils.getOutputPath());
                    }
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        imageSelectorUtils = ImageSelectorUtils.getInstance();
        singleChoice = getIntent().getBooleanExtra("single_choice", true);
        mFlag = getIntent().getIntExtra("image_crop_flag", 0);
    }

    private void initView() {
        takePhotoBtn = findViewById(R.id.take_photo_btn);
        pickPhotoBtn = findViewById(R.id.pick_image_btn);
        cancleBtn = findViewById(R.id.cancle_btn);
        root = findViewById(R.id.dialog_root);
        tv_picker_title = findViewById(R.id.tv_picker_title);
        container = findViewById(R.id.dialog_container);

        // Flag 1 titles the dialog for an avatar and flag 2 for a background. Any other value,
        // including the default 0, gets the generic title.
        if (mFlag == 1) {

            tv_picker_title.setText("选择头像");
        } else if (mFlag == 2) {

            tv_picker_title.setText("选择背景");
        } else {

            tv_picker_title.setText("选择图片");
        }
        takePhotoBtn.setOnClickListener(this);
        pickPhotoBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        // root is the full-screen backdrop and container is the dialog body. Both get this
        // listener so onClick can tell a tap outside the body from one inside it.
        root.setOnClickListener(this);
        container.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == container) {
            // clicks inside the dialog body must not close it
        } else if (v == root) {
            finish();
        } else if (v == cancleBtn) {
            finish();
        } else if (v == pickPhotoBtn) {
            pickPic();
        } else if (v == takePhotoBtn) {
            // The camera intent comes from the same shared instance that later supplies
            // getUriTakePhoto, so that state must survive until onActivityResult.
            startActivityForResult(ImageSelectorUtils.getInstance().getTakePhotoIntent(),
                    ActivityRequestCode.REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 本地图片
     */
    public void pickPic() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_GET_IMAGE);
        } catch (Exception ex) {
            if (ex instanceof ActivityNotFoundException) {
                LogUtil.dv("No Activity found to handle Intent { act=android.intent.action.PICK typ=video/* }");
            }
        }
    }
}
