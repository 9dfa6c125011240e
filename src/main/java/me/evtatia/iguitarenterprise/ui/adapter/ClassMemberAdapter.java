/*
 * Shows class members as a grid of avatar cells, drawn from the BaseUser objects kept in mData.
 * addData appends to or replaces that list. onBindViewHolder marks teachers, and during class, for
 * a teacher viewer, greys out offline members. Taps and long presses on a cell's background image
 * report the bound position through the inherited itemClick and itemLongClick listeners.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.BaseUser;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;

public class ClassMemberAdapter extends BaseRecycleAdapter {

    protected Context mContext;
    /**
     * A raw list, but onBindViewHolder casts every element to BaseUser, so only BaseUser items may
     * be added.
     */
    protected final List mData = new ArrayList();
    /**
     * Combined with UserHelper.isTeacher in onBindViewHolder to decide whether offline members are
     * greyed.
     */
    private boolean isClassing = false;
    private String classRoomId;


    /**
     * Fallback avatars for members without one, picked by position modulo the array length.
     */
    String[] avatars = {
            "http://img.example/avatar/placeholder01-large",
            "http://img.example/avatar/placeholder02-large",
            "http://img.example/avatar/placeholder03-large",
            "http://img.example/avatar/placeholder04-large",
            "http://img.example/avatar/placeholder05-large",
            "http://img.example/avatar/placeholder06-large",
            "http://img.example/avatar/placeholder07-large",
            "http://img.example/avatar/placeholder08-large",
            "http://img.example/avatar/placeholder09-large",
            "http://img.example/avatar/placeholder10-large",
    };


    public ClassMemberAdapter(Context context) {
        mContext = context;
    }

    public ClassMemberAdapter(Context context,RecyclerView recycle) {
        // Hands the RecyclerView to the base class constructor.
        super(recycle);
        mContext = context;
    }

    public void setClassing(boolean isClassing) {
        this.isClassing = isClassing;
    }

    /**
     * 添加数据
     *
     * @param data    要添加的数据
     * @param isClear 是否清空原始数据
     */
    public void addData(List data, boolean isClear) {
        // With isClear true and null data, the list is still cleared and then redrawn as empty.
        if (isClear) mData.clear();
        if (null != data) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MemberHolder holder = null;
        // getItemViewType always returns 1, so this is the only case that builds a holder.
        switch (viewType) {
            case 1:
                holder = new MemberHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.class_member_gird_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        if (holder instanceof MemberHolder) {
            BaseUser info= (BaseUser) getItem(p);
            String url=info.getAvatar();
            if (TextUtils.isEmpty(url)) {
                // For example, position 13 with 10 fallbacks uses index 3, so neighbouring members
                // without avatars get different images.
                int test=p%avatars.length;
                url = avatars[test];
            }
            // Stays 0 unless the offline branch sets the translucent grey; ImageHelper receives it
            // together with the URL.
            int color = 0;
            // Both branches set the teacher badge and the background drawable, so a recycled cell
            // never keeps the other member's state.
            if(info.getGid() > 0){ //代表老师
                ((MemberHolder) holder).imv_teacher.setVisibility(View.VISIBLE);
                ((MemberHolder) holder).imv_bg.setImageResource(R.drawable.member_teacher_selector);
            }else{
                ((MemberHolder) holder).imv_teacher.setVisibility(View.GONE);
                ((MemberHolder) holder).imv_bg.setImageResource(R.drawable.member_online_selector);
            }
            // Marks imv_bg as selected in the offline case and clears it otherwise, so the
            // selector drawable can show the two states differently.
            if (isClassing && UserHelper.isTeacher() && !info.isOnline()) {  //上课时 老师看到不在线的为 灰色
                color = Color.parseColor("#66333333");
                ((MemberHolder) holder).tv_no_online.setVisibility(View.VISIBLE);
                ((MemberHolder) holder).imv_bg.setSelected(true);
            }else{
                ((MemberHolder) holder).imv_bg.setSelected(false);
                ((MemberHolder) holder).tv_no_online.setVisibility(View.GONE);
            }
            ImageHelper.displayImageWithAll(mContext, ((MemberHolder) holder).imv_avatar, url, R.mipmap.icon_replace_head, 0, 0, 0, color, true, null);
            ((MemberHolder) holder).tv_name.setText(info.getNickname());
            ((MemberHolder) holder).imv_bg.setTag(p);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        private ImageView imv_bg;
        private ImageView imv_avatar;
        private ImageView imv_teacher;
        private TextView tv_name;
        private TextView tv_no_online;
        private View container;

        public MemberHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            tv_name = itemView.findViewById(R.id.tv_name);
            imv_avatar = itemView.findViewById(R.id.imv_avatar);
            imv_bg = itemView.findViewById(R.id.imv_bg);
            tv_no_online = itemView.findViewById(R.id.tv_no_online);
            imv_teacher = itemView.findViewById(R.id.imv_teacher);

            imv_bg.setOnClickListener(this);
            imv_bg.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The instanceof test already rejects a null tag; the listener is called only when one
            // has been set.
            if(v.getTag() != null && v.getTag() instanceof Integer){
                int p = (Integer)v.getTag();
                if(itemClick != null)
                    itemClick.onItemClick(p);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(v.getTag() != null && v.getTag() instanceof Integer){
                int p = (Integer)v.getTag();
                // Returns true only when a long-click listener exists and receives the position.
                if(itemLongClick != null) {
                    itemLongClick.onItemClick(p);
                    return true;
                }
            }
            // When no long-click listener handles it, returning false leaves the long press
            // unconsumed, so a normal click may follow it.
            return false;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or a position at or beyond the size.
        return !ListUtil.isEmpty(mData) && position < mData.size() ? mData.get(position) : null;
    }
}
