/*
 * Shows the launch screen, warms the image cache with section backgrounds, optionally cycles
 * through advertisement images, and then hands off to the main or login screen. If the start model
 * has ads, the ads share AllTime, the brand overlay fades after preTime, and navigation happens at
 * AllTime plus preTime. Without ads, navigation happens after preTime. Tapping an ad that has a
 * URL navigates at once, opens the web page and sets goWebed, so the delayed navigation does not
 * fire a second time.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.PreferencesHelper;
import me.evtatia.iguitarenterprise.util.Util;

public class SplashActivity extends BaseActivity {

    private FrameLayout fl_bg;
    private TextView tv_right;
    private ImageView imvBG;
    private TextView tv_right1;
    /**
     * Set by initSplash, which must run before onCreate reads this flag to choose the fade and the
     * navigation delay.
     */
    private boolean hasSplash = false;
    /**
     * Total milliseconds of ad display, split evenly among the ads.
     */
    private int AllTime = 3000;
    /**
     * Delay before the overlay fades, and the whole wait when there are no ads; each fade lasts
     * preTime - 240, which is 361 ms.
     */
    private int preTime = 601;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        fl_bg = findViewById(R.id.fl_bg);
        tv_right = findViewById(R.id.tv_right);
        tv_right1 = findViewById(R.id.tv_right1);
        tv_right.setText("©splash-brand.example");
        imvBG = findViewById(R.id.imvBG);
        // Must run before init and initSplash, which look up backgrounds through getBackGround.
        UserHelper.initBackgroundMapFromLocal();
        init();
        initSplash();
        Util.initServerMode();
        if(hasSplash) {
            // Delays here and below are all counted from onCreate, not from one another.
            imvBG.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_right.setTextColor(getResources().getColor(R.color.text_color_f));
                    tv_right.setBackgroundResource(R.color.half_transparent_black);
                    ViewAnimator.animate(fl_bg).fadeOut().duration(preTime - 240).onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            fl_bg.setVisibility(View.GONE);
                        }
                    }).start();
                    ViewAnimator.animate(tv_right).fadeOut().duration(preTime - 240).onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            tv_right.setVisibility(View.GONE);
                        }
                    }).start();
                    ViewAnimator.animate(tv_right).fadeIn().duration(preTime - 240).onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            tv_right1.setAlpha(1.0F);
                        }
                    }).start();
                }
            }, preTime);
        }

        // With ads navigation fires at 3000 + 601 = 3601 ms, and without ads at 601 ms.
        imvBG.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if an ad tap has already navigated and finished this screen.
                if(!goWebed)
                    goMain();
            }
        }, hasSplash ? AllTime + preTime : preTime);
    }

    public void initSplash() {
        if(UserHelper.getStartModel() != null) {
            final List<StartModel.AdEntity> ads = UserHelper.getStartModel().getAd();
            if (!ListUtil.isEmpty(ads)) {
                hasSplash = true;
                int size = ads.size();
                // Integer division: 3 ads get 1000 ms each and appear at 0, 1000 and 2000 ms; 7
                // ads get 428 ms each, and the remainder is dropped.
                int perTime = AllTime / size;
                for (int i = 0; i < ads.size(); i++) {
                    // A final copy of the index, so the Runnable and the click listener inside it
                    // each keep their own ad.
                    final int iC = i;
                    imvBG.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageHelper.displayImage(SplashActivity.this, imvBG, ads.get(iC).pic);
                            // The click listener is replaced every time the image changes, so a
                            // tap opens the ad currently on screen.
                            imvBG.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(ads.get(iC).url)) {
                                        // Set before goMain so the scheduled Runnable skips its
                                        // own navigation. goMain finishes this screen, and the web
                                        // page then opens on top of the next screen.
                                        goWebed = true;
                                        goMain();
                                        startActivity(WebActivity.newInstance(SplashActivity.this, ads.get(iC).url, ads.get(iC).name));
                                    }
                                }
                            });
                        }
                    }, perTime * iC);
                }
            }
        }
    }

    private boolean goWebed = false;
    /**
     * Always calls finish, so pressing back on the next screen does not return to the splash.
     */
    public void goMain() {
        if (UserHelper.isLogin(true)) {
            UserHelper.goMainActivity(this, !UserHelper.isEasyLogin());
        } else {
            Intent It = new Intent(this, LoginActivity.class);
            startActivity(It);
        }
        finish();
    }

    /**
     * fetch only downloads into the Picasso cache without a target view, so later screens find
     * these backgrounds ready; sections with no background or an empty src are skipped.
     */
    private void init() {
        StartModel.CustomBackground backGround = UserHelper.getBackGround("courseware_main");
        if (null != backGround && !TextUtils.isEmpty(backGround.getSrc()))
            Picasso.with(this).load(backGround.getSrc()).fetch();

        backGround = UserHelper.getBackGround("discovery_main");
        if (null != backGround && !TextUtils.isEmpty(backGround.getSrc()))
            Picasso.with(this).load(backGround.getSrc()).fetch();

        backGround = UserHelper.getBackGround("profile_main");
        if (null != backGround && !TextUtils.isEmpty(backGround.getSrc()))
            Picasso.with(this).load(backGround.getSrc()).fetch();

        backGround = UserHelper.getBackGround("classroom_main");
        if (null != backGround && !TextUtils.isEmpty(backGround.getSrc()))
            Picasso.with(this).load(backGround.getSrc()).fetch();

        // The register background comes from preferences instead of the background map, and only a
        // non-empty value is fetched.
        String regBg = PreferencesHelper.getInstance().getString("backgroundregister");
        if (!TextUtils.isEmpty(regBg))
            Picasso.with(this).load(regBg).fetch();
    }
}
