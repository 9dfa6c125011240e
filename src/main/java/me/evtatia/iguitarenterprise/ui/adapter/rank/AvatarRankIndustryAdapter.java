/*
 * Shows an industry ranking of users as avatar cards, with the same position layout as the exam
 * ranking. Position 0 is a placeholder, then come the top three users, then a placeholder at
 * position 4 when there are more than three, then the rest. getItem picks the UserRank for a
 * position, or null for placeholders. getItemRankIndex yields the rank number, which
 * AvatarViewsIndustryHolder uses directly for medal, level icon, colour and rank text. The info
 * label shows practice time in minutes.
 */
package me.evtatia.iguitarenterprise.ui.adapter.rank;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.UserRank;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.RoundTextView;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

/**
 * @desc 行业排行头像适配器
 */
public class AvatarRankIndustryAdapter extends BaseRecycleAdapter<UserRank, RecyclerView.ViewHolder> {
    /**
     * Size of the top group. getItemCount uses the literal 3 for the same boundary, so both must
     * change together.
     */
    private final int TopThree = 3;
    /**
     * Default card click. It is read at bind time, so a listener set through setOnUserRankClick
     * applies only to cards bound after the call.
     */
    private View.OnClickListener onUserRankClickListner = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtils.showCustom("查看个人信息");
        }
    };

    private final List<UserRank> datas = new ArrayList<UserRank>();

    public AvatarRankIndustryAdapter(BaseActivity activity) {
        this.setActivity(activity);
    }

    public void setOnUserRankClick(
            android.view.View.OnClickListener onUserRankClickListner) {
        this.onUserRankClickListner = onUserRankClickListner;
    }

    /**
     * 设置数据
     */
    public void setDatas(List<UserRank> datas) {
        // Replaces the data; null or empty input leaves it empty and the count at 0.
        this.datas.clear();
        if (!ListUtil.isEmpty(datas)) {
            this.datas.addAll(datas);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AvatarViewsIndustryHolder holder = new AvatarViewsIndustryHolder();

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarViewsIndustryHolder avatarViewsIndustryHolder = (AvatarViewsIndustryHolder) holder;
        avatarViewsIndustryHolder.bind(getItem(position), getItemRankIndex(position));
    }

    @Override
    public int getItemCount() {
        // Example: 3 users give 4 positions, and 6 users give 8 (placeholder, 3, placeholder, 3).
        return ListUtil.isEmpty(datas) ? 0 : (datas.size() <= 3 ? datas.size() + 1 : datas.size() + 2);
    }

    @Override
    protected UserRank getItem(int position) {
        // Positions 0 and 4 return null; position 2 maps to datas index 1, and position 6 maps to
        // index 4.
        return position == 0 ? null : position < TopThree + 1 ? datas.get(position - 1) : position == TopThree + 1 ? null : datas.get(position - 2);
    }

    private int getItemRankIndex(int position) {
        // Unlike the exam adapter, this index is 1-based (position 1 gives 1; position 5 gives 4),
        // so it is the rank itself.
        return position == 0 ? 1 : position < TopThree + 1 ? position : position == TopThree + 1 ? 0 : position - 1;
    }

    /**
     * @desc 用户
     */
    public class AvatarViewsIndustryHolder extends RecyclerView.ViewHolder {
        private AvatarViews avatarViews;

        public AvatarViewsIndustryHolder() {
            super(LayoutInflater.from(EvtaTiaEnterpriseApplication.getInstance()).
                    inflate(R.layout.adapter_avatar_industry_item, null, false));
            avatarViews = (AvatarViews) GetViewUtils.CreateViewByHolder(
                    itemView, AvatarViews.class, R.id.class);
        }

        public void bind(UserRank userRank, int index) {
            // No +1 here, because getItemRankIndex already returns the rank.
            int rank = index;
            // Reset on each bind since holders are reused; placeholder positions leave the card
            // hidden.
            avatarViews.lyItem.setVisibility(View.GONE);
            if (userRank != null) {
                avatarViews.lyItem.setVisibility(View.VISIBLE);
                // The UserRank is stored on the card so a click listener can read it with getTag.
                avatarViews.lyItem.setTag(userRank);
                // 头像
                avatarViews.raivAvatar.load(userRank.getAvatar(), R.mipmap.icon_replace_head);
                // 排行头像
                avatarViews.imgTopTree.setVisibility(rank <= TopThree ? View.VISIBLE : View.INVISIBLE);
                avatarViews.imgTopTree.setImageResource(ResourceUtil.getRankLevelIconResid(rank));
                // 等级头像
                avatarViews.imgRankLevel.setImageResource(ResourceUtil.getRankLevelResid(rank));
                // 信息：练习时长，秒向上取整为分钟
                avatarViews.rtvInfo.setRoundFillColor(ResourceUtil.getRankLevelColor(rank));
                avatarViews.rtvInfo.setSelected(rank <= TopThree);
                // Examples: 61 seconds shows 2, 60 shows 1 and 0 shows 0, each followed by the
                // minutes unit string.
                avatarViews.rtvInfo.setText((userRank.getPractice_time() + 59) / 60 + EvtaTiaEnterpriseApplication.getInstance().getString(R.string.measurement_time_minus));
                // 等级
                avatarViews.tvRankLevel.setText(StringUtils.getString(index));
                // Only tvNickNameRank gets the nickname; this item's AvatarViews has no
                // tvNickName.
                avatarViews.tvNickNameRank.setText(userRank.getNickname());//昵称
                avatarViews.lyItem.setOnClickListener(onUserRankClickListner);
            }

        }
    }


    public class AvatarViews {
        public View lyItem;// 阴影
        public View lyInfo;//排行
        public ImageView imgTopTree;// 排行顶部
        public RoundedAsyncImageView raivAvatar;// 头像
        public ImageView imgRankLevel;// 排名等级
        public TextView tvNickNameRank;// 昵称头部
        public TextView tvRankLevel;// 排行名次
        public RoundTextView rtvInfo;// 信息
    }

}
