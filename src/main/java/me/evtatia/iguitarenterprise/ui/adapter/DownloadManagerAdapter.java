/*
 * Lists the downloaded videos from DownLoadHelper and, while a download is in progress, one more
 * row for that download, with swipe-to-delete on each row. Every bind reads DownLoadHelper's
 * shared state, so each listener changes that state and then calls notifyDataSetChanged to redraw.
 * In edit mode each row shows a select button and tapping a row does not play it. isAllSelected
 * and setAllSelecteState cover both the finished list and the current download. Start and pause
 * act on the current download, and only that download's row shows those buttons and its progress.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.DownLoadHelper;
import me.evtatia.iguitarenterprise.model.VideoLocalInfo;
import me.evtatia.iguitarenterprise.ui.activity.FullScreenVideoActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class DownloadManagerAdapter extends BaseRecycleAdapter {

    /**
     * Read on bind and on row taps. setEdit does not redraw, so the caller must refresh the list
     * before select buttons appear or hide.
     */
    private boolean isEdit;

    public DownloadManagerAdapter(BaseActivity activity, RecyclerView mRecyler) {
        // The RecyclerView goes to the base class, whose swipe item manager mItemManger is used on
        // bind and on delete.
        super(mRecyler);
        this.activity = activity;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new DownloadHolder(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadHolder downloadHolder = (DownloadHolder) holder;
        downloadHolder.bind((VideoLocalInfo) getItem(position));
        if (downloadHolder.itemViews.swipeLayout != null) {
            // Registers the row's SwipeLayout with the item manager for this position, so open or
            // closed swipe state follows the position rather than the reused view.
            mItemManger.bindView(downloadHolder.itemViews.swipeLayout, position);
        }
    }

    @Override
    protected Object getItem(int position) {
        // Positions below the finished list's size index into that list, and any later position
        // returns the current download. E.g. with 3 finished videos plus one running, position 3
        // returns getCurrentInfo().
        int count = 0;
        count += DownLoadHelper.getVideoLocalInfos().size();
        if (position < count) {
            return DownLoadHelper.getVideoLocalInfos().get(position);
        } else {
            count += DownLoadHelper.hasLoadingInfo() ? 1 : 0;
            return DownLoadHelper.getCurrentInfo();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count += DownLoadHelper.getVideoLocalInfos().size();
        // One extra row is counted only while hasLoadingInfo() is true.
        return count + (DownLoadHelper.hasLoadingInfo() ? 1 : 0);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Names the child view in each row that the swipe support treats as its SwipeLayout.
        return R.id.swipeLayout;
    }

    /**
     * 判断是否全部选择
     */
    public boolean isAllSelected() {
        List<VideoLocalInfo> videoLocalInfos = DownLoadHelper.getVideoLocalInfos();
        // The current download counts too, so any unselected row of either kind gives false. With
        // no rows at all the result is true.
        if (DownLoadHelper.hasLoadingInfo()) {
            VideoLocalInfo info = DownLoadHelper.getCurrentInfo();
            if (!info.isSelected())
                return false;
        }
        for (int i = 0; i < videoLocalInfos.size(); i++) {
            if (!videoLocalInfos.get(i).isSelected())
                return false;
        }
        return true;
    }

    /**
     * 设置全部选择
     */
    public void setAllSelecteState(boolean selecte) {
        List<VideoLocalInfo> videoLocalInfos = DownLoadHelper.getVideoLocalInfos();
        for (int i = 0; i < videoLocalInfos.size(); i++) {
            videoLocalInfos.get(i).setSelected(selecte);
        }
        if (DownLoadHelper.hasLoadingInfo()) {
            VideoLocalInfo info = DownLoadHelper.getCurrentInfo();
            info.setSelected(selecte);
        }
    }

    class DownloadHolder extends RecyclerView.ViewHolder {

        private View.OnClickListener itemSelecteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLocalInfo info = (VideoLocalInfo) v.getTag();
                // Toggles the tagged row's flag and redraws. The "selected_all" event is
                // dispatched after every toggle, whether or not all rows are now selected.
                info.setSelected(!info.isSelected());
                notifyDataSetChanged();
                if (dispatcher != null)
                    dispatcher.DispatchEvent(new ActivityEvent<>("selected_all"));
            }
        };

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLocalInfo info = (VideoLocalInfo) v.getTag();
                if (info == null)
                    return;
                // Plays only outside edit mode, and only when DownLoadHelper reports the URL as
                // loaded.
                if (!isEdit && DownLoadHelper.hasLoadedVideoByRegist(info.getUrl())) {
                    activity.startActivity(FullScreenVideoActivity.newInstance(activity, info.getUrl(), info.getCover(), info.getName()));
                }
            }
        };

        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLocalInfo info = (VideoLocalInfo) v.getTag();
                // Compared by identity: the current download's row deletes that download. Any
                // other row deletes the finished file by name and URL, drops its shown swipe
                // layout, closes open rows and redraws.
                if (DownLoadHelper.getCurrentInfo() == info) {
                    DownLoadHelper.doDeleteLoading();
                } else {
                    DownLoadHelper.doDeleteLoaded(info.getName(), info.getUrl());
                    mItemManger.removeShownLayouts(itemViews.swipeLayout);
                    mItemManger.closeAllItems();
                    notifyDataSetChanged();
                }
            }
        };
        private View.OnClickListener startClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start and pause ignore the row's tag and act on the current download, the only
                // row where these buttons are visible.
                DownLoadHelper.doStartLoading(DownLoadHelper.getCurrentInfo());
                notifyDataSetChanged();
            }
        };
        private View.OnClickListener pauseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadHelper.doPauseLoading();
                notifyDataSetChanged();
            }
        };
        /**
         * Filled from itemView by GetViewUtils.CreateViewByHolder, which is given R.id.class. The
         * listeners above are created once per holder and reused across binds.
         */
        private ItemViews itemViews;

        public DownloadHolder(BaseActivity activity) {
            super(LayoutInflater.from(activity).inflate(R.layout.adapter_download_item, null, false));
            itemViews = (ItemViews) GetViewUtils.CreateViewByHolder(itemView, ItemViews.class, R.id.class);
        }

        void bind(VideoLocalInfo videoLocalInfo) {
            itemViews.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            itemViews.swipeLayout.setSwipeEnabled(true);
            // This identity check sets which controls the row shows. The current download's row
            // shows start while paused, pause while running, and its state, speed and progress.
            // Every other row shows the play button instead.
            boolean isCurrentLoading = DownLoadHelper.getCurrentInfo() == videoLocalInfo;
            boolean isLoading = DownLoadHelper.isLoading();
            itemViews.itemStart.setVisibility((isCurrentLoading && !isLoading) ? View.VISIBLE : View.GONE);
            itemViews.itemPause.setVisibility((isCurrentLoading && isLoading) ? View.VISIBLE : View.GONE);
            itemViews.btnSelecte.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            itemViews.itemPlayBtn.setVisibility(!isCurrentLoading ? View.VISIBLE : View.GONE);
            itemViews.itemLoadingState.setVisibility((isCurrentLoading) ? View.VISIBLE : View.GONE);
            itemViews.itemLoadSpeed.setVisibility((isCurrentLoading) ? View.VISIBLE : View.GONE);
            itemViews.itemDownloadProgress.setVisibility((isCurrentLoading) ? View.VISIBLE : View.GONE);
            itemViews.btnSelecte.setSelected(videoLocalInfo.isSelected());
            itemViews.title.setText(videoLocalInfo.getName());
            // The bar only displays progress: it is disabled so it cannot be dragged, and progress
            // is read against a maximum of 100.
            itemViews.itemDownloadProgress.setEnabled(false);
            itemViews.itemDownloadProgress.setMax(100);
            itemViews.itemDownloadProgress.setProgress(videoLocalInfo.getProgress());
            // State text follows the global loading flag. Speed is measured as 0 while nothing
            // downloads, then suffixed with "/S".
            itemViews.itemState.setText(isLoading ? R.string.message_loading : R.string.message_load_pause);
            itemViews.itemLoadInfo.setText(videoLocalInfo.getFileState(isCurrentLoading));
            itemViews.itemLoadSpeed.setText(StringUtils.measureSize(isLoading ? DownLoadHelper.getDownLoadSpeed() : 0L) + "/S");

            // Tags carry this row's item to the shared listeners, which read it back with getTag.
            itemViews.lyLoad.setTag(videoLocalInfo);
            itemViews.btnDelete.setTag(videoLocalInfo);
            itemViews.btnSelecte.setTag(videoLocalInfo);

            itemViews.lyLoad.setOnClickListener(itemClickListener);
            itemViews.btnDelete.setOnClickListener(deleteClickListener);
            itemViews.btnSelecte.setOnClickListener(itemSelecteListener);
            itemViews.itemStart.setOnClickListener(startClickListener);
            itemViews.itemPause.setOnClickListener(pauseClickListener);
            ImageHelper.displayImage(activity, itemViews.itemIcon, R.mipmap.icon_replace, videoLocalInfo.getCover());
        }

    }

    /**
     * View fields for one download row, filled by GetViewUtils in the holder's constructor.
     */
    public class ItemViews {
        SwipeLayout swipeLayout;
        View btnDelete;
        View lyLoad;
        ImageView itemIcon;
        TextView title;
        TextView itemState;
        TextView itemLoadInfo;
        TextView itemLoadSpeed;
        View itemPlayBtn;
        View btnSelecte;
        View itemStart;
        View itemPause;
        View itemLoadingState;
        SeekBar itemDownloadProgress;
    }

}
