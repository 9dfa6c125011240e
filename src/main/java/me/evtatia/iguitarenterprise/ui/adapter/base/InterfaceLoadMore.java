/*
 * Load-more operations that an adapter exposes so a page can set the loader callback, report
 * whether more data exists, and pass failure or completion on to its footer.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

/**
 * Adapter相关的加载更多接口
 */
public interface InterfaceLoadMore {

    /**
     * 重置footer状态
     */
    public void resetFooter();

    /**
     * 设置下拉刷新Listener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener);


    /**
     * 是否还有更多
     */
    public void setHasMore(boolean hasMore);

    public void onFaile();

    public void finish();

    public void finishAll();

}
