/*
 * Callback that receives the position of a clicked list item.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

public interface IRecycleItemClick {
    /**
     * Item点击事件回调
     */
    public void onItemClick(int position);
}
