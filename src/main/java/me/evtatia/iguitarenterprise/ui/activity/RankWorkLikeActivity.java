/*
 * Hosts a work ranking fragment for a classroom and shares that ranking to Weibo from the action
 * bar. onCreate reads the share icon, sets up the Weibo share API, dialog and background, and adds
 * RankWorkLikeClassroomFragment unless one was restored. The share button reads URL, title and
 * description from the fragment at click time. Weibo's callback intent arrives through onNewIntent
 * and is routed to onResponse, which, like the "share_success" event, closes the share dialog.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import me.evtatia.iguitarenterprise.model.ShareInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.ui.dialog.ShareDialog;
import me.evtatia.iguitarenterprise.ui.fragment.RankWorkFragment;
import me.evtatia.iguitarenterprise.ui.fragment.RankWorkLikeClassroomFragment;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 行业优秀作品
 */
public class RankWorkLikeActivity extends BaseActivity implements IWeiboHandler.Response {

    private Views views;

    public class Views {

        ActionBarLayout actionBar;
        ImageView imgBg;
    }

    private String icon;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_rank_work_like);
        icon = getIntent().getStringExtra("icon");
        initView();
        addEvents();
    }

    /**
     * 注册监听事件
     */
    private void addEvents(){
        AddEventListener("share_success", new ICallBack() {
            @Override
            public void CallBackFunction(Object data) {
                DialogUtil.DismissingDialog(shareDialog);
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns to this activity with a new intent; handleWeiboResponse parses
        // it and calls back onResponse on this object.
        if(mWeiboShareAPI != null){
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    private void initView() {
        /*微博*/
        mWeiboShareAPI = SinaHelper.initShare(this);
        ssoHandler = SinaHelper.getSsoHander(this);
        // The dialog is built once here and shared by the share button, the share_success listener
        // and onResponse.
        shareDialog = new ShareDialog(this,mWeiboShareAPI,ssoHandler);
        views = (Views) GetViewUtils
                .CreateViewByHolder(getWindow(), Views.class,
                        R.id.class);
        // The "classroom_detail" background replaces the default only when it has a non-empty src;
        // login_bg is the placeholder.
        StartModel.CustomBackground customBackground=UserHelper.getBackGround("classroom_detail");
        if (customBackground!=null&&!TextUtils.isEmpty(customBackground.getSrc())) {
            ImageHelper.displayImage(this,views.imgBg,R.mipmap.login_bg,customBackground.getSrc());
        }

        // The fragment is added on first creation; after a configuration change the restored one is reused.
        rankWorkFragment = (RankWorkFragment) getSupportFragmentManager().findFragmentById(R.id.lyFragmentContainer);
        if (rankWorkFragment == null) {
            rankWorkFragment = RankWorkLikeClassroomFragment.getInstance();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lyFragmentContainer, rankWorkFragment)
                    .commit();
        }

        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {

            @Override
            public void onClickBack(View v) {
                finish();
            }

            @Override
            public void onClickExtar(View v) {

                // Share fields are fetched from the fragment on each click rather than cached
                // here, so they reflect whatever the fragment holds at that moment.
                String share_url = rankWorkFragment.getShareInfo().getShare_url();
                String title = rankWorkFragment.getShareInfo().getShare_title();
                String desc = rankWorkFragment.getShareInfo().getShare_desc();
                shareDialog.share(ShareInfo.getLikeRankShareInfo(icon,share_url, title, desc));
            }
        });
    }


    /**
     * Typed as the base RankWorkFragment so that a fragment restored from the container can be
     * reused without knowing its subclass.
     */
    private RankWorkFragment rankWorkFragment;

    public static void startAction(BaseActivity activity, String icon) {
        Intent intent = new Intent(activity, RankWorkLikeActivity.class);
        intent.putExtra("icon", icon);
        activity.startActivity(intent);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only errCode 0 closes the share dialog; other codes leave it open.
        switch (baseResponse.errCode){
            case 0 :
                DialogUtil.DismissingDialog(shareDialog);
                break;
            default:
                break;
        }
    }

    /*新浪微博分享实体*/
    private IWeiboShareAPI mWeiboShareAPI;
    private SsoHandler ssoHandler;
    private ShareDialog shareDialog;

}
