/*
 * Collects a teacher's name, phone and organization and sends them to the server from the action
 * bar's extra button. A successful send opens a completion dialog whose confirm button returns
 * RESULT_OK. Name and phone are required, while a blank organization is replaced by the name
 * before sending. A separate path takes a six-character code confirmed in an OrgCodeDialog, looks
 * up the organization name for it, writes that name into the organization field and keeps the code
 * in mOrgCode. Because both paths use editOrg, a looked-up name is what a later send submits
 * unless the user edits it.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.OrgName;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.dialog.RequestCompleteDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.OrgCodeDialog;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class SendTeacherInfoActivity extends BaseActivity {
    private Views v;
    /**
     * Starts empty and is set only when a lookup returns a non-empty organization name for that
     * code.
     */
    private String mOrgCode = "";
    private OrgCodeDialog codeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_teacher_info);
        initUI();
    }

    protected void initUI() {
        v = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        v.actionBar.setOnClickActionBar(onActionBarClick);
        // rcd is declared at the bottom of the class. Creating it here, before the action bar can
        // trigger a send, means the send callback has a dialog to show.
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
        EditText editName;
        EditText editPhone;
        EditText editOrg;
    }

    private ActionBarLayout.OnClickActionBar onActionBarClick = new
            ActionBarLayout.OnClickActionBar() {
        @Override
        public void onClickBack(View view) {
            finish();
        }

        @Override
        public void onClickExtar(View view) {
            String mName = v.editName.getText().toString();
            String mPhone = v.editPhone.getText().toString();
            String mOrg = v.editOrg.getText().toString();

            // These checks use the extracted strings and stop at the first empty one, so a blank
            // name hides any phone error.
            if (TextUtils.isEmpty(mName)) {
                ShowToast("请输入姓名");
            } else if (TextUtils.isEmpty(mPhone)) {
                ShowToast("请输入手机号");
            } else {
                // without an organization the teacher's own name is sent
                if (TextUtils.isEmpty(mOrg)) {
                    mOrg = mName;
                }
                API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        DialogUtil.ShowDialog(rcd);
                    }
                });
                // Arguments go in the order name, phone, organization, and the organization may be
                // the name substituted above.
                api.SendTeacherInfo(mName, mPhone, mOrg);
            }
        }
    };

    private void intiOrgDialog() {
        // Confirming the dialog hands the entered code to getOrgName, which does its own
        // validation.
        codeDialog = new OrgCodeDialog(this);
        codeDialog.setEditDialogImpl(new OrgCodeDialog.EditDialogImpl() {
            @Override
            public void onConfirm(String code) {
                getOrgName(code);
            }
        });
    }

    private void getOrgName(final String code) {
        // An empty code is ignored without feedback. Any other length, e.g. a five-character code,
        // gets a toast and no request is made.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.length() != 6) {
            ToastUtils.show("机构代码长度非法");
            return;
        }
        // This request uses the getAPIRequest overload without the string key. Its callback
        // returns silently on a null event, and shows the not-found toast for a missing result, a
        // missing payload or an empty name.
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (null == e) {
                    return;
                }

                if (null == e.data || null == e.data.getData()) {
                    ToastUtils.show("找不到该机构代码");
                    return;
                }

                OrgName o = (OrgName) e.data.getData();
                String name = o.getName();
                if (!TextUtils.isEmpty(name)) {
                    v.editOrg.setText(name);
                    // The code is stored only together with a found name, so mOrgCode always holds
                    // the code of the last successful lookup.
                    mOrgCode = code;
                } else {
                    ToastUtils.show("找不到该机构代码");
                }
            }
        });
        // The TypeToken keeps the generic APIResult<OrgName> type at runtime and is passed with
        // the request, so the payload can be read as OrgName, which the callback's cast depends
        // on.
        Type type = new TypeToken<APIResult<OrgName>>() {
        }.getType();
        api.getOrgName(code, type);
    }

    /**
     * Assigned in initUI and shared by the send callback and the dialog's confirm handler.
     */
    private RequestCompleteDialog rcd;
}
