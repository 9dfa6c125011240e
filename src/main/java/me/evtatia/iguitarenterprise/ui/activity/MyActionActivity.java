/*
 * Shows one list for one user, chosen by the type extra: dynamics, favorites, works from a feed,
 * or industry works for a game. onCreate reads the intent extras, then initUI picks the fragment
 * and tab label. The title reads as "mine" when uid equals the logged-in user's id, otherwise it
 * shows the nickname. The fragment is added only when the container is empty, so one restored
 * after recreation is not duplicated.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.ui.fragment.DynamicFragment;
import me.evtatia.iguitarenterprise.ui.fragment.FeedMainFragment;
import me.evtatia.iguitarenterprise.ui.fragment.WorksIndustryFragment;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.utils.GetViewUtils;

public class MyActionActivity extends BaseActivity {
    private Fragment fragment;
    private GameInfo gameInfo;
    private int type;
    private String uid, nickname;
    private Views views;

    public class Views {
        ActionBarLayout actionBar;
        ImageView imgBg;
        TextView btnMyWorks;
        View lyFragmentContainer;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_action);
        // type defaults to 1, the dynamics list.
        type = getIntent().getIntExtra("type", 1);
        uid = getIntent().getStringExtra("uid");
        nickname = getIntent().getStringExtra("nickname");
        gameInfo = (GameInfo) getIntent().getSerializableExtra("game_info");
        initUI();
    }

    private void initUI() {
        int myWorksTab = R.string.tab_my_works;
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        String title = "";
        // Compares the string form of the logged-in UID with the uid extra; a null uid simply goes
        // to the other-user labels.
        boolean isSelf = StringUtils.compareString(StringUtils.getString(UserHelper.getUID()), uid);
        title = isSelf ? getString(R.string.title_of_mine) : nickname;
        views.actionBar.setTitle(title);
        String btnMying = "";
        StartModel.CustomBackground background = UserHelper.getBackGround("profile_main");
        if(background != null && !TextUtils.isEmpty(background.getSrc()))
            ImageHelper.displayImage(this, views.imgBg, background.getSrc());
        // A type outside 1, 2, 3 and 5 leaves fragment null and the label empty, so nothing is
        // added to the container.
        switch (type) {
            case 1:
                btnMying = getResources().getString(isSelf ? R.string.tab_my_dynamic : R.string.tab_his_dynamic);
                fragment = DynamicFragment.newInstance(uid, type);
                break;
            case 2:
                btnMying = getResources().getString(R.string.tab_my_favorite);
                fragment = DynamicFragment.newInstance(uid, type);
                break;
            case 3:
                btnMying = getResources().getString(isSelf ? (myWorksTab) : R.string.tab_his_works);
                // This fragment is built from a fixed feed path and 1, without uid.
                fragment = FeedMainFragment.newInstance("feeds/his", 1);
                break;
            case 5:
                btnMying = getResources().getString(isSelf?myWorksTab:R.string.tab_his_works);
                // Type 5 is what MusicDetailActivity sends on an industry item click, together
                // with its GameInfo.
                fragment = WorksIndustryFragment.newInstanceIndustry(uid, gameInfo);
        }
        views.btnMyWorks.setText(btnMying);
        views.btnMyWorks.setSelected(true);
        // After recreation the fragment manager has already restored a fragment here, so a second
        // one is not added.
        if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.lyFragmentContainer) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.lyFragmentContainer, fragment).commit();
        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View v) {
                MyActionActivity.this.finish();
            }
        });
    }

    /**
     * The extra keys match those read in onCreate; type picks the branch in initUI.
     */
    public static final void StartAction(BaseActivity act, String uid, String nickname, int type, GameInfo game_info) {
        Intent intent = new Intent(act, MyActionActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("game_info", game_info);
        intent.putExtra("nickname", nickname);
        intent.putExtra("type", type);
        act.startActivity(intent);
    }

}
