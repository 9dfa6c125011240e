/*
 * Long-press callback; its method has the same name and signature as the click callback.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

/**
 * Item长按点击事件回调接口
 *
 */
public interface IRecycleItemLongClick {
    public void onItemClick(int position);
}
