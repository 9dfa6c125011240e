/*
 * Shows a paged ranking list of feed entries, one row per entry, plus an optional load-more footer
 * at the end. setDatas either replaces the list for the first page or appends a later page. The
 * hasMore flag from the base adapter decides whether the footer position exists, and getItemCount,
 * getItemViewType and getItem all treat the last position as the footer when it is set. The
 * display flags chosen at construction are passed to every row bind.
 */
package me.evtatia.iguitarenterprise.ui.adapter.rank;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.LoadMoreHolder;
import me.evtatia.iguitarenterprise.util.ListUtil;

/**
 * @desc 排行列表适配器
 */
public class RankLinearAdapter extends BaseRecycleAdapter<FeedListData.FeedEntity, RecyclerView.ViewHolder> {
    /**
     * 加载更多
     */
    public static final int VIEW_TYPE_LOADMORE = 1;
    /**
     * 个人信息
     */
    public static final int VIEW_TYPE_USERRANK = 2;

    /**
     * Entries of all pages loaded so far, in load order.
     */
    private final List<FeedListData.FeedEntity> datas = new ArrayList<>();

    /**
     * 是否显示排名次序
     */
    private final boolean showRankNO;

    /**
     * 是否显示等级
     */
    private final boolean showSkillLevel;

    /**
     * 是否显示课程名字
     */
    private final boolean showWorkName;

    /**
     * 是否显示得分等级
     */
    private final boolean showScoreLevel;

    /**
     * 是否显示得分
     */
    private final boolean showScore;

    /**
     * 是否显示点赞数
     */
    private final boolean showLike;


    /**
     * The constructor takes showLike before showScore, so callers must keep that argument order.
     */
    public RankLinearAdapter(BaseActivity activity, boolean showRankNO,
                             boolean showSkillLevel, boolean showWorkName,
                             boolean showScoreLevel, boolean showLike, boolean showScore) {
        this.showRankNO = showRankNO;
        this.showSkillLevel = showSkillLevel;
        this.showWorkName = showWorkName;
        this.showScoreLevel = showScoreLevel;
        this.showScore = showScore;
        this.showLike = showLike;
        this.setActivity(activity);
    }

    /**
     * 设置数据
     *
     * @param bopt 是否为第一页
     */
    public void setDatas(List<FeedListData.FeedEntity> list, boolean bopt) {
        // bopt true starts over for the first page, and false appends; for example, a second page
        // of 20 after 20 gives 40 rows.
        if (bopt) {
            this.datas.clear();
        }
        if (!ListUtil.isEmpty(list)) {
            this.datas.addAll(list);
        }
        // A null or empty page still triggers a refresh, which updates the footer if hasMore has
        // changed.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_LOADMORE:
                // The footer holder is kept in the base adapter's mFooterHolder and is then
                // returned like any other holder.
                mFooterHolder = new LoadMoreHolder(mRecyclerView, mOnRefreshListener);
                holder = mFooterHolder;
                break;
            case VIEW_TYPE_USERRANK:
                holder = new RankLinearHolder(activity);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_LOADMORE:
                resetFooter();
                break;
            case VIEW_TYPE_USERRANK:
                RankLinearHolder columnsHolder = (RankLinearHolder) holder;
                // The row's position is passed along with the flags; here showScore comes before
                // showLike, unlike the constructor's order.
                columnsHolder.bind(getItem(position), position,
                        showWorkName, showRankNO, showScore, showLike,
                        showScoreLevel);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = datas.size();
        // Example: 20 entries with hasMore give 21 positions, and position 20 is the footer.
        count += hasMore ? 1 : 0;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_USERRANK;
        if (hasMore && position == getItemCount() - 1) {
            viewType = VIEW_TYPE_LOADMORE;
        }
        return viewType;
    }

    @Override
    protected FeedListData.FeedEntity getItem(int position) {
        // The footer position has no entry and returns null; every other position indexes datas
        // directly.
        return hasMore && position == getItemCount() - 1 ? null
                : datas.get(position);
    }

}
