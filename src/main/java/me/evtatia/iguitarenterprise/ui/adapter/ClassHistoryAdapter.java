/*
 * Lays out groups of ClassHistory entries as a grid. Each non-empty group gives an optional title
 * row, followed by rows of up to columnsCount entries. getItemCount, getItemViewType and getItem
 * each walk showDatas with the same arithmetic, so a change to how a group is counted must be made
 * in all three. setCurrentData wraps a flat list into a single new group, while setHistoryDatas
 * takes groups as given; both replace the previous contents and redraw. ColumnHolder binds one
 * slice of entries and opens the examination result screen when a cell is tapped.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.ClassHistory;
import me.evtatia.iguitarenterprise.model.ClassHistoryGroup;
import me.evtatia.iguitarenterprise.ui.activity.ExaminationResultActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

public class ClassHistoryAdapter extends BaseRecycleAdapter {

    private final List<ClassHistoryGroup> showDatas;
    /**
     * Also sets how many cells each ColumnHolder looks up (lyItem0 upward), so the column layout
     * must define that many cells.
     */
    private int columnsCount = 5;
    /**
     * A title row appears only when this is true and the group's title is non-empty.
     */
    private final boolean showTitle;//是否显示title

    public ClassHistoryAdapter(BaseActivity activity, boolean showTitle) {
        this.showTitle = showTitle;
        showDatas = new ArrayList<>();
        setActivity(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ViewTypeTitle:
                viewHolder = new TitleHolder();
                break;
            case ViewTypeHistory:
                viewHolder = new ColumnHolder();
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case ViewTypeTitle:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.bind((ClassHistoryGroup) getItem(position));
                break;
            case ViewTypeHistory:
                ColumnHolder columnHolder = (ColumnHolder) holder;
                // The unchecked cast holds because getItem returns a subList of the group's
                // entries for history rows.
                columnHolder.bind((List<ClassHistory>) getItem(position));
                break;
        }
    }

    /**
     * Adds no group for a null or empty list, so the adapter then shows no rows.
     */
    public void setCurrentData(List<ClassHistory> datas) {
        showDatas.clear();
        if (!ListUtil.isEmpty(datas)) {
            ClassHistoryGroup group = new ClassHistoryGroup();
            group.setClassHistory(datas);
            showDatas.add(group);
        }
        notifyDataSetChanged();
    }

    public void setHistoryDatas(List<ClassHistoryGroup> groups) {
        showDatas.clear();
        if (!ListUtil.isEmpty(groups)) {
            showDatas.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    protected Object getItem(int position) {

        // Worked case with showTitle true, a titled group A of 7 entries and a titled group B of
        // 3. A has its title at 0 and rows at 1 and 2, since (7+4)/5 is 2; B has its title at 3
        // and a row at 4. For position 2, groupBeginPos is 1 after A's title and then 3, so the
        // result is subList(5, min(10, 7)): entries 5 and 6.
        Object data = null;
        int groupBeginPos = 0;
        for (int i = 0; showDatas != null && i < showDatas.size(); i++) {

            ClassHistoryGroup group = showDatas.get(i);
            data = group;
            List<ClassHistory> children = group.getClassHistory();
            // Empty groups take no positions at all, not even a title row.
            if (!ListUtil.isEmpty(children)) {
                groupBeginPos += showTitle ? (StringUtils.isEmpty(group.getTitle()) ? 0 : 1) : 0;
                if (position < groupBeginPos) {
                    return data;
                }

                int childBeginPos = groupBeginPos;
                // Ceiling division: 7 entries over 5 columns gives (7 + 5 - 1) / 5 = 2 rows.
                groupBeginPos += (children.size() + columnsCount - 1) / columnsCount;
                if (position < groupBeginPos) {
                    // The last row may be short; the min keeps the end index within the group's
                    // size.
                    return children.subList((position - childBeginPos) * columnsCount,
                            Math.min((position - childBeginPos + 1) * columnsCount, children.size()));
                }
            }
        }

        // Positions past the last group return null.
        return null;
    }

    @Override
    public int getItemCount() {

        int totalCounts = 0;
        for (int i = 0; showDatas != null && i < showDatas.size(); i++) {

            ClassHistoryGroup group = showDatas.get(i);
            List<ClassHistory> children = group.getClassHistory();
            if (!ListUtil.isEmpty(children)) {
                totalCounts += showTitle ? (StringUtils.isEmpty(group.getTitle()) ? 0 : 1) : 0;
                // Uses the same title and row counts as getItem; in the worked example the total
                // is 1 + 2 + 1 + 1 = 5.
                totalCounts += (children.size() + columnsCount - 1) / columnsCount;

            }
        }

        return totalCounts;
    }

    @Override
    public int getItemViewType(int position) {

        int groupBeginPos = 0;
        for (int i = 0; showDatas != null && i < showDatas.size(); i++) {

            ClassHistoryGroup group = showDatas.get(i);
            List<ClassHistory> children = group.getClassHistory();
            if (!ListUtil.isEmpty(children)) {
                groupBeginPos += showTitle ? (StringUtils.isEmpty(group.getTitle()) ? 0 : 1) : 0;
                if (position < groupBeginPos) {
                    return ViewTypeTitle;
                }

                groupBeginPos += (children.size() + columnsCount - 1) / columnsCount;
                if (position < groupBeginPos) {
                    return ViewTypeHistory;
                }
            }
        }

        // Positions outside every group fall through to ViewTypeOther, for which
        // onCreateViewHolder builds no holder.
        return ViewTypeOther;
    }

    /**
     * One grid cell; its fields are filled by GetViewUtils from the cell view found for that
     * column.
     */
    public class ViewsTopicItem {
        View classTopicLayout;
        TextView classTopicTitle;
        TextView classTopicInfo;
        RoundedAsyncImageView classTopicIcon;
    }

    private static final int ViewTypeOther = 0;
    private static final int ViewTypeTitle = 1;
    private static final int ViewTypeHistory = 2;

    class TitleHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        public TitleHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_title, null, false));
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        public void bind(ClassHistoryGroup classHistoryGroup) {
            tvTitle.setText(classHistoryGroup.getTitle() + "   2/5");
        }
    }

    class ColumnHolder extends RecyclerView.ViewHolder {

        ViewsTopicItem[] viewsTopicItems;

        public ColumnHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_rank_course_column, null, false));
            viewsTopicItems = new ViewsTopicItem[columnsCount];
            for (int i = 0; i < viewsTopicItems.length; i++) {
                // Cells are looked up by resource name, so index i maps to the view named lyItem
                // plus i.
                View view = itemView.findViewById(activity.getResources().getIdentifier("lyItem" + i, "id", activity.getPackageName()));
                viewsTopicItems[i] = GetViewUtils.CreateViewByHolder(view, ViewsTopicItem.class, R.id.class);
            }
        }

        public void bind(List<ClassHistory> classHistories) {

            int coursesCount = 0;
            if (!ListUtil.isEmpty(classHistories)) {
                coursesCount = classHistories.size();
            }

            for (int i = 0; i < viewsTopicItems.length; i++) {
                // Cells beyond the slice are made INVISIBLE rather than GONE, so the visible cells
                // keep their column positions. A slice of 2 shows cells 0 and 1 and hides cells 2
                // to 4.
                viewsTopicItems[i].classTopicLayout.setVisibility(i < coursesCount ? View.VISIBLE : View.INVISIBLE);
                if (i < coursesCount) {
                    viewsTopicItems[i].classTopicIcon.load(classHistories.get(i).getCover(), R.mipmap.icon_replace);
                    viewsTopicItems[i].classTopicTitle.setText(classHistories.get(i).getName());
                    viewsTopicItems[i].classTopicInfo.setText(activity.getString(R.string.hard_level));
                }
                // The tag is rewritten on every bind, so a recycled cell does not keep an entry
                // from an earlier row.
                viewsTopicItems[i].classTopicLayout.setTag(i < coursesCount ? classHistories.get(i) : null);
                viewsTopicItems[i].classTopicLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The entry is read from the tag at click time rather than captured, so
                        // the listener follows whatever was bound last.
                        ClassHistory classHistory = (ClassHistory) v.getTag();
                        ExaminationResultActivity.startAction(activity, classHistory.getExamine_id(), false);
                    }
                });
            }
        }
    }
}
