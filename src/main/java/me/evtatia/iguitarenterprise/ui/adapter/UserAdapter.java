/*
 * Shows a list of UserInfo in a RecyclerView, with a load-more footer as the extra last row while
 * the inherited hasMore flag is set. setDatas replaces the list contents and redraws.
 * getItemCount, getItemViewType and getItem all treat position getItemCount() - 1 as the footer
 * when hasMore is true. onBindViewHolder dispatches on the view type, handing user rows to
 * UserHolder.bind and refreshing the footer through resetFooter.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.LoadMoreHolder;
import me.evtatia.iguitarenterprise.util.ListUtil;

public class UserAdapter extends BaseRecycleAdapter {
    private static final int VIEW_TYPE_USER = 1;
    private static final int VIEW_TYPE_LOADMORE = 2;

    public class Views {
        View lyItem;
        ImageView imgAvatar;
        ImageView imgSex;
        ImageView imgLevel;
        TextView tvNickName;
        View btnFollow;
    }

    /**
     * Row holder built on adapter_user_item; bind receives the UserInfo for its position.
     */
    class UserHolder extends RecyclerView.ViewHolder {
        Views views;

        public UserHolder() {
            // Inflated with the application context and a null parent, so the layout's root gets
            // no layout params from the RecyclerView.
            super(LayoutInflater.from(EvtaTiaEnterpriseApplication.getInstance()).inflate(R.layout.adapter_user_item, null, false));
        }

        public void bind(UserInfo userInfo) {

        }
    }

    /**
     * Final: setDatas and initData change its contents in place rather than swapping the list.
     */
    final List<UserInfo> userInfos;

    /**
     * Copies the given users into the adapter's own list; a null or empty list leaves it empty.
     */
    public void setDatas(List<UserInfo> userInfos) {
        this.userInfos.clear();
        if (!ListUtil.isEmpty(userInfos))
           this.userInfos.addAll(userInfos);
        notifyDataSetChanged();
    }

    public UserAdapter(BaseActivity activity, RecyclerView mRecyler) {
        super(mRecyler);
        setActivity(activity);
        userInfos = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserHolder vh = null;
        switch (viewType) {
            case VIEW_TYPE_USER:
                vh = new UserHolder();
                break;
            case VIEW_TYPE_LOADMORE:
                // The footer is kept in mFooterHolder and returned for this view type.
                mFooterHolder = new LoadMoreHolder(mRecyclerView, mOnRefreshListener);
                return mFooterHolder;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the position's view type, so the holder cast below matches what
        // onCreateViewHolder made for that type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_USER:
                UserHolder userHolder = (UserHolder) holder;
                userHolder.bind((UserInfo) getItem(position));
                break;
            case VIEW_TYPE_LOADMORE:
                resetFooter();
                break;
        }
    }

    @Override
    protected Object getItem(int position) {
        // The footer position maps to no item; every other position indexes straight into
        // userInfos.
        if (hasMore && position == getItemCount() - 1) {
            return null;
        } else {
            return userInfos.get(position);
        }
    }

    @Override
    public int getItemCount() {
        int size = userInfos.size();
        return size + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return (hasMore && position == getItemCount() - 1) ? VIEW_TYPE_LOADMORE : VIEW_TYPE_USER;
    }

    /**
     * Appends thirty UserInfo objects made by the default constructor, without clearing the list
     * or calling notifyDataSetChanged.
     */
    public void initData() {
        for (int i = 0; i < 30; i++) {
            UserInfo userInfo = new UserInfo();
            userInfos.add(userInfo);
        }
    }
}
