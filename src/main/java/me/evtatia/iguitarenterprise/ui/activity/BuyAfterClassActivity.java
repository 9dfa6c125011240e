/*
 * Presents a pricing screen for after-class tutoring with three options (1, 6 or 12 months), and a
 * payment panel that takes its place. The prices are read once from UserHelper.getAfterClass in
 * onCreate. Tapping an option records the choice in mCurrentIndex, writes the amount and
 * description into the payment panel, and cross-fades from the list to that panel. Tapping the
 * Alipay or WeChat icon shows a toast built from the panel's current text. The back arrow and the
 * system back key fade back to the list, while the close button finishes the activity.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.util.ToastUtils;

/**
 * 课后辅导定价页
 */
public class BuyAfterClassActivity extends BaseActivity {

    /**
     * Takes a price and a month count: a price of 30 with 1 gives "￥30/1月", as used for each list
     * label in initUI.
     */
    String formatStr = "￥%d/%d月";
    String testFormat = "课后辅导: ￥%d/%d月";
    private TextView tvPrice1;
    private TextView tvPrice6;
    private TextView tvPrice12;
    private TextView tvPrice;
    private TextView tvDesc;
    private ImageView imvAli;
    private ImageView imvWx;

    private RelativeLayout rlList;
    private RelativeLayout rlPay;
    private FrameLayout flBack;
    private FrameLayout flClose;

    //当前指标(1-> 选1个月, 2->选6个月, 3->选12个月)
    private int mCurrentIndex;
    /**
     * Pricing snapshot read once in onCreate; price_0, price_1 and price_2 map to the 1-, 6- and
     * 12-month options in both initUI and buy.
     */
    AfterClassBuyInfo mAfterClassinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyafterclass);

        this.tvPrice1 = findViewById(R.id.tv_price1);
        this.tvPrice6 = findViewById(R.id.tv_price6);
        this.tvPrice12 = findViewById(R.id.tv_price12);
        this.tvPrice = findViewById(R.id.tv_price);
        this.tvDesc = findViewById(R.id.tv_desc);
        this.imvAli = findViewById(R.id.imv_alipay);
        this.imvWx = findViewById(R.id.imv_wechatpay);
        rlList = findViewById(R.id.rl_list);
        rlPay = findViewById(R.id.rl_pay);
        flBack = findViewById(R.id.fl_left);
        flClose = findViewById(R.id.fl_right);

        // Loaded before initUI runs, because initUI formats the three list labels from it.
        mAfterClassinfo =  UserHelper.getAfterClass();
        initClick();
        initUI();
    }

    private void initClick() {
        // Returns to the price list rather than closing; the arrow is only made visible while the
        // payment panel is showing.
        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSwitchAnim(false);
            }
        });
        flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(1);
            }
        });

        tvPrice6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(2);
            }
        });
        tvPrice12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(3);
            }
        });

        // Both payment icons pass the option last stored by buy, but the tip text itself comes
        // from the labels that buy wrote into the payment panel.
        imvAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCharge(0 , mCurrentIndex, 0);
            }
        });

        imvWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCharge(1 , mCurrentIndex , 0);
            }
        });
    }

    private void initUI() {
        // The screen always starts on the list; the payment panel is revealed only through
        // viewSwitchAnim(true).
        rlPay.setVisibility(View.GONE);
        rlList.setVisibility(View.VISIBLE);

        // When no pricing is stored, the three labels keep whatever text the layout defines.
        if (mAfterClassinfo != null) {
            tvPrice1.setText(String.format(formatStr,  mAfterClassinfo.getPrice_0(),  1));
            tvPrice6.setText(String.format(formatStr,  mAfterClassinfo.getPrice_1(),  6));
            tvPrice12.setText(String.format(formatStr, mAfterClassinfo.getPrice_2(),	12));
        }
    }

    /**
     * 选择月数购买课后辅导
     * @param index - 1 ~ 3
     */
    private void buy(int index) {
        // Stored so the payment icon listeners know the chosen option; a value outside 1 to 3
        // leaves the panel text unchanged but still switches panels.
        mCurrentIndex = index;
        if (mCurrentIndex == 1) {
            tvPrice.setText(String.format("￥%d", mAfterClassinfo.getPrice_0()));
            tvDesc.setText("课后辅导: 1个月");
        } else if (mCurrentIndex == 2) {
            tvPrice.setText(String.format("￥%d", mAfterClassinfo.getPrice_1()));
            tvDesc.setText("课后辅导: 6个月");
        } else if (mCurrentIndex == 3) {
            tvPrice.setText(String.format("￥%d", mAfterClassinfo.getPrice_2()));
            tvDesc.setText("课后辅导: 12个月");
        }

        viewSwitchAnim(true);
    }

    /**
     * 显示支付提示
     * @param paytype - 0 支付宝, 1 微信
     * @param index - 选择月份
     * @param price - 价格
     */
    private void getCharge(int paytype, int index, int price) {

        String tip;
        // Any paytype other than 0 is treated as WeChat. For example, after buy(2) with a price_1
        // of 150, the Alipay tip reads "使用支付宝支付课后辅导: 6个月￥150".
        if (paytype == 0) {
            tip = "使用支付宝支付" +  tvDesc.getText().toString() + tvPrice.getText().toString();
        } else {
            tip = "使用微信支付" + tvDesc.getText().toString() + tvPrice.getText().toString();
        }

        ToastUtils.showTip(this, tip);
    }

    private void callPay() {
        // TODO: 支付.
    }

    /**
     * 价格选择界面切换
     *
     * @param showPay - 是否显示支付页面
     */
    private void viewSwitchAnim(boolean showPay) {
        // Fades the outgoing panel for 361 ms, then fades the other in for 601 ms; the stop
        // callback on the first step swaps GONE and VISIBLE so the incoming panel can be seen and
        // the hidden one stops taking touches.
        if (showPay) {
            ViewAnimator.animate(rlList)
                    .duration(361)
                    .fadeOut()
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            rlList.setVisibility(View.GONE);
                            // The back arrow belongs only to the payment panel, so it is shown
                            // here and hidden again on the way back.
                            flBack.setVisibility(View.VISIBLE);
                            rlPay.setVisibility(View.VISIBLE);
                        }
                    })
                    .thenAnimate(rlPay)
                    .fadeIn()
                    .duration(601)
                    .start();
        } else {
            ViewAnimator.animate(rlPay)
                    .duration(361)
                    .fadeOut()
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            rlList.setVisibility(View.VISIBLE);
                            flBack.setVisibility(View.GONE);
                            rlPay.setVisibility(View.GONE);
                        }
                    })
                    .thenAnimate(rlList)
                    .fadeIn()
                    .duration(601)
                    .start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the payment panel returns to the price list instead of leaving the screen.
        if (rlPay.getVisibility() == View
                .VISIBLE) {
            viewSwitchAnim(false);
        } else {
            super.onBackPressed();
        }
    }
}
