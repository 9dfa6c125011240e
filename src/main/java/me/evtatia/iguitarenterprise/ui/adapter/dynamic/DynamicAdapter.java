/*
 * Feeds a RecyclerView with feed entries held in a local list, plus one trailing load-more row
 * whenever the inherited hasMore flag is set. getItemCount, getItem and getItemViewType all treat
 * the last position as that footer when hasMore is true, so the three must keep the same test.
 * onCreateViewHolder and onBindViewHolder switch on the same view-type constants: the first
 * creates the matching holder, and the second casts to it and passes the stored activity and the
 * entry. Callers fill the list through addDatas, which either replaces the list or appends a page,
 * then refreshes every row.
 */
package me.evtatia.iguitarenterprise.ui.adapter.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.LoadMoreHolder;
import me.evtatia.iguitarenterprise.util.ListUtil;

public class DynamicAdapter extends BaseRecycleAdapter<FeedListData.FeedEntity, RecyclerView.ViewHolder> {


    /**
     * Each value getItemViewType can return needs a case in both switches, since onBindViewHolder
     * casts the holder by type.
     */
    private static final int ViewTypeLoadmore = 1;  //加载更多
    private static final int ViewTypeDynamicDefault = 2;
    private static final int ViewTypeDynamicTextPics = 3;  //文字和图片
    private static final int ViewTypeDynamicPlay = 4;  //图片和视频
    private static final int ViewTypeDynamicWorks = 5;  //作品

    /**
     * Only real entries live here; the footer row is added by count and never stored.
     */
    private final List<FeedListData.FeedEntity> datas = new ArrayList<>();

    public DynamicAdapter(BaseActivity act, RecyclerView recyclerView) {

        super(recyclerView);
        activity = act;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case ViewTypeLoadmore:

                LoadMoreHolder loadHolder = new LoadMoreHolder(mRecyclerView, mOnRefreshListener);

                // The footer holder is also kept in the inherited mFooterHolder field.
                mFooterHolder = loadHolder;

                return loadHolder;

            case ViewTypeDynamicTextPics:

                return new DynamicTextPicHolder(activity, this);

            case ViewTypeDynamicPlay:

                return new DynamicPlayHolder(activity, this);

            case ViewTypeDynamicWorks:

                return new DynamicWorksHolder(activity, this);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position, so the casts below hold only while it matches
        // the type this holder was created for.
        int type = getItemViewType(position);

        switch (type) {

            case ViewTypeLoadmore:

                resetFooter();

                break;

            case ViewTypeDynamicTextPics:

                DynamicTextPicHolder artworkHolder = (DynamicTextPicHolder) holder;

                artworkHolder.bind(activity, getItem(position));

                break;

            case ViewTypeDynamicPlay:

                DynamicPlayHolder dynamicPlayHolder = (DynamicPlayHolder) holder;

                dynamicPlayHolder.bind(activity, getItem(position));

                break;


            case ViewTypeDynamicWorks:

                DynamicWorksHolder worksHolder = (DynamicWorksHolder) holder;

                worksHolder.bind(activity, getItem(position));

                break;

        }
    }

    @Override
    public int getItemCount() {

        // For example, 10 entries with hasMore true give 11 rows, and position 10 is the footer.
        return datas.size() + (hasMore ? 1 : 0);
    }

    @Override
    public FeedListData.FeedEntity getItem(int position) {

        // The footer position has no entry, so null is returned instead of calling
        // datas.get(size), which would throw.
        return hasMore && position == getItemCount() - 1 ? null : datas.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Every non-footer position is reported as a works row, so the text-and-pictures and play
        // cases are not reached from here.
        int viewtype = hasMore && position == getItemCount() - 1 ? ViewTypeLoadmore : ViewTypeDynamicWorks;

        return viewtype;

    }

    /**
     * When isStart is true the list is cleared first, for a fresh load; when it is false the
     * entries are appended, for a next page. Input that ListUtil judges empty adds nothing, but
     * the clear and the refresh still run.
     */
    public void addDatas(List datas, boolean isStart) {

        if (isStart) {

            this.datas.clear();
        }

        if (!ListUtil.isEmpty(datas)) {

            this.datas.addAll(datas);
        }

        notifyDataSetChanged();
    }


}
