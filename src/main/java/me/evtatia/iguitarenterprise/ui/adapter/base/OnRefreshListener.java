/*
 * Swipe-to-refresh callback extended with onLoad for fetching the next page.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

import android.support.v4.widget.SwipeRefreshLayout;

public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    public void onLoad();
}
