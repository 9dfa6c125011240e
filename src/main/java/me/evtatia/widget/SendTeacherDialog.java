/*
 * A confirmation dialog that shows one feed entry's work name, cover image, score and grade, with
 * cancel and confirm buttons. onCreate binds the views and the button handlers, and show fills the
 * views from the entity on each show. Both buttons dismiss the dialog; confirm then calls an
 * optional listener.
 */
package me.evtatia.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;

/**
 * 发送给老师的弹出框
 */

public class SendTeacherDialog extends BaseDialog {

    private View btnCancle;
    private View btnSure;
    protected TextView workNameView, scoreView, gradeView;
    protected ImageView imageThumb;

    /**
     * May be null, in which case show leaves the views as the layout defines them.
     */
    private FeedListData.FeedEntity mEntity;

    /**
     * Called with the clicked view after the dialog has been dismissed on confirm.
     */
    private View.OnClickListener onClickSure;

    public SendTeacherDialog(Activity context) {
        super(context);
    }

    public SendTeacherDialog(Activity context, FeedListData.FeedEntity entity) {
        super(context);
        mEntity = entity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_work_to_teacher);
        btnCancle = findViewById(R.id.tv_btn_cancel);
        btnSure = findViewById(R.id.tv_btn_ok);
        workNameView = findViewById(R.id.tv_name);
        scoreView = findViewById(R.id.tv_score);
        gradeView = findViewById(R.id.tv_grade);
        imageThumb = findViewById(R.id.imv_thumb);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(SendTeacherDialog.this);
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(SendTeacherDialog.this);
                if (onClickSure != null) {
                    onClickSure.onClick(v);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (mEntity != null) {
            // Name and cover are set only when thing info is present; score and grade are set
            // regardless.
            if (mEntity.getThing_info() != null) {
                workNameView.setText(mEntity.getThing_info().getName());
                if (imageThumb != null && !TextUtils.isEmpty(mEntity.getThing_info().getCover())) {
                    ImageHelper.displayImage(getContext(), imageThumb, mEntity.getThing_info().getCover());
                }
            }
            // The score is followed by a fixed unit suffix.
            scoreView.setText(mEntity.getScore() + "分");
            gradeView.setText(mEntity.getGrade());
        }
    }

    /**
     * If this is called after onCreate, the confirm button's handler is replaced outright, so
     * confirm no longer dismisses the dialog itself. If it is called before, only the field is
     * stored, and the built-in handler calls it after dismissing.
     */
    public void setOnClickSure(View.OnClickListener onClickSure) {
        this.onClickSure = onClickSure;
        if (btnSure != null) {
            btnSure.setOnClickListener(onClickSure);
        }
    }
}
