/*
 * Collects an organization name plus an applicant's name and phone, and sends them to the server
 * when the action bar's extra button is tapped. The fields are checked in order, and the first
 * empty one shows a toast and stops the send. A successful request opens the completion dialog,
 * and that dialog's confirm button sets RESULT_OK and finishes. The caller therefore sees success
 * only after the user acknowledges the dialog.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.dialog.RequestCompleteDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class SendOrganizationInfoActivity extends BaseActivity {
    protected Views v;
    protected RequestCompleteDialog rcd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_organization_info);
        initUI();
    }

    protected void initUI() {
        v = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        v.actionBar.setOnClickActionBar(onActionBarClick);

        // Created once here and reused by every request callback; its confirm handler is the only
        // path that ends this screen with RESULT_OK.
        rcd = new RequestCompleteDialog(this);
        rcd.setOnBtnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    public class Views {
        ActionBarLayout actionBar;
        EditText editOrgName;
        EditText editName;
        EditText editPhone;
    }

    private ActionBarLayout.OnClickActionBar onActionBarClick = new
            ActionBarLayout.OnClickActionBar() {
        @Override
        public void onClickBack(View view) {
            finish();
        }

        @Override
        public void onClickExtar(View view) {

            // Text is read before validation. The checks below test the Editable itself, which
            // gives the same outcome, because an empty Editable yields an empty string.
            String mOrgName = v.editOrgName.getText().toString();
            String mName = v.editName.getText().toString();
            String mPhone = v.editPhone.getText().toString();

            // Checks stop at the first empty field, so with all three blank only the
            // organization-name toast appears. A field holding only spaces passes, because only
            // length is tested.
            if (TextUtils.isEmpty(v.editOrgName.getText())) {
                ShowToast("请输入机构名称");
            } else if (TextUtils.isEmpty(v.editName.getText())) {
                ShowToast("请输入申请人姓名");
            } else if (TextUtils.isEmpty(v.editPhone.getText())) {
                ShowToast("请输入申请人手机号");
            } else {
                // The callback opens the completion dialog instead of finishing, so the screen
                // stays up until the user confirms.
                API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        DialogUtil.ShowDialog(rcd);
                    }
                });
                api.SendOrganizationInfo(mOrgName, mName, mPhone);
            }
        }
    };
}
