/*
 * Reuses ClassMemberAdapter and its MemberHolder but inflates teacher_list_grid_item for rows of
 * view type 1.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.evtatia.iguitarenterprise.R;

public class TeacherListAdapter extends ClassMemberAdapter {
    public TeacherListAdapter(Context context, RecyclerView recyle) {
        super(context, recyle);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // Only view type 1 gets a holder in this override; the row layout is the teacher grid
        // item.
        switch (viewType) {
            case 1: {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.teacher_list_grid_item, parent, false);
                holder = new MemberHolder(view);
            }
            break;
        }
        return holder;
    }
}
