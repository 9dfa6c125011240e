/*
 * Feeds a paged list of UserIndustry rows into a RecyclerView, with an optional trailing load-more
 * footer. The item count is the data size plus one when the inherited hasMore flag is set. That
 * last position maps to the footer type and a null item. Every other position binds the user at
 * the same index through RankLinearHolder. setDatas replaces or appends a page, then refreshes the
 * whole list.
 */
package me.evtatia.iguitarenterprise.ui.adapter.rank;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.UserIndustry;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.LoadMoreHolder;
import me.evtatia.iguitarenterprise.util.ListUtil;

public class UserIndustryAdapter extends BaseRecycleAdapter<UserIndustry, RecyclerView.ViewHolder> {
    private final BaseActivity activity;
    private final List<UserIndustry> datas;

    public final static int VIEW_TYPE_LOADMORE = 1;
    public static final int VIEW_TYPE_USERRANK = 2;

    public UserIndustryAdapter(BaseActivity activity, RecyclerView mRecyler) {
        super(mRecyler);
        this.activity = activity;
        this.datas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        switch (viewType) {
            case VIEW_TYPE_LOADMORE:
                // The footer holder is kept in the inherited mFooterHolder field, so resetFooter
                // can act on it when the footer row is bound.
                mFooterHolder = new LoadMoreHolder(mRecyclerView, mOnRefreshListener);
                ret = mFooterHolder;
                break;
            case VIEW_TYPE_USERRANK:
                ret = new RankLinearHolder(activity);
                break;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_LOADMORE:
                resetFooter();
                break;
            case VIEW_TYPE_USERRANK:
                RankLinearHolder userHodler = (RankLinearHolder) holder;
                userHodler.bind(getItem(position), position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 20 users and hasMore true, the count is 21 and position 20 is the footer.
        return datas.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasMore && position == getItemCount() - 1 ? VIEW_TYPE_LOADMORE : VIEW_TYPE_USERRANK;
    }

    /**
     * IsStart true clears the old rows before adding, as for a first page or a refresh. False
     * appends. A null or empty page changes nothing but still triggers a full refresh.
     */
    public void setDatas(List<UserIndustry> datas, boolean IsStart) {
        if (IsStart) {
            this.datas.clear();
        }
        if (!ListUtil.isEmpty(datas)) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    protected UserIndustry getItem(int position) {
        // Because the footer is always last, data positions equal list indices. The footer
        // position returns null instead of reading past the end.
        return hasMore && position == getItemCount() - 1 ? null : datas.get(position);
    }

}
