/*
 * Shows one classroom's user ranking as a five-column avatar grid and lets the user share that
 * ranking to Weibo. startAction puts the classroom id and share icon into the intent, and onCreate
 * reads them, builds the share dialog and views, listens for "share_success", then requests the
 * ranking. The ranking response fills the adapter and keeps the list data, whose share URL, title
 * and description the action bar's extra button later reads. The share dialog is closed either by
 * the "share_success" event or by a Weibo response with errCode 0.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.model.ShareInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.model.UserRank;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.rank.AvatarRankIndustryAdapter;
import me.evtatia.iguitarenterprise.ui.dialog.ShareDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 行业排名
 */
public class RankIndustryActivity extends BaseActivity implements IWeiboHandler.Response {

    private Views views;

    private String icon;

    /**
     * Sent as the only argument of HardWorkingRank; it comes from the "classroom_id" extra and may
     * be null if the activity is started without startAction.
     */
    private String classroomId;

    private AvatarRankIndustryAdapter avatarRankIndustryAdapter;

    /**
     * Filled by GetViewUtils.CreateViewByHolder from the window using R.id, so these fields must
     * match view ids in activity_rank_industry.
     */
    public class Views {

        ActionBarLayout actionBar;

        RecyclerView rvRank;
        ImageView imgBg;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // Must come before initView, because the view holder is looked up in the window's content;
        // requestIndustryRank runs last because its callback writes into the adapter that initView
        // creates.
        setContentView(R.layout.activity_rank_industry);
        initData();
        initView();
        registerEvent();
        requestIndustryRank();
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only errCode 0 closes the share dialog; any other code leaves it open so the user can
        // retry or cancel.
        switch (baseResponse.errCode){
              case 0 :
                  DialogUtil.DismissingDialog(shareDialog);
                  break;
              default:
                  break;
        }
    }

    private void registerEvent(){
        AddEventListener("share_success", new ICallBack() {
            @Override
            public void CallBackFunction(Object data) {
                DialogUtil.DismissingDialog(shareDialog);
            }
        });
    }

    private void initData(){
        classroomId = getIntent().getStringExtra("classroom_id");
        icon = getIntent().getStringExtra("icon");
    }

    private void initView() {
        /*微博*/
        mWeiboShareAPI = SinaHelper.initShare(this);
        ssoHandler = SinaHelper.getSsoHander(this);
        // The dialog is built once here and shared by the share button, the share_success listener
        // and onResponse.
        shareDialog = new ShareDialog(this,mWeiboShareAPI,ssoHandler);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // The "classroom_detail" background replaces the default only when it has a non-empty src;
        // login_bg is passed as the placeholder image.
        StartModel.CustomBackground customBackground=UserHelper.getBackGround("classroom_detail");
        if (customBackground!=null&&!TextUtils.isEmpty(customBackground.getSrc())) {
            ImageHelper.displayImage(this,views.imgBg,R.mipmap.login_bg,customBackground.getSrc());
        }
        views.rvRank.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
        avatarRankIndustryAdapter = new AvatarRankIndustryAdapter(this);
        views.rvRank.setAdapter(avatarRankIndustryAdapter);

        // 点击用户头像
        avatarRankIndustryAdapter.setOnUserRankClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is expected to tag each avatar view with its UserRank; a view
                // without a tag is ignored.
                UserRank userRank = (UserRank) v.getTag();
                if (userRank != null) {
                    UserProfileActivity.startAction(RankIndustryActivity.this, StringUtils.getString(userRank.getUid()));
                }
            }
        });

        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {

            @Override
            public void onClickBack(View v) {
                finish();
            }

            @Override
            public void onClickExtar(View v) {
                // apiListData stays null until the ranking response arrives, so tapping share
                // before then does nothing.
                if (apiListData != null) {

                    shareDialog.share(ShareInfo.getIndustryRankShareInfo(icon,apiListData.getShare_url(), apiListData.getShare_title(),
                                apiListData.getShare_desc()));
                }
            }
        });
    }

    private APIListData apiListData;

    private void requestIndustryRank() {
        API api = getAPIRequest("rank_hard_working_complete", new ICallBack<APIEvent<APIResult>>() {

            @Override
            public void CallBackFunction(APIEvent<APIResult> d) {
                // The result is cast without a check, and listData is dereferenced directly, so a
                // response without data would throw here.
                APIListData<UserRank> listData = (APIListData) d.data.getData();
                apiListData = listData;
                avatarRankIndustryAdapter.setDatas(listData.getList());
            }
        });

        api.HardWorkingRank(classroomId);
    }

    /**
     * classroomInfo must be non-null because its id is read immediately.
     */
    public static void startAction(BaseActivity activity, ClassroomInfo classroomInfo, String icon) {
        Intent intent = new Intent(activity, RankIndustryActivity.class);
        intent.putExtra("classroom_id", classroomInfo.getId());
        intent.putExtra("icon", icon);
        activity.startActivity(intent);
    }


    /*新浪微博分享实体*/
    private IWeiboShareAPI mWeiboShareAPI;
    private SsoHandler ssoHandler;


    private ShareDialog shareDialog;
}
