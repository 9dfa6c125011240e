/*
 * Shows classrooms as a RecyclerView list and lets the user pick one. setDatas copies the given
 * list and redraws. Each row shows a classroom name and is marked selected when its id matches the
 * id that ClassroomHelper reports. Tapping a row stores that classroom in ClassroomHelper, redraws
 * every row so the highlight moves, and dispatches a "classroom_changed" event when a dispatcher
 * is set.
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
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

public class ClassSelectorAdapter extends BaseRecycleAdapter<ClassroomInfo, RecyclerView.ViewHolder> {
    private final List<ClassroomInfo> datas;

    public ClassSelectorAdapter(BaseActivity activity) {
        setActivity(activity);
        datas = new ArrayList<>();
    }

    /**
     * Clears and refills the adapter's own list instead of keeping the caller's, so later changes
     * to _datas do not reach the adapter. When ListUtil reports the input empty, the adapter is
     * left with no rows.
     */
    public void setDatas(List<ClassroomInfo> _datas) {
        datas.clear();
        if (!ListUtil.isEmpty(_datas)) {
            datas.addAll(_datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClassroomHoder holder = new ClassroomHoder();

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassroomHoder classroomHoder = (ClassroomHoder) holder;
        classroomHoder.bind(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ClassroomHoder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        /**
         * The row is inflated with no parent, so the layout parameters on the XML root are not
         * applied.
         */
        public ClassroomHoder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_class_selector_item, null, false));
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        public void bind(ClassroomInfo classroomInfo) {
            tvTitle.setText(classroomInfo.getName());
            // The bound item is stored on the view, and the click handler reads the classroom from
            // this tag.
            tvTitle.setTag(classroomInfo);
            tvTitle.setSelected(StringUtils.compareString(ClassroomHelper.getClassroomId(), classroomInfo.getId()));
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassroomInfo classroomInfo = (ClassroomInfo) v.getTag();
                    ClassroomHelper.setCurrentClassRoomInfo(classroomInfo);
                    // Every row is rebound, so the old selection is cleared and the new one is
                    // marked.
                    notifyDataSetChanged();
                    if (dispatcher != null) {
                        dispatcher.DispatchEvent(new ActivityEvent<Object>("classroom_changed"));
                    }
                }
            });
        }
    }

}
