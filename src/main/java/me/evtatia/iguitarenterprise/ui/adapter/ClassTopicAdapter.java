/*
 * Lays out a courseware's albums as a RecyclerView of title rows and grid rows of up to five topic
 * cells, and opens the matching screen when a cell is tapped. setCourseware supplies the album
 * list. getItemCount, getItemViewType and getItem each walk that list the same way to map a flat
 * position onto a title, a slice of a folder's children, or a single topic. For image-text topics,
 * a click first fetches each audio file in turn through a DownloadThread, with the Handler driving
 * each step. TextImageActivity opens only once every file is present.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.os.Handler;
import android.os.Message;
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
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.CourseAlbum;
import me.evtatia.iguitarenterprise.model.Courseware;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.ImageTextModel;
import me.evtatia.iguitarenterprise.model.Thing;
import me.evtatia.iguitarenterprise.ui.activity.AudioPlayerActivity;
import me.evtatia.iguitarenterprise.ui.activity.FullScreenVideoActivity;
import me.evtatia.iguitarenterprise.ui.activity.GameActivity;
import me.evtatia.iguitarenterprise.ui.activity.MusicDetailActivity;
import me.evtatia.iguitarenterprise.ui.activity.TextImageActivity;
import me.evtatia.iguitarenterprise.ui.activity.WebActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.download.BigFileDownloadEvent;
import org.obvazo.download.BigFileDownloadTask;
import org.obvazo.download.DownloadThread;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.GetViewUtils;

public class ClassTopicAdapter extends BaseRecycleAdapter {
    /**
     * Cells per grid row. ColumnHolder creates this many cells, and the row arithmetic divides a
     * folder's children by it.
     */
    private int columnsCount = 5;
    private String materialId;
    private String classroomId;
    private Courseware courseware;
    private List<CourseAlbum> showDatas;
    /**
     * ViewTypeOther is returned only for positions at or past the last counted row.
     */
    private static final int ViewTypeOther = 0;
    private final static int ViewTypeTitle = 1;
    private static final int ViewTypeCourse = 2;
    private static final int ViewTypeThing = 3;
    private final List<ImageTextModel> imageTextModels = new ArrayList<>();
    /**
     * URLs still to be handled for the current image-text topic. The first entry is always the
     * next one fetched, and each is removed once it is found, finishes or fails.
     */
    private final List<String> downloadUrls = new ArrayList<>();
    /**
     * URLs whose download raised io_error. Any entry here stops TextImageActivity from opening.
     */
    private final List<String> downloadFailedUrls = new ArrayList<>();
    public final static int DOWNLOAD = 1;
    /**
     * The topic whose audio is being prepared. Download callbacks compare against it and drop
     * results that belong to a different topic.
     */
    private Thing mThing;
    /**
     * The running download, or null when there is none. downloadMp3file starts a new one only
     * while this is null, so files download one at a time.
     */
    private DownloadThread dt;
    /**
     * Bound to the looper of the thread that built the adapter, and drives the download loop. Each
     * DOWNLOAD message either fetches the next URL or, once none remain, hides the progress and
     * opens TextImageActivity when nothing failed, or shows a failure toast otherwise.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD:
                    // A message can arrive after the screen has been destroyed, so the handler
                    // stops before it touches the activity.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    if (checkHasFileNeedDownload()) {
                        downloadMp3file((Thing) msg.obj, downloadUrls.get(0));
                    } else {
                        if (activity != null) {
                            activity.DismissProgress();
                        }
                        if (checkAllFileDownloadSuccess()) {
                            TextImageActivity.startAction(activity, mThing);
                        } else {
                            ToastUtils.showCustom(R.string.message_mp3_file_download_fail);
                        }
                    }
                    break;
            }
        }
    };

    public ClassTopicAdapter(BaseActivity activity) {
        setActivity(activity);
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ViewTypeTitle:
                holder = new TitleHolder();
                break;
            case ViewTypeCourse:
                holder = new ColumnHolder();
                break;
            case ViewTypeThing:
                holder = new ColumnHolder();
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the position so that the cast and bind overload match
        // the kind of object getItem returns: a List for course rows, a CourseAlbum otherwise.
        switch (getItemViewType(position)) {
            case ViewTypeTitle:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.bind((CourseAlbum) getItem(position));
                break;
            case ViewTypeCourse:
                ColumnHolder itemViewHolder = (ColumnHolder) holder;
                itemViewHolder.bind((List<CourseAlbum>) getItem(position));
                break;
            case ViewTypeThing:
                ColumnHolder columnThingHolder = (ColumnHolder) holder;
                columnThingHolder.bind((CourseAlbum) getItem(position));
                break;
        }
    }

    /**
     * A null courseware leaves the previous showDatas in place.
     */
    public void setCourseware(Courseware courseware) {
        this.courseware = courseware;
        if (courseware != null) {
            showDatas = courseware.getData();
        }
    }

    /**
     * Walks the albums and counts rows. A folder with children takes one title row plus one row
     * per five children, rounded up. An album with a thing takes a title row and a single-cell
     * row. Other albums take no rows. Example: 12 children starting at position 0 gives the album
     * at position 0. At position 3, t = 1 and count = 1 + (12 + 4) / 5 = 4, so it returns children
     * 10 to 11. Returns null when no row matches.
     */
    @Override
    protected Object getItem(int position) {
        int count = 0;
        for (int i = 0; showDatas != null && i < showDatas.size(); i++) {
            CourseAlbum album = showDatas.get(i);
            if (album.isFolder()) {
                List<CourseAlbum> children = album.getChildren();
                if (!ListUtil.isEmpty(children)) {
                    if (position < ++count) {
                        return album;
                    }
                    int t = count;
                    // Ceiling division: with five columns, 1 to 5 children make one row and 6 make
                    // two.
                    count += (children.size() + columnsCount - 1) / columnsCount;
                    if (position < count) {
                        return children.subList((position - t) * columnsCount, Math.min((position - t + 1) * columnsCount, children.size()));
                    }
                }
            } else {
                if (album.getThing() != null) {
                    if (position < ++count) {
                        return album;
                    }
                    if (position < ++count) {
                        // The single-cell row binds the album itself, which holds the thing.
                        return album;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This must count rows exactly as getItem and getItemViewType do, or positions map to the
     * wrong item or type.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; showDatas != null && i < showDatas.size(); i++) {
            if (showDatas.get(i).isFolder()) {
                List<CourseAlbum> children = showDatas.get(i).getChildren();
                if (!ListUtil.isEmpty(children)) {
                    ++count;
                    count += (children.size() + columnsCount - 1) / columnsCount;
                }
            } else {
                if (showDatas.get(i).getThing() != null) {
                    ++count;
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Mirrors getItem's walk. The first row of each block is a title, and the rest are grid rows
     * for a folder or the single topic row for a plain album.
     */
    @Override
    public int getItemViewType(int position) {
        int count = 0;
        for (int i = 0; showDatas != null && i < showDatas.size(); i++) {
            if (showDatas.get(i).isFolder()) {
                List<CourseAlbum> children = showDatas.get(i).getChildren();
                if (!ListUtil.isEmpty(children)) {
                    if (position < ++count) {
                        return ViewTypeTitle;
                    }
                    count += (children.size() + columnsCount - 1) / columnsCount;
                    if (position < count) {
                        return ViewTypeCourse;
                    }
                }
            } else {
                if (showDatas.get(i).getThing() != null) {
                    if (position < ++count) {
                        return ViewTypeTitle;
                    }
                    if (position < ++count) {
                        return ViewTypeThing;
                    }
                }
            }
        }
        return ViewTypeOther;
    }


    /**
     * Starts the image-text flow for one topic. It resets the download state and collects the
     * non-empty URLs from getAudios() and then getAudio(). If no URL is listed, it opens
     * TextImageActivity at once; otherwise it starts with the first URL.
     */
    private void prepareImageTextTopic(Thing thing) {
        if (activity != null) {
            activity.DismissProgress();
        }
        // Clearing dt lets a new download start even while one for an earlier topic is still
        // running. The earlier download's callbacks change nothing once mThing points at a
        // different topic.
        dt = null;
        downloadUrls.clear();
        downloadFailedUrls.clear();
        mThing = thing;
        for (int i = 0; i < thing.getAudios().size(); i++) {
            if (!StringUtils.isEmpty(thing.getAudios().get(i))) {
                downloadUrls.add(thing.getAudios().get(i));
            }
        }
        if (!StringUtils.isEmpty(thing.getAudio())) {
            downloadUrls.add(thing.getAudio());
        }
        if (!checkHasFileNeedDownload() && checkAllFileDownloadSuccess() && !activity.isDestroyed()) {
            TextImageActivity.startAction(activity, mThing);
        } else {
            downloadMp3file(mThing, downloadUrls.get(0));
        }
    }

    /**
     * Handles one URL. If the cached MP3 already exists for the current topic, it records the
     * path, removes the URL and queues the next DOWNLOAD step. Otherwise, when no download is
     * running, it shows progress and starts a DownloadThread whose completion or io_error listener
     * updates the lists, clears dt and queues the next step. An empty URL does nothing.
     */
    private void downloadMp3file(final Thing thing, final String url) {
        if (!StringUtils.isEmpty(url)) {
            final String filePath = CachFileUtil.getMP3FilePath(url);
            if (FileUtils.IsFileExist(filePath) && mThing == thing) {
                // The message is only queued here. When this runs on the handler's thread, the URL
                // removal below happens before handleMessage reads downloadUrls.
                handler.obtainMessage(DOWNLOAD, thing).sendToTarget();
                ImageTextModel imageTextModel = new ImageTextModel();
                imageTextModel.setMp3path(filePath);
                imageTextModels.add(imageTextModel);
                downloadUrls.remove(url);
            } else {
                if (dt == null) {
                    if (activity != null) {
                        activity.InitProgress();
                        activity.ShowProgress();
                    }
                    dt = new DownloadThread(new BigFileDownloadTask(url, filePath));
                    // Both listeners check mThing, so a download that ends after another topic was
                    // chosen leaves the current state alone.
                    dt.getDownloadTask().AddEventListener("big_file_download_complete", new ICallBack<BigFileDownloadEvent>() {
                        @Override
                        public void CallBackFunction(BigFileDownloadEvent e) {
                            if (mThing == thing) {
                                ImageTextModel imageTextModel = new ImageTextModel();
                                imageTextModel.setMp3path(filePath);
                                imageTextModels.add(imageTextModel);
                                downloadUrls.remove(url);
                                dt = null;
                                handler.obtainMessage(DOWNLOAD, thing).sendToTarget();
                            }
                        }
                    });
                    // A failed URL moves to downloadFailedUrls. The loop then goes on with the
                    // remaining URLs and ends with the failure toast.
                    dt.getDownloadTask().AddEventListener("io_error", new ICallBack() {
                        @Override
                        public void CallBackFunction(Object e) {
                            if (mThing == thing) {
                                downloadUrls.remove(url);
                                downloadFailedUrls.add(url);
                                dt = null;
                                handler.obtainMessage(DOWNLOAD, thing).sendToTarget();
                            }
                        }
                    });
                    dt.start();
                }
            }
        }
    }

    /**
     * True while any URL is still waiting.
     */
    private boolean checkHasFileNeedDownload() {
        return downloadUrls.size() > 0;
    }

    /**
     * True only when nothing is waiting and no download has failed.
     */
    private boolean checkAllFileDownloadSuccess() {
        return downloadUrls.size() <= 0 && downloadFailedUrls.size() <= 0;
    }

    /**
     * One grid row of columnsCount cells. The same row type shows either a slice of folder
     * children or a single topic.
     */
    class ColumnHolder extends RecyclerView.ViewHolder {
        ViewsTopicItem[] viewsTopicItems;

        public ColumnHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_course_topic_column, null, false));
            viewsTopicItems = new ViewsTopicItem[columnsCount];
            for (int i = 0; i < viewsTopicItems.length; i++) {
                // Cells are found by the ids lyItem0 to lyItem4, built from the index, so the
                // layout must define one such id per column.
                View v = itemView.findViewById(activity.getResources().getIdentifier("lyItem" + i, "id", activity.getPackageName()));
                viewsTopicItems[i] = (ViewsTopicItem) GetViewUtils.CreateViewByHolder(v, ViewsTopicItem.class, R.id.class);
            }
        }

        /**
         * Single-topic row: only the first cell shows, filled from the album's thing. The other
         * cells are INVISIBLE, so they keep their width and the lone cell lines up with the grid
         * rows.
         */
        public void bind(CourseAlbum thing) {
            for (int i = 0; i < viewsTopicItems.length; i++) {
                viewsTopicItems[i].classTopicLayout.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
                viewsTopicItems[i].classTopicLocked.setVisibility(View.GONE);
                viewsTopicItems[i].classTopicType.setVisibility(View.GONE);
                //只显示一个
                if (i == 0) {
                    //是否锁住
                    viewsTopicItems[i].classTopicLocked.setVisibility(thing.islock() ? View.VISIBLE : View.GONE);
                    // 显示类型图片 根据thing 类型变化
                    viewsTopicItems[i].classTopicType.setVisibility(View.VISIBLE);
                    viewsTopicItems[i].classTopicIcon.load(thing.getThing().getCover(), R.mipmap.icon_course_replace);
                    // Chooses the type badge: 0 link, 6 image-text, 1 music, 2 and 3 play, 4
                    // challenge, 5 game. Any other value passes resource 0.
                    viewsTopicItems[i].classTopicType.setImageResource(
                            thing.getType() == 0 ? R.mipmap.icon_type_link :
                                    thing.getType() == 6 ? R.mipmap.icon_type_image_text :
                                            thing.getType() == 1 ? R.mipmap.icon_type_music :
                                                    thing.getType() == 2 ? R.mipmap.icon_type_play :
                                                            thing.getType() == 3 ? R.mipmap.icon_type_play :
                                                                    thing.getType() == 4 ? R.mipmap.icon_type_challenge :
                                                                            thing.getType() == 5 ? R.mipmap.icon_type_game :
                                                                                    0);
                    viewsTopicItems[i].classTopicTitle.setText(thing.getThing().getName());
                    viewsTopicItems[i].classTopicInfo.setText(activity.getString(R.string.hard_level) + thing.getThing().getLevel());
                    viewsTopicItems[i].classTopicLayout.setTag(thing);
                    viewsTopicItems[i].classTopicLayout.setOnClickListener(onClickListener);

                    // The icon gets the cover URL both through load() above and through
                    // ImageHelper here.
                    ImageHelper.displayImage(EvtaTiaEnterpriseApplication.getInstance(), viewsTopicItems[i].classTopicIcon, thing.getThing().getCover());


                }
            }
        }

        /**
         * Grid row for a slice of folder children, where cell i shows child i. Cells past the end
         * of the slice, or whose child has no thing, stay INVISIBLE. When ListUtil reports the
         * slice empty, len is 0 and every cell stays hidden.
         */
        public void bind(List<CourseAlbum> things) {
            int len;
            if (ListUtil.isEmpty(things)) {
                len = 0;
            } else {
                len = things.size();
            }
            for (int i = 0; i < viewsTopicItems.length; i++) {
                viewsTopicItems[i].classTopicLayout.setVisibility(View.INVISIBLE);
                if (i < len) {
                    Thing courseAlbum = things.get(i).getThing();
                    viewsTopicItems[i].classTopicLocked.setVisibility(View.GONE);
                    viewsTopicItems[i].classTopicType.setVisibility(View.GONE);
                    if (courseAlbum != null) {
                        //是否锁住
                        viewsTopicItems[i].classTopicLocked.setVisibility(things.get(i).islock() ? View.VISIBLE : View.GONE);
                        viewsTopicItems[i].classTopicLayout.setVisibility(View.VISIBLE);
                        viewsTopicItems[i].classTopicType.setVisibility(View.VISIBLE);
                        viewsTopicItems[i].classTopicIcon.load(courseAlbum.getCover(), R.mipmap.icon_course_replace);
                        viewsTopicItems[i].classTopicType.setImageResource(
                                courseAlbum.getType() == 0 ? R.mipmap.icon_type_link :
                                        courseAlbum.getType() == 6 ? R.mipmap.icon_type_image_text :
                                                courseAlbum.getType() == 1 ? R.mipmap.icon_type_music :
                                                        courseAlbum.getType() == 2 ? R.mipmap.icon_type_play :
                                                                courseAlbum.getType() == 3 ? R.mipmap.icon_type_play :
                                                                        courseAlbum.getType() == 4 ? R.mipmap.icon_type_challenge :
                                                                                courseAlbum.getType() == 5 ? R.mipmap.icon_type_game : 0);
                        // Unlike the single-topic row, the title and the ImageHelper image come
                        // from the album, while the badge, level and load() cover come from its
                        // thing.
                        viewsTopicItems[i].classTopicTitle.setText(things.get(i).getTitle());
                        viewsTopicItems[i].classTopicInfo.setText(activity.getString(R.string.hard_level) + courseAlbum.getLevel());
                        viewsTopicItems[i].classTopicLayout.setTag(things.get(i));
                        viewsTopicItems[i].classTopicLayout.setOnClickListener(onClickListener);

                        ImageHelper.displayImage(EvtaTiaEnterpriseApplication.getInstance(), viewsTopicItems[i].classTopicIcon, things.get(i).getIcon());
                    }

                }
            }
        }

        /**
         * Shared by every cell of the row, and it reads the album from the tag set in bind.
         * Untagged cells, albums without a thing, and locked albums for non-teachers are ignored.
         * Types 1 and 4 both open MusicDetailActivity with the material, courseware and classroom
         * ids. Type 5 opens the game only when game data exists. Other types do nothing.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                CourseAlbum courseAlbum = (CourseAlbum) v.getTag();
                if (courseAlbum == null) {
                    return;
                }
                if (courseAlbum.getThing() == null) {
                    return;
                }
                if (courseAlbum.islock() && !UserHelper.isTeacher()) {
                    return;
                }
                Thing thing = courseAlbum.getThing();
                if (thing.getType() == 6) {
                    prepareImageTextTopic(thing);
                } else if (thing.getType() == 0) {
                    activity.startActivity(WebActivity.newInstance(activity, thing.getUrl(), thing.getName()));
                } else if (thing.getType() == 1) {
                    MusicDetailActivity.startAction(activity,
                            new GameInfo(thing).setExamine_id(null).setMaterial_id(materialId).setCourseware_id(courseware.getId()).setClassroom_id(classroomId));
                } else if (thing.getType() == 2) {
                    activity.startActivity(FullScreenVideoActivity.newInstance(activity,
                            thing.getVideo(), courseAlbum.getIcon(), thing.getName()));
                } else if (thing.getType() == 3) {
                    activity.startActivity(AudioPlayerActivity.newInstance(activity, thing.getAudio()));
                } else if (thing.getType() == 4) {
                    MusicDetailActivity.startAction(activity,
                            new GameInfo(thing).setExamine_id(null).setMaterial_id(materialId).setCourseware_id(courseware.getId()).setClassroom_id(classroomId));
                } else if (thing.getType() == 5) {
                    if (thing.getGame_data() != null) {
                        GameActivity.startAction(activity, new GameInfo(thing));
                    }
                }
            }
        };
    }

    /**
     * Holds the views of one cell. ColumnHolder builds one per column through GetViewUtils, using
     * the cell view and R.id.
     */
    public class ViewsTopicItem {
        View classTopicLayout;
        RoundedAsyncImageView classTopicIcon;
        //类型
        ImageView classTopicLocked, classTopicType;
        TextView classTopicTitle, classTopicInfo;
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public TitleHolder() {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_title, null, false));
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        /**
         * The header text is the title, three spaces and a count: the number of children for a
         * folder, or 1 for a plain album. A folder with no children gets no count. For example, a
         * folder titled "A" with 12 children shows "A   12".
         */
        public void bind(CourseAlbum courseware) {
            int count;
            if (courseware.isFolder()) {
                if (!ListUtil.isEmpty(courseware.getChildren())) {
                    count = courseware.getChildren().size();
                } else {
                    count = 0;
                }
            } else {
                count = 1;
            }
            String countS = count > 0 ? "   " + count : "";
            tvTitle.setText(courseware.getTitle() + countS);
        }
    }

}
