/*
 * Base for RecyclerView adapters that keeps an activity, an event dispatcher, item click and
 * long-click callbacks and a load-more footer, and passes load-more state changes on to that
 * footer. setHasMore chooses between finish and finishAll on the footer and then rebinds the list.
 * The footer calls are null-checked, so they have no effect until mFooterHolder and its
 * FooterForRecycler exist.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

import android.support.v7.widget.RecyclerView;

import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.event.EventDispatcher;

/**
 * 常用的RecycleAdapter
 *
 *            实现了InterfaceLoadMore,可以有加载更多的回调，页面需要的话加这个就好
 *
 */
public abstract class BaseRecycleAdapter<T,VH extends RecyclerView.ViewHolder> extends BaseRecyclerSwipeAdapter<VH>
        implements InterfaceLoadMore {

    public BaseActivity activity;
    protected IRecycleItemClick itemClick;
    protected IRecycleItemLongClick itemLongClick;

    protected EventDispatcher dispatcher;
    public void setEventDispatcher(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }


    public void setItemClick(IRecycleItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setItemLongClick(IRecycleItemLongClick itemLongClick) {
        this.itemLongClick = itemLongClick;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void ShowToast(String pWarningText,int icon){
        ToastUtils.showCustom(pWarningText,icon);
    }

    public void ShowToast(String pWarningText) {
        ToastUtils.showCustom(pWarningText);
    }

    public void ShowToast(int pWarningText) {
        ToastUtils.showCustom(pWarningText);
    }

    public void ShowToast(int pWarningText,int icon) {
        ToastUtils.showCustom(pWarningText,icon);
    }

    /**
     * Footer holder that gets every resetFooter, onFaile, finish and finishAll call; while it is
     * null these calls do nothing.
     */
    protected LoadMoreHolder mFooterHolder;
    protected RecyclerView mRecyclerView;

    public void setRecyclerView(RecyclerView mRecyclerView){
        this.mRecyclerView = mRecyclerView;
    }
    public BaseRecycleAdapter(){

    }
    public BaseRecycleAdapter(RecyclerView mRecyler){
        this.mRecyclerView = mRecyler;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    protected OnRefreshListener mOnRefreshListener;
    /**
     * 取指定位置的数据，子类按需覆盖，默认返回null
     */
    protected  T getItem(int position){
        return null;
    }

    protected boolean hasMore;
    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // True ends the current page load through finish, while false calls finishAll so the
        // footer shows that everything is loaded.
        if(hasMore){
            finish();
        }else{
            finishAll();
        }
        // Rebinds after the footer update so the list is redrawn with the new flag.
        notifyDataSetChanged();
    }

    @Override
    public void resetFooter() {
        if(mFooterHolder!=null && mFooterHolder.footerForRecycler!=null){
            mFooterHolder.footerForRecycler.reset();
        }
    }

    @Override
    public void onFaile() {
        if(mFooterHolder!=null && mFooterHolder.footerForRecycler!=null){
            mFooterHolder.footerForRecycler.onFaile();
        }
    }

    @Override
    public void finishAll() {
        if(mFooterHolder!=null && mFooterHolder.footerForRecycler!=null){
            mFooterHolder.footerForRecycler.finishAll();
        }
    }

    @Override
    public void finish() {
        if(mFooterHolder!=null && mFooterHolder.footerForRecycler!=null){
            mFooterHolder.footerForRecycler.finish();
        }
    }
}
