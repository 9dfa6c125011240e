/*
 * Shows a classroom's action menu: one row for each ClassroomAction passed to setData, plus one
 * trailing row for a teacher, or for a student whose after-class package is not free. getItemCount
 * and onBindViewHolder test the same condition to add and recognise that trailing row, and getItem
 * returns null for it. bind therefore picks a layout from an action code, not from the data.
 * isTeacher and isTeaching are set from outside, and the start and stop click handlers also flip
 * isTeaching and redraw the list. No rows appear while ClassroomHelper has no classroom id.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.content.Intent;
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
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.ClassroomAction;
import me.evtatia.iguitarenterprise.ui.activity.BuyAfterClassActivity;
import me.evtatia.iguitarenterprise.ui.activity.ClassHistoryActivity;
import me.evtatia.iguitarenterprise.ui.activity.ClassMemberActivity;
import me.evtatia.iguitarenterprise.ui.activity.RankIndustryActivity;
import me.evtatia.iguitarenterprise.ui.activity.RankWorkLikeActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

public class ClassActionAdapter extends BaseRecycleAdapter<ClassroomAction, RecyclerView.ViewHolder> {

    /**
     * A private copy of the list given to setData; the field is final, so only its contents are
     * replaced.
     */
    private final List<ClassroomAction> showingDatas = new ArrayList<>();
    private boolean isTeacher;//老师还是学生
    /**
     * Decides whether a teacher's trailing row offers start or stop; onClickStart and onClickStop
     * also change it locally before redrawing.
     */
    private boolean isTeaching;//上课还是下课

    public ClassActionAdapter(BaseActivity activity) {
        // Supplies the activity that the holders later use to inflate rows, read strings and start
        // screens.
        setActivity(activity);
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setTeaching(boolean teaching) {
        isTeaching = teaching;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = new ClassActionViewHolder();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassActionViewHolder alumbViewHolder = (ClassActionViewHolder) holder;
        //判断是否学生可以看见练习跟正在进行
        if (position == getItemCount() - 1 && (isTeacher || !isAfterClassFree())) {
            if (isTeacher) {
                // When no class is running the button offers to start one; otherwise it offers to
                // stop it.
                alumbViewHolder.bind(getItem(position), !isTeaching ? ActionStart : ActionStop);
            } else {
                alumbViewHolder.bind(getItem(position), ActionAfterClassSell);
            }
        } else {
            alumbViewHolder.bind(getItem(position), ActionDefault);
        }
    }

    @Override
    public int getItemCount() {

        int defaultCount = 0;
        // Without a classroom id the count is 0 whatever data was set. With an id and 3 actions, a
        // teacher or a non-free student gets 4 rows and a free student gets 3.
        if (!StringUtils.isEmpty(ClassroomHelper.getClassroomId())) {
            defaultCount += (showingDatas == null ? 0 : showingDatas.size());
            defaultCount += isTeacher || !isAfterClassFree() ? 1 : 0;
        }

        return defaultCount;
    }

    @Override
    public ClassroomAction getItem(int position) {

        int defaultCount = 0;
        defaultCount += (showingDatas == null ? 0 : showingDatas.size());
        // Positions past the data, meaning the trailing row, yield null; bind's start, stop and
        // sell branches do not read the action.
        return position < defaultCount ? showingDatas.get(position) : null;
    }

    /**
     * A null list is treated as empty, and the list redraws in either case.
     */
    public void setData(List<ClassroomAction> data) {
        showingDatas.clear();
        if (data != null) {
            showingDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * A missing after-class record counts as not free, so such a student still gets the trailing
     * row.
     */
    private boolean isAfterClassFree() {
        return UserHelper.getAfterClass() != null && UserHelper.getAfterClass().isFree();
    }

    /**
     * Only chooses between the renew icon and the sell icon on the after-class row.
     */
    private boolean hasBuyAfterClass() {
        return UserHelper.getAfterClass() != null && UserHelper.getAfterClass().isPaied();
    }

    /**
     * Action codes passed from onBindViewHolder to bind; they only need to be distinct from one
     * another.
     */
    private static final int ActionDefault = 1;
    private static final int ActionStart = 2;
    private static final int ActionStop = 3;
    private static final int ActionAfterClassSell = 4;

    class ClassActionViewHolder extends RecyclerView.ViewHolder {
        private Views views;

        public ClassActionViewHolder() {
            // The row is inflated without a parent, so the layout attributes on the XML root are
            // not applied at inflation time.
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_class_item, null, false));
            views = GetViewUtils.CreateViewByHolder(itemView, Views.class, R.id.class);
        }

        private int getIcon(String key) {
            // An unrecognised key falls back to the member icon, which is also the MEMBERS icon.
            int iRet = R.mipmap.icon_class_member;

            switch (key) {
                case "MEMBERS":
                    iRet = R.mipmap.icon_class_member;
                    break;
                case "IN_CLASS":
                    iRet = R.mipmap.icon_score_rank;
                    break;
                case "AFTER_CLASS":
                    iRet = R.mipmap.icon_practice_rank;
                    break;
                case "HARDWORKING":
                    iRet = R.mipmap.icon_industry_rank;
                    break;
                case "LIKES":
                    iRet = R.mipmap.icon_like_rank;
                    break;
            }

            return iRet;
        }

        public void bind(ClassroomAction classroomAction, int action) {
            // The action is stored as the button's tag so that onClickAction can read it back from
            // the clicked view; on the trailing row the tag is null.
            views.actionBtn.setTag(classroomAction);
            // The row and both icons are reset first because recycled holders keep their
            // visibility from the row they last showed.
            itemView.setVisibility(View.VISIBLE);
            views.actionIcon.setVisibility(View.INVISIBLE);
            views.actionIconBtn.setVisibility(View.INVISIBLE);
            switch (action) {
                case ActionDefault:
                    if (classroomAction != null) {
                        views.actionIcon.setVisibility(View.VISIBLE);
                        views.actionIcon.load(classroomAction.getSrc(), R.mipmap.icon_replace);
                        views.actionTitle.setText(classroomAction.getTitle());
                        views.actionBtn.setOnClickListener(onClickAction);
                    }
                    break;
                case ActionStart:
                    // The start and stop rows show a local resource in the plain image view; the
                    // async icon stays hidden.
                    views.actionIconBtn.setVisibility(View.VISIBLE);
                    views.actionIconBtn.setImageResource(R.mipmap.icon_start_class);
                    views.actionTitle.setText(activity.getString(R.string.clsr_btn_start_class));
                    views.actionBtn.setOnClickListener(onClickStart);
                    break;
                case ActionStop:
                    views.actionIconBtn.setVisibility(View.VISIBLE);
                    views.actionIconBtn.setImageResource(R.mipmap.icon_stop_class);
                    views.actionTitle.setText(activity.getString(R.string.clsr_btn_stop_class));
                    views.actionBtn.setOnClickListener(onClickStop);
                    break;
                case ActionAfterClassSell:
                    // This hides the whole row, so the sell button is never visible.
                    itemView.setVisibility(View.GONE);
                    views.actionIconBtn.setVisibility(View.VISIBLE);
                    views.actionIconBtn.setImageResource(hasBuyAfterClass()
                            ? R.mipmap.icon_after_class_renew
                            : R.mipmap.icon_after_class_sell);
                    views.actionTitle.setText(activity.getString(R.string.clsr_btn_after_class));
                    views.actionBtn.setOnClickListener(onClickBuy);
                    break;

            }
        }

        private View.OnClickListener onClickBuy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, BuyAfterClassActivity.class));
            }
        };

        private View.OnClickListener onClickStart = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before notifyDataSetChanged, so the rebind shows the stop
                // button. The flag changes even when there is no classroom id, although
                // getItemCount then returns 0.
                isTeaching = true;
                String classRoomId = ClassroomHelper.getClassroomId();
                if (!StringUtils.isEmpty(classRoomId)) {
                    activity.startClass(classRoomId);
                }
                notifyDataSetChanged();
            }
        };

        private View.OnClickListener onClickStop = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors onClickStart: clearing the flag makes the rebind show the start button
                // again.
                isTeaching = false;
                String classRoomId = ClassroomHelper.getClassroomId();
                if (!StringUtils.isEmpty(classRoomId)) {
                    activity.finishClass(classRoomId);
                }
                notifyDataSetChanged();
            }
        };

        //点击菜单操作
        private View.OnClickListener onClickAction = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag set in bind identifies the action, and its key picks the screen. Each
                // branch first checks that a classroom id or the current classroom info exists; if
                // not, the tap does nothing. IN_CLASS and AFTER_CLASS open the same history screen
                // with true and false. HARDWORKING and LIKES pass the action's src on to their
                // ranking screens.
                ClassroomAction classroomAction = (ClassroomAction) v.getTag();
                if (classroomAction != null) {
                    switch (classroomAction.getKey()) {
                        case "MEMBERS":
                            if (!StringUtils.isEmpty(ClassroomHelper.getClassroomId())) {
                                activity.startActivity(ClassMemberActivity.newInstance(activity, ClassroomHelper.getClassroomId()));
                            }
                            break;
                        case "IN_CLASS":
                            if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
                                ClassHistoryActivity.startAction(activity, true);
                            }
                            break;
                        case "AFTER_CLASS":
                            if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
                                ClassHistoryActivity.startAction(activity, false);
                            }
                            break;
                        case "HARDWORKING":
                            if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
                                RankIndustryActivity.startAction(activity, ClassroomHelper.getCurrentClassRoomInfo(), classroomAction.getSrc());
                            }
                            break;
                        case "LIKES":
                            if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
                                RankWorkLikeActivity.startAction(activity, classroomAction.getSrc());
                            }
                            break;
                    }
                }
            }
        };

    }

    /**
     * Holds the row's views; the holder constructor fills these fields from itemView through
     * GetViewUtils.
     */
    public class Views {
        private TextView actionTitle;
        private RoundedAsyncImageView actionIcon;
        private ImageView actionIconBtn;
        private View actionBtn;
    }
}
