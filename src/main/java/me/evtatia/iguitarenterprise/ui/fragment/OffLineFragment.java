/*
 * Offline-download manager: lists local videos through DownloadManagerAdapter, offers start and
 * pause for the current download, and has an edit mode for selecting and deleting items. onCreate
 * prunes DownLoadHelper's records before any view exists. onViewCreated registers the fragment
 * with DownLoadHelper, binds views, routes all six buttons through one click listener and
 * subscribes to "selected_all" and "download_action" events to keep the select-all button and
 * empty icon in sync. Edit mode swaps the lyControl bar for the lyManange bar and back.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.DownLoadHelper;
import me.evtatia.iguitarenterprise.model.VideoLocalInfo;
import me.evtatia.iguitarenterprise.ui.adapter.DownloadManagerAdapter;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class OffLineFragment extends BaseFragment {
    private Views views;
    private DownloadManagerAdapter mAdapter;

    public static OffLineFragment newInstance() {
        OffLineFragment fragment = new OffLineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three calls run in onCreate, before onViewCreated builds the adapter.
        DownLoadHelper.clearUneffectUrls();// 清除无效的urls
        DownLoadHelper.clearUneffectLocalInfos();//清除无效的缓存信息
        DownLoadHelper.checkCurrentLoading();//检查当前的下载信息
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_off_line, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is handed to DownLoadHelper before addListener subscribes to the events.
        DownLoadHelper.setManangeDispathcer(this);
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        // Both bars start hidden. lyManange appears only after Edit, and lyControl only after
        // Delete or Cancel.
        views.lyControl.setVisibility(View.GONE);
        views.lyManange.setVisibility(View.GONE);

        views.btnPause.setOnClickListener(clickListener);
        views.btnStart.setOnClickListener(clickListener);

        views.btnEdit.setOnClickListener(clickListener);
        views.btnSelecte.setOnClickListener(clickListener);
        views.btnDelete.setOnClickListener(clickListener);
        views.btnCancle.setOnClickListener(clickListener);

        // The button's selected flag is the only record here of whether select-all is on.
        views.btnSelecte.setSelected(false);

        views.recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new DownloadManagerAdapter((BaseActivity) getActivity(), views.recycler);
        mAdapter.setEventDispatcher(eventDispatcher);
        views.recycler.setAdapter(mAdapter);
        // The empty icon shows when the adapter has zero items.
        views.iconEmpty.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        addListener();
    }


    private void addListener() {
        // The button follows the adapter: after select-all, unchecking one item makes
        // isAllSelected false and clears the button.
        AddEventListener("selected_all", new ICallBack<ActivityEvent>() {
            @Override
            public void CallBackFunction(ActivityEvent arg) {
                views.btnSelecte.setSelected(mAdapter.isAllSelected());
            }
        });
        AddEventListener("download_action", new ICallBack<ActivityEvent<VideoLocalInfo>>() {
            @Override
            public void CallBackFunction(ActivityEvent<VideoLocalInfo> arg) {
                // The empty state is recomputed before rows are redrawn for any download action.
                views.iconEmpty.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //管理  编辑  全选操作处理
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity against the bound views.
            if (v == views.btnPause) {
                // Pause acts only while loading. Start needs a pending download and no active one,
                // so pressing Start twice does not start the same item again.
                if (DownLoadHelper.isLoading()) {
                    DownLoadHelper.doPauseLoading();
                }
            } else if (v == views.btnStart) {
                if (DownLoadHelper.hasLoadingInfo() && !DownLoadHelper.isLoading()) {
                    VideoLocalInfo info = DownLoadHelper.getCurrentInfo();
                    DownLoadHelper.doStartLoading(info);
                }
            } else if (v == views.btnEdit) {
                views.lyControl.setVisibility(View.GONE);
                views.lyManange.setVisibility(View.VISIBLE);
                mAdapter.setEdit(true);
                mAdapter.notifyDataSetChanged();
            } else if (v == views.btnSelecte) {
                // Reads the current state and applies its inverse to both button and adapter:
                // selected true gives false and deselects every row.
                boolean isAllSelecte = views.btnSelecte.isSelected();
                views.btnSelecte.setSelected(!isAllSelecte);
                mAdapter.setAllSelecteState(isAllSelecte ? false : true);
                mAdapter.notifyDataSetChanged();
            } else if (v == views.btnDelete) {
                views.lyControl.setVisibility(View.VISIBLE);
                views.lyManange.setVisibility(View.GONE);
                // Deletes whatever DownLoadHelper reports as selected, then leaves edit mode and
                // clears the select-all button.
                DownLoadHelper.doDeleteLoaded(DownLoadHelper.getSelected());
                views.btnSelecte.setSelected(false);
                mAdapter.setEdit(false);
                mAdapter.notifyDataSetChanged();
            } else if (v == views.btnCancle) {
                // Cancel leaves edit mode and clears the selection without deleting anything.
                views.lyControl.setVisibility(View.VISIBLE);
                views.lyManange.setVisibility(View.GONE);
                mAdapter.setEdit(false);
                mAdapter.setAllSelecteState(false);
                views.btnSelecte.setSelected(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Filled in onViewCreated by GetViewUtils.CreateViewByHolder. The fields are null before that
     * call.
     */
    public class Views {
        private RecyclerView recycler;
        private View btnStart;
        private View btnPause;
        private View btnEdit;
        private View lyManange;
        private View lyControl;
        private View btnCancle;
        private View iconEmpty;
        private View btnSelecte;
        private View btnDelete;
    }

}
