/*
 * Shows exam results as a grid split into a passed section and an unpassed section, each made of
 * one title row followed by rows of up to five avatars. setDatas sorts the incoming results into
 * the two lists by isPass and then refreshes the whole view. getItemCount, getItemViewType and
 * getItem each walk the same section order: passed title, passed rows, unpassed title, unpassed
 * rows. Each of them skips any section whose list is empty, so all three must change together.
 * Title positions bind a TitleHolder, and row positions bind a ColumnsHolder with a sublist of at
 * most five results.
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

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.ExamineResult;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.widget.RoundTextView;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

/**
 * @desc 考试通过/未通过头像适配器
 */
public class AvatarExamPastedAdapter extends BaseRecycleAdapter {
    private static final int ViewTypeOther = 0;
    private static final int ViewTypeTitle = 1;
    private static final int ViewTypeAvatar = 2;

    /**
     * Avatars per grid row. A list needs its size divided by this, rounded up, as rows; for
     * example 7 results need (7 + 4) / 5 = 2 rows.
     */
    private static final int ColumnCount = 5;
    /**
     * Default click action for every avatar cell. It is read when a row is bound, so a listener
     * set later applies only to rows bound after that.
     */
    private android.view.View.OnClickListener onUserRankClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowToast("查看个人信息");
        }
    };

    private final List<ExamineResult> datasPassed = new ArrayList<>();
    private final List<ExamineResult> datasUnpassed = new ArrayList<>();

    public AvatarExamPastedAdapter(BaseActivity activity) {
        this.setActivity(activity);
    }

    public void setOnUserRankClick(
            android.view.View.OnClickListener onUserRankClick) {
        this.onUserRankClick = onUserRankClick;
    }

    /**
     * 设置数据
     */
    public void setDatas(List<ExamineResult> datas) {
        // Both lists are rebuilt from scratch on each call. A null or empty input leaves both
        // empty, and getItemCount then returns 0.
        this.datasPassed.clear();
        this.datasUnpassed.clear();
        if (!ListUtil.isEmpty(datas)) {
            for (int i = 0; i < datas.size(); i++) {
                // Results keep their input order within each section.
                if (datas.get(i).isPass()) {
                    this.datasPassed.add(datas.get(i));
                } else {
                    this.datasUnpassed.add(datas.get(i));
                }
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ViewTypeTitle:
                holder = new TitleHolder();
                break;
            case ViewTypeAvatar:
                holder = new ColumnsHolder();
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ViewTypeTitle:
                TitleHolder titleHolder = (TitleHolder) holder;
                // The first title is the passed one whenever datasPassed is non-empty; any other
                // title is the unpassed one.
                titleHolder.bind(position == 0 && !ListUtil.isEmpty(datasPassed));
                break;
            case ViewTypeAvatar:
                ColumnsHolder columnsHolder = (ColumnsHolder) holder;
                // For avatar rows getItem returns a subList of the section list, so this cast
                // matches what getItem produces.
                columnsHolder.bind((List<ExamineResult>) getItem(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 7 passed and 3 unpassed: position 0 is the passed title, 1 and 2 are passed
        // rows, 3 is the unpassed title and 4 is an unpassed row. Position 5 or more stays
        // ViewTypeOther.
        int type = ViewTypeOther;
        int count = 0;

        // count is the running end of the sections checked so far; each step compares position
        // against it before moving past the next section.
        count += ListUtil.isEmpty(datasPassed) ? 0 : 1;
        if (position >= count) {
            count += ListUtil.isEmpty(datasPassed) ? 0 : (datasPassed.size() + ColumnCount - 1) / ColumnCount;
            if (position < count) {
                type = ViewTypeAvatar;
            } else {
                // When there are no passed results, count is still 0 here, so position 0 becomes
                // the unpassed title.
                count += ListUtil.isEmpty(datasUnpassed) ? 0 : 1;
                if (position >= count) {
                    count += ListUtil.isEmpty(datasUnpassed) ? 0 : (datasUnpassed.size() + ColumnCount - 1) / ColumnCount;
                    type = position < count ? ViewTypeAvatar : ViewTypeOther;
                } else {
                    type = ViewTypeTitle;
                }
            }
        } else {
            type = ViewTypeTitle;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count += ListUtil.isEmpty(datasPassed) ? 0 : 1;
        // Same sum as the section boundaries in getItemViewType and getItem. With 7 passed and 3
        // unpassed it gives 1 + 2 + 1 + 1 = 5.
        count += ListUtil.isEmpty(datasPassed) ? 0 : (datasPassed.size() + ColumnCount - 1) / ColumnCount;
        count += ListUtil.isEmpty(datasUnpassed) ? 0 : 1;
        count += ListUtil.isEmpty(datasUnpassed) ? 0 : (datasUnpassed.size() + ColumnCount - 1) / ColumnCount;
        return count;
    }

    @Override
    protected Object getItem(int position) {
        Object item = null;
        int count = 0;
        int offset = 0;
        count += ListUtil.isEmpty(datasPassed) ? 0 : 1;
        if (position < count) {
            // Title positions return the section label string, which onBindViewHolder does not
            // use; TitleHolder builds its own text.
            item = activity.getString(R.string.tab_examination_passed);
        } else {
            // offset marks where this section's rows start, so position - offset is the row number
            // within the section.
            offset = count;
            count += ListUtil.isEmpty(datasPassed) ? 0 : (datasPassed.size() + ColumnCount - 1) / ColumnCount;
            if (position < count) {
                // Row r covers indices r*5 up to min((r+1)*5, size). With 7 passed results,
                // position 2 has offset 1, so it is row 1 and yields indices 5 and 6.
                item = datasPassed.subList(
                        (position - offset) * ColumnCount,
                        Math.min(
                                (position - offset + 1) * ColumnCount,
                                datasPassed.size()
                        )
                );
            } else {
                count += ListUtil.isEmpty(datasUnpassed) ? 0 : 1;
                if (position < count) {
                    item = activity.getString(R.string.tab_examination_unpassed);
                } else {
                    offset = count;
                    count += ListUtil.isEmpty(datasUnpassed) ? 0 : (datasUnpassed.size() + ColumnCount - 1) / ColumnCount;
                    // Same slicing for the unpassed rows. With 7 passed and 3 unpassed, offset is
                    // 4, so position 4 is row 0 and yields indices 0 to 2.
                    item = datasUnpassed.subList(
                            (position - offset) * ColumnCount,
                            Math.min(
                                    (position - offset + 1) * ColumnCount,
                                    datasUnpassed.size()
                            )
                    );
                }
            }
        }

        return item;
    }

    /**
     * Section header showing the section label, its result count and a selected or unselected
     * state icon.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        private final ImageView imgState;
        private final TextView tvTitle;

        public TitleHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_title_state, null, false));
            imgState = itemView.findViewById(R.id.imgState);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        public void bind(boolean boptType) {
            String title = "";
            // Example: with 5 passed results, the passed header reads the passed label followed by
            // "(5)".
            title += activity.getString(boptType ? R.string.tab_examination_passed : R.string.tab_examination_unpassed);
            title += "(" + (boptType ? datasPassed.size() : datasUnpassed.size()) + ")";
            tvTitle.setText(title);
            // imgState is selected for the passed header and cleared for the unpassed one.
            imgState.setSelected(boptType);
        }

    }

    /**
     * One grid row with ColumnCount fixed cells, each reached through its own AvatarViews.
     */
    class ColumnsHolder extends RecyclerView.ViewHolder {
        AvatarViews[] viewsArr;

        public ColumnsHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_rank_examination_columns, null, false));
            viewsArr = new AvatarViews[ColumnCount];
            for (int i = 0; i < ColumnCount; i++) {
                // Cell containers are found by the id names lyItem0 through lyItem4, built at run
                // time, so the row layout needs one such id per column up to ColumnCount - 1.
                View view = itemView.findViewById(activity.getResources().getIdentifier("lyItem" + i, "id",
                        activity.getPackageName()));
                AvatarViews views = (AvatarViews) GetViewUtils.CreateViewByHolder(
                        view, AvatarViews.class, R.id.class);
                viewsArr[i] = views;
            }
        }

        public void bind(List<ExamineResult> list) {
            // A null or empty list hides every cell.
            int size = ListUtil.isEmpty(list) ? 0 : list.size();
            for (int i = 0; i < ColumnCount; i++) {
                // INVISIBLE rather than GONE keeps an empty cell's space, so a last row with 2
                // results still lines its avatars up with the full rows above.
                viewsArr[i].lyItem.setVisibility(i < size ? View.VISIBLE : View.INVISIBLE);
                if (i < size) {
                    viewsArr[i].lyItem.setVisibility(View.VISIBLE);
                    // The rank views in each cell are hidden in this grid, leaving only avatar and
                    // nickname. They are set again on every bind because holders are reused.
                    viewsArr[i].tvNickNameRank.setVisibility(View.INVISIBLE);
                    viewsArr[i].lyInfo.setVisibility(View.INVISIBLE);
                    viewsArr[i].imgTopTree.setVisibility(View.INVISIBLE);
                    viewsArr[i].imgRankLevel.setVisibility(View.INVISIBLE);
                    viewsArr[i].tvRankLevel.setVisibility(View.INVISIBLE);
                    viewsArr[i].rtvInfo.setVisibility(View.INVISIBLE);
                    // 头像
                    viewsArr[i].raivAvatar.load(list.get(i).getUser_info().getAvatar(), R.mipmap.icon_replace_head);
                    // 用户昵称
                    viewsArr[i].tvNickName.setText(list.get(i).getUser_info().getNickname());
                    viewsArr[i].lyItem.setOnClickListener(onUserRankClick);
                }
            }
        }
    }

    /**
     * Views inside one avatar cell, created by GetViewUtils.CreateViewByHolder for each cell view.
     */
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
