/*
 * Shows an exam ranking as a list of avatar cards built from ExamineResult entries. The flat
 * position list has a placeholder at position 0, then the top three results. When there are more
 * than three, a second placeholder follows at position 4, and the rest come after it. getItem and
 * getItemRankIndex map positions by the same rule. Each AvatarViewsExamHolder receives the result
 * (null for a placeholder) and its zero-based index, which bind turns into a one-based rank for
 * the medal icon, level badge, colour and score text.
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
import me.evtatia.iguitarenterprise.model.ExamineResult;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.RoundTextView;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

/**
 * @desc 考试排行头像适配器
 */
public class AvatarExamRankAdapter extends BaseRecycleAdapter<ExamineResult, RecyclerView.ViewHolder> {
    /**
     * Number of ranks that get the top-three look; it is also the size of the first group before
     * the second placeholder.
     */
    private final int TopThree = 3;
    /**
     * Default card click. It is read at bind time, so replacing it affects only cards bound
     * afterwards.
     */
    private View.OnClickListener onUserRankClickListner = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtils.showCustom("查看个人信息");
        }
    };

    private final List<ExamineResult> datas = new ArrayList<>();

    public AvatarExamRankAdapter(BaseActivity activity) {
        this.setActivity(activity);
    }

    public void setOnUserRankClick(
            android.view.View.OnClickListener onUserRankClickListner) {
        this.onUserRankClickListner = onUserRankClickListner;
    }

    /**
     * 设置数据
     */
    public void setDatas(List<ExamineResult> datas) {
        // The list is replaced, not appended; null or empty input leaves it empty.
        this.datas.clear();
        if (!ListUtil.isEmpty(datas)) {
            this.datas.addAll(datas);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position, placeholders included, uses the same holder type.
        AvatarViewsExamHolder holder = new AvatarViewsExamHolder();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarViewsExamHolder avatarViewsExamHolder = (AvatarViewsExamHolder) holder;
        avatarViewsExamHolder.bind(getItem(position), getItemRankIndex(position));
    }

    @Override
    public int getItemCount() {
        // Example: 2 results give 3 positions (placeholder plus 2), and 5 results give 7
        // (placeholder, 3, placeholder, 2).
        return ListUtil.isEmpty(datas) ? 0 : (datas.size() <= TopThree ? datas.size() + 1 : datas.size() + 2);
    }

    @Override
    protected ExamineResult getItem(int position) {
        // Positions 0 and 4 are placeholders and return null. Positions 1 to 3 map to indices 0 to
        // 2, and positions from 5 map to position - 2, so position 5 gives index 3.
        return position == 0 ? null : position < TopThree + 1 ? datas.get(position - 1) : position == TopThree + 1 ? null :
                datas.get(position - 2);
    }

    private int getItemRankIndex(int position) {
        // Mirrors getItem, so the index equals the result's place in datas. Placeholders get 0,
        // which has no effect since their item is null.
        return position == 0 ? 0 : position < TopThree + 1 ? position - 1 : position == TopThree + 1 ? 0 :
                position - 2;
    }

    /**
     * @desc 用户
     */
    public class AvatarViewsExamHolder extends RecyclerView.ViewHolder {
        private AvatarViews avatarViews;

        public AvatarViewsExamHolder() {
            super(LayoutInflater.from(EvtaTiaEnterpriseApplication.getInstance()).
                    inflate(R.layout.adapter_avatar_exam_item, null, false));
            avatarViews = (AvatarViews) GetViewUtils.CreateViewByHolder(
                    itemView, AvatarViews.class, R.id.class);
        }

        public void bind(ExamineResult examineResult, int index) {
            // Index 3 (position 5) becomes rank 4.
            int rank = index + 1;
            // Both views are hidden first because holders are reused, and a placeholder keeps them
            // hidden. tvNickName also stays hidden for real results, while tvNickNameRank carries
            // the name.
            avatarViews.lyItem.setVisibility(View.GONE);
            avatarViews.tvNickName.setVisibility(View.GONE);
            if (examineResult != null) {
                avatarViews.lyItem.setVisibility(View.VISIBLE);
                // The result is stored on the card so a click listener can read it back with
                // getTag.
                avatarViews.lyItem.setTag(examineResult);
                // 头像
                avatarViews.raivAvatar.load(examineResult.getUser_info().getAvatar(), R.mipmap.icon_replace_head);
                // 排行头像
                avatarViews.imgTopTree.setVisibility(rank <= TopThree ? View.VISIBLE : View.INVISIBLE);
                avatarViews.imgTopTree.setImageResource(ResourceUtil.getRankLevelIconResid(rank));
                // 等级头像
                avatarViews.imgRankLevel.setImageResource(ResourceUtil.getRankLevelResid(rank));
                // 信息
                avatarViews.rtvInfo.setRoundFillColor(ResourceUtil.getRankLevelColor(rank));
                avatarViews.rtvInfo.setSelected(rank <= TopThree);
                // Score text is the score followed by the unit string from resources.
                avatarViews.rtvInfo.setText(examineResult.getScore() + EvtaTiaEnterpriseApplication.getInstance().getString(R.string
                        .measurement_score));
                // 等级
                avatarViews.tvRankLevel.setText(StringUtils.getString(examineResult.getUser_info().getLevel()));
                avatarViews.tvNickName.setText(examineResult.getUser_info().getNickname());//昵称
                avatarViews.tvNickNameRank.setText(examineResult.getUser_info().getNickname());//昵称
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
        public TextView tvNickName;// 昵称
        public RoundTextView rtvInfo;// 信息
    }

}
