/*
 * Shows how many organizations and music teachers have joined, plus up to three sample
 * organizations fetched from the server, with a Next button that opens
 * SendOrganizationInfoActivity for a result. A RESULT_OK from that screen is passed on: this
 * activity also sets RESULT_OK and finishes, and the close button finishes without a result.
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
import me.evtatia.iguitarenterprise.model.OrgItem;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.ImageHelper;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 录入机构教师等基本信息页面
 */
public class RoleOrganizationInfoActivity extends BaseActivity {

    protected Views v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_organization_info);
        initUI();
        getRemoteData();
    }
    protected void initUI() {

        // The holder fields below are filled from the window using R.id, so the layout must be set
        // before this call.
        v = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        v.btnNext.setOnClickListener(onBtnNextClick);
        v.ivClose.setOnClickListener(onIvCloseClick);
    }

    private void getRemoteData(){
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> d) {
                OrgInfoData data = (OrgInfoData) d.data.getData();
                fillData(data);
            }
        });
        api.GetOrganizationInfo();
    }

    private void fillData(OrgInfoData data) {

        // Example: counts 12 and 30 give "已入驻机构12个,开设音乐教师30个".
        v.tvCountInfo.setText("已入驻机构" + data.getCount1() + "个,开设音乐教师" + data.getCount2() + "个");
        // Slots are filled in list order and each check is nested in the one before: an empty list
        // leaves all three slots as laid out, two items fill slots 1 and 2, and any items past the
        // third are ignored.
        if ( data.getList().size() >= 1) {
            OrgItem i1 = (OrgItem) data.getList().get( 0 );
            ImageHelper.displayImage( this, v.ivOrg1, i1.getIcon() );
            v.tvOrg1.setText( i1.getTitle() );
            v.tvClassroom1.setText( i1.getSubtitle() );

            if ( data.getList().size() >= 2) {
                OrgItem i2 = (OrgItem) data.getList().get( 1 );
                ImageHelper.displayImage( this, v.ivOrg2, i2.getIcon() );
                v.tvOrg2.setText( i2.getTitle() );
                v.tvClassroom2.setText( i2.getSubtitle() );

                if ( data.getList().size() >= 3) {
                    OrgItem i3 = (OrgItem) data.getList().get( 2 );
                    ImageHelper.displayImage( this, v.ivOrg3, i3.getIcon() );
                    v.tvOrg3.setText( i3.getTitle() );
                    v.tvClassroom3.setText( i3.getSubtitle() );
                }
            }

        }
    }

    protected View.OnClickListener onIvCloseClick = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            finish();
        }
    };


    protected View.OnClickListener onBtnNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RoleOrganizationInfoActivity.this, SendOrganizationInfoActivity.class);
            // The request code must match the case in onActivityResult, or the RESULT_OK from the
            // next screen will not close this one.
            startActivityForResult(intent, 0x19d);
        }
    };

    public class Views {

        ImageView ivOrg1, ivOrg2, ivOrg3, ivClose;
        TextView tvOrg1, tvClassroom1, tvOrg2, tvClassroom2, tvOrg3, tvClassroom3, tvCountInfo;
        Button btnNext;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        switch (requestCode){
            case 0x19d :
                // Any result other than RESULT_OK leaves this screen open.
                if ( RESULT_OK == resultCode ){
                    setResult( RESULT_OK );
                    finish();
                }
                break;
        }
    }
}
