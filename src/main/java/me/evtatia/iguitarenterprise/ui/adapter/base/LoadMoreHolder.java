/*
 * RecyclerView holder for the load-more row. It inflates the footer layout from the application
 * context with no parent, wraps it in a FooterForRecycler bound to the given RecyclerView, and
 * hands that footer the refresh listener.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;

/**
 * 初始化一个footer
 *
 */
public class LoadMoreHolder extends RecyclerView.ViewHolder {

    public final FooterForRecycler footerForRecycler;

    public LoadMoreHolder(RecyclerView recyclerView, OnRefreshListener onRefreshListener) {
        super(LayoutInflater.from(EvtaTiaEnterpriseApplication.getInstance()).inflate(R.layout.adapter_load_more, null, false));
        footerForRecycler = new FooterForRecycler(recyclerView, itemView);
        footerForRecycler.setOnRefreshListener(onRefreshListener);
    }
}
