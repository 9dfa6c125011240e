/*
 * Shows a teacher-role screen that fetches a teacher count from the server into a text view, and
 * lets the user close it or open the teacher info form. The form is started for a result. When the
 * form returns RESULT_OK, this screen passes RESULT_OK on to its own caller and finishes, so one
 * completed form closes both screens.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.OrgInfoData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class RoleTeacherInfoActivity extends BaseActivity {
    protected Views v;

    protected View.OnClickListener onIvCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    protected View.OnClickListener onBtnNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RoleTeacherInfoActivity.this, SendTeacherInfoActivity.class);
            // request code for the teacher info form
            startActivityForResult(intent, 413);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_teacher_info);
        initUI();
    }

    protected void initUI() {
        // Runs after setContentView in onCreate, so the layout the Views holder is filled from is
        // already in place before any listener is attached.
        v = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);

        v.ivClose.setOnClickListener(onIvCloseClick);
        v.btnNext.setOnClickListener(onBtnNextClick);

        // The count request is issued once per initUI call, which happens once per onCreate.
        getRemoteData();
    }

    private void getRemoteData() {
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                // The result's payload is cast to OrgInfoData, and getCount3 supplies the text
                // shown as the teacher count.
                OrgInfoData ti = (OrgInfoData) e.data.getData();
                v.tvTeacherCount.setText(ti.getCount3());
            }
        });
        api.GetTeacherCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 413:
                // Only the form's request code is handled; a cancelled form or any other result
                // leaves this screen open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    public class Views {
        ImageView ivClose;
        TextView tvTeacherCount;
        Button btnNext;
    }
}
