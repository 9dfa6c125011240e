/*
 * Shows a classroom's album tree as a drill-down list in which folders open in place and leaf
 * albums launch ClassTopicActivity with their courseware. The adapter keeps the path to the open
 * folder as a list of positions, and it also keeps the list currently shown. setClassroom resets
 * both to the root, entering a folder appends a position, and goBack drops the last position and
 * rebuilds the shown list from the root. Below the root, row 0 is a back row and the albums follow
 * it.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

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
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.Album;
import me.evtatia.iguitarenterprise.model.Classroom;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.ui.activity.ClassTopicActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

public class CourseAlbumAdapter extends BaseRecycleAdapter<Album, RecyclerView.ViewHolder> {
    /**
     * Row modes passed to AlumbViewHolder.bind: a normal album row or the back row.
     */
    private static final int ActionDefault = 0;
    private static final int ActionBack = 1;
    private Classroom classroom;
    private ClassroomInfo classroomInfo;
    /**
     * True when no folder is open, so no back row is counted or bound.
     */
    private boolean isRoot = true;
    private List<Album> showingDatas;
    /**
     * Positions from the root list down to the open folder, e.g. [2, 0] means child 0 of root
     * album 2.
     */
    private final List<Integer> indexes = new ArrayList<>();


    public CourseAlbumAdapter(BaseActivity activity) {
        setActivity(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new AlumbViewHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only row 0 below the root is the back row, and getItem returns null for it.
        AlumbViewHolder alumbViewHolder = (AlumbViewHolder) holder;
        if (!isRoot && position == 0)
            alumbViewHolder.bind(getItem(position), ActionBack);
        else
            alumbViewHolder.bind(getItem(position), ActionDefault);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count += isRoot ? 0 : 1;
        return count + (showingDatas != null ? showingDatas.size() : 0);
    }

    @Override
    public Album getItem(int position) {
        // Subtracts the back-row offset to index the shown list, and any position outside it gives
        // null. E.g. inside a folder of 3 albums the offset is 1, so position 0 gives null and
        // position 2 gives showingDatas.get(1).
        int count = 0;
        count += isRoot ? 0 : 1;

        Album track = null;
        if (position >= count && position < (count += showingDatas != null ? showingDatas.size() : 0)) {
            track = showingDatas.get(position - (count - (showingDatas != null ? showingDatas.size() : 0)));
        }
        return track;
    }

    public void setClassroom(ClassroomInfo classroomInfo, Classroom current) {
        this.classroomInfo = classroomInfo;
        classroom = current;
        // A new classroom always starts at its root, so any earlier path is dropped.
        indexes.clear();
        isRoot = ListUtil.isEmpty(indexes);
        showingDatas = classroom != null ? classroom.getData() : null;
        notifyDataSetChanged();
    }

    /**
     * Returns false at the root so the caller can handle back itself. The shown list is rebuilt by
     * walking the remaining path from classroom.getData(). Nothing is redrawn here, and the back
     * row's listener calls notifyDataSetChanged afterwards.
     */
    public boolean goBack() {
        if (indexes.size() > 0) {
            indexes.remove(indexes.size() - 1);
            showingDatas = classroom.getData();
            isRoot = ListUtil.isEmpty(indexes);
            for (int i = 0; i < indexes.size(); i++) {
                showingDatas = showingDatas.get(indexes.get(i)).getChildren();
            }
            return true;
        }
        return false;
    }

    private void intoAlumb(Album album) {

        if (album.isFolder()) {
            // The folder's position in the shown list becomes the next path step that goBack later
            // replays.
            int index = showingDatas.indexOf(album);
            indexes.add(index);
            isRoot = ListUtil.isEmpty(showingDatas);
            showingDatas = album.getChildren();
            notifyDataSetChanged();
        } else {
            ClassTopicActivity.startAction(activity, album.getCourseware());
        }
    }

    class AlumbViewHolder extends RecyclerView.ViewHolder {

        private CourseAlbumAdapter.Views views;

        private View.OnClickListener onClickBack = new View.OnClickListener() {

            public void onClick(View v) {
                // The button is disabled so a second tap cannot go back twice before the redraw,
                // and bind enables it again.
                v.setEnabled(false);
                goBack();
                notifyDataSetChanged();
            }
        };

        private View.OnClickListener onClickAlbum = new View.OnClickListener() {

            public void onClick(View v) {
                // The tag is the album set by bind, and locked albums open only for teachers.
                Album album = (Album) v.getTag();
                if (album != null) {
                    if (!album.isLocked() || UserHelper.isTeacher()) {
                        intoAlumb(album);
                    }
}
            }

        };

        public AlumbViewHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_course_item, null, false));
            views = GetViewUtils.CreateViewByHolder(itemView, CourseAlbumAdapter.Views.class, R.id.class);
        }

        public void bind(Album album, int action) {
            // A reused holder may switch between the back row and album rows, so shared view state
            // is reset first. A null album in default mode gets only this reset.
            views.actionBtn.setEnabled(true);
            views.actionBtn.setTag(album);
            views.actionIcon.setVisibility(View.INVISIBLE);
            views.actionIconBtn.setVisibility(View.INVISIBLE);
            views.lockedIcon.setVisibility(View.GONE);
            switch (action) {
                case ActionDefault:
                    if (album != null) {
                        views.lockedIcon.setVisibility(album.isLocked() ? View.VISIBLE : View.GONE);
                        views.actionIcon.setVisibility(View.VISIBLE);
                        views.actionIcon.load(album.getIcon(), R.mipmap.icon_replace);
                        views.actionTitle.setText(album.getTitle());
                        views.actionBtn.setOnClickListener(onClickAlbum);
                    }
                    break;
                case ActionBack:
                    views.actionIconBtn.setVisibility(View.VISIBLE);
                    views.actionIconBtn.setImageResource(R.drawable.btn_class_back_state);
                    views.actionTitle.setText(activity.getString(R.string.clsr_btn_back));
                    views.actionBtn.setOnClickListener(onClickBack);
                    break;
            }
        }
    }

    public class Views {
        private TextView actionTitle;
        private ImageView actionIconBtn;
        private View lockedIcon;
        private RoundedAsyncImageView actionIcon;
        private View actionBtn;
    }
}
