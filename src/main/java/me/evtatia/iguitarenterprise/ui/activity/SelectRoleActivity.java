/*
 * Lets the user pick one of three roles from tappable rows. Each choice sets RESULT_OK for the
 * caller and finishes at once. The teacher and organization choices first open their info screen
 * with plain startActivity, so whatever happens on those screens never comes back here as a
 * result.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;

import org.obvazo.utils.GetViewUtils;

public class SelectRoleActivity extends BaseActivity {
    protected Views v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);

        initView();
    }

    protected void initView() {
        v = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        v.llStudent.setOnClickListener(onLLStudentClick);
        v.llTeacher.setOnClickListener(onLLTeacherClick);
        v.llOrganization.setOnClickListener(onLLOrganizationClick);
    }

    public class Views {
        LinearLayout llStudent;
        LinearLayout llTeacher;
        LinearLayout llOrganization;
    }

    private View.OnClickListener onLLStudentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The student choice needs no further screen, so it only reports success.
            setResult(RESULT_OK);
            finish();
        }
    };
    private View.OnClickListener onLLTeacherClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SelectRoleActivity.this, RoleTeacherInfoActivity.class);
            // There is no request code here, and this screen finishes straight away, so the caller
            // gets RESULT_OK whether or not the teacher screen is ever completed.
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    };

    private View.OnClickListener onLLOrganizationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SelectRoleActivity.this, RoleOrganizationInfoActivity.class);
            // Same flow as the teacher choice: the organization screen opens and success is
            // reported without waiting for it.
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    };
}
