/*
 * Dialog that collects report text for a feed entry and posts it to the feedback endpoint.
 * onCreate wires cancel to dismiss and confirm to report(). report() rejects empty text, starts
 * the request and dismisses at once without waiting for the reply. The success toast comes later
 * from the API callback. Nothing is sent when the dialog was built without an entity.
 */
package me.evtatia.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import java.util.HashMap;

import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.event.ICallBack;

public class ReportDialog extends BaseDialog {
    private EditText edContent;

    /**
     * 取消 按钮
     */
    private TextView tvCancle;
    /**
     * 确认 按钮
     */
    private TextView tvConfirm;
    /**
     * The entry being reported; it is null when the single-argument constructor is used, and then
     * doReport sends nothing.
     */
    private FeedListData.FeedEntity mEntity;

    public ReportDialog(Activity activity) {
        super(activity);
    }

    public ReportDialog(Activity activity, FeedListData.FeedEntity entity) {
        super(activity);
        mEntity = entity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);

        edContent = findViewById(R.id.ed_content);
        tvCancle = findViewById(R.id.tv_btn_cancel);
        tvConfirm = findViewById(R.id.tv_btn_ok);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialog.this.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    private void report() {
        String content = edContent.getText().toString();
        // Only an empty string is rejected; text made only of spaces passes and is sent.
        if (!TextUtils.isEmpty(content)) {
            doReport(content);
            // Dismissed right after the request starts, so the result toast appears after the
            // dialog is gone.
            dismiss();
        } else {
            ToastUtils.showTip(activity, "内容不能为空哦~~~");
        }

    }

    private void doReport(String content) {
        if (mEntity != null) {
            API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    // Any non-null event is handled as success here: its raw text is logged and
                    // the success toast is shown.
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(activity, "举报成功");
                    }
                }
            });
            // Form fields for the feedback post: type fixed at "1", the entry's works id, and the
            // content as typed.
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("work_id", mEntity.getWorks_id());
            params.put("content", content);
            api.post("feedback", params, API.DefaultType);
        }

    }

    @Override
    public void show() {
        super.show();
    }
}
