/*
 * Shows system messages from the "system_message" endpoint in a list that supports pull-to-refresh
 * and paging through a load-more footer. onCreate wires both the swipe gesture and the adapter's
 * load callback to getMessages, where true means replace the list and false means append to it.
 * The request callback passes the parsed MessageModel to MessageAdapter.addData and then shows or
 * hides the empty-state tip based on the adapter's item count. MessageAdapter keeps its own list
 * of messages and adds one footer row whenever the inherited hasMore flag is set.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.DemoHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.MessageModel;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.LoadMoreHolder;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.CircleImageView;
import me.evtatia.widget.RecyclerViewItemDecoration;

import org.obvazo.event.ICallBack;

/**
 * Screen that owns the swipe layout, the list and the adapter; getMessages reads and updates the
 * paging cursor mLastId.
 */
public class MessageActivity extends BaseActivity {
    RecyclerView recycle;
    private ActionBarLayout actionBar;
    private SwipeRefreshLayout mSpringLayout;
    private MessageAdapter messageAdapter;
    /**
     * Cursor sent as "last_id" for the next page; a refresh resets it to null so the request
     * starts from the first page.
     */
    private String mLastId;
    ImageView imvBG;
    /**
     * Empty-state text, made visible only when a parsed response leaves the adapter with zero
     * rows.
     */
    TextView tv_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the chat helper's unread counter as soon as the message screen opens.
        DemoHelper.getInstance().clearUnreadCount();
        setContentView(R.layout.activity_message);
        tv_tips = findViewById(R.id.tv_tips);
        imvBG=findViewById(R.id.imvBG);
        // The custom background is optional; without a non-empty src the layout's own background
        // stays.
        StartModel.CustomBackground background = UserHelper.getBackGround("profie_detail");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) {
            ImageHelper.displayImage(this, imvBG, R.mipmap.login_bg, background.getSrc());
        }
        actionBar = findViewById(R.id.actionBar);
        actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View v) {
                finish();
            }
        });
        mSpringLayout = findViewById(R.id.swipe);
        mSpringLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recycle = findViewById(R.id.recycle);
        recycle.setLayoutManager(new LinearLayoutManager(this));
        // 设置item列表间距
        recycle.addItemDecoration(new RecyclerViewItemDecoration(UIHelper.dip2px(8), true));
        // The adapter takes the RecyclerView so its base class can build the load-more footer
        // against it.
        messageAdapter = new MessageAdapter(this, recycle);
        mSpringLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessages(true);
            }
        });
        recycle.setAdapter(messageAdapter);
        // Only onLoad matters here: the footer asks for the next page, which is appended rather
        // than replacing the list.
        messageAdapter.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoad() {
                getMessages(false);
            }
        });
        // Initial load uses refresh mode, so the list starts empty and no last_id is sent.
        getMessages(true);
    }

    /**
     * Builds and sends one page request; isRefresh is captured by the callback so the same flag
     * decides whether addData clears the list.
     */
    private void getMessages(final boolean isRefresh) {
        final API api =getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    // Any non-null event stops the pull-to-refresh spinner, even if its payload
                    // isn't a MessageModel.
                    mSpringLayout.setRefreshing(false);
                    LogUtil.dv(e.rawString);
                    // The instanceof check also rules out a null payload, so the cast below can't
                    // fail.
                    if (e.data != null && e.data.getData() instanceof MessageModel) {
                        MessageModel messageModel = (MessageModel) e.data.getData();
                        if (messageModel != null) {
                            messageAdapter.addData(messageModel.getData(), isRefresh);
                        }
                        // With hasMore set, the footer alone counts as one item, so the tip can
                        // stay hidden while no message is shown.
                        if(messageAdapter.getItemCount() >0){
                            tv_tips.setVisibility(View.GONE);
                        }else{
                            tv_tips.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Must run before the last_id check so a refresh never carries over an old cursor.
        if (isRefresh) {
            mLastId = null;
        }
        if (!TextUtils.isEmpty(mLastId)) {
            params.put("last_id", mLastId);
        }
        // Gson needs the full generic type to parse the body into APIResult<MessageModel>; the
        // callback's instanceof check relies on this.
        Type type = new TypeToken<APIResult<MessageModel>>() {
        }.getType();
        api.get("system_message", params, type);
    }

    /**
     * Adapter with two row kinds: message rows taken from mData, and at most one load-more footer
     * after them.
     */
    public class MessageAdapter extends BaseRecycleAdapter {

        private static final int VIEW_TYPE_DATA = 1;
        private static final int VIEW_TYPE_LOAD_MORE = 2;
        private Context mContext;
        /**
         * Raw list of MessageModel.DataEntity items, filled only through addData.
         */
        private List mData = new ArrayList<>();


        public MessageAdapter(Context context, RecyclerView recyclerView) {
            super(recyclerView);
            mContext = context;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_TYPE_DATA:
                    viewHolder = new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false));
                    break;
                case VIEW_TYPE_LOAD_MORE:
                    // The footer holder is also stored in the inherited mFooterHolder so the base
                    // adapter can reach it.
                    viewHolder = new LoadMoreHolder(mRecyclerView, mOnRefreshListener);
                    mFooterHolder = (LoadMoreHolder) viewHolder;
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer rows are skipped here because getItem returns null for them.
            if (holder instanceof MessageHolder) {
                final MessageModel.DataEntity item = (MessageModel.DataEntity) getItem(position);
                ((MessageHolder) holder).nickname.setText(item.getNickname());
                // Holders are recycled, so the earlier image request on this view is cancelled
                // before the new avatar is loaded.
                ImageHelper.cancelImage(mContext, ((MessageHolder) holder).image);
                ImageHelper.displayAvatar(mContext, ((MessageHolder) holder).image, item.getAvatar());
                ((MessageHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding an empty string turns the author id into the String that
                        // UserProfileActivity.startAction takes.
                        UserProfileActivity.startAction(mContext, item.getAuthor() + "");
                    }
                });
                ((MessageHolder) holder).desc.setText(item.getContent());
                String time = TimeUtil.getTimeAgoStr(item.getTimestamp());
                ((MessageHolder) holder).timeStr.setText(time);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is always the last position. For example, 5 messages with hasMore gives a
            // count of 6, and position 5 is the footer.
            if (hasMore && position == getItemCount() - 1) {
                return VIEW_TYPE_LOAD_MORE;
            }
            return VIEW_TYPE_DATA;
        }

        /**
         * needClear swaps in a new list instead of clearing the old one; a null data list still
         * redraws, which drops the old rows when clearing.
         */
        public void addData(List data, boolean needClear) {
            if (needClear) {
                mData = new ArrayList<>();
            }
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        protected Object getItem(int position) {
            // Returns null for the footer position and for any position outside mData, so callers
            // must check the view type first.
            if (hasMore && position == getItemCount() - 1) {
                return null;
            } else if (ListUtil.isEmpty(mData) || position >= mData.size()) {
                return null;
            }
            return mData.get(position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (!ListUtil.isEmpty(mData)) {
                count = mData.size();
            }
            // One extra slot for the footer only while hasMore is true; with no data and no more
            // pages the count is 0.
            count = count + (hasMore ? 1 : 0);
            return count;
        }

        /**
         * Holds the views of one message row; the row-level onClick is empty, and only the avatar
         * has a click action (set in onBindViewHolder).
         */
        public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nickname, desc, timeStr;
            CircleImageView image;

            public MessageHolder(View itemView) {
                super(itemView);
                nickname = itemView.findViewById(R.id.nickname);
                desc = itemView.findViewById(R.id.desc);
                timeStr = itemView.findViewById(R.id.timestr);
                image = itemView.findViewById(R.id.avatarImageView);
            }

            @Override
            public void onClick(View v) {

            }
        }
    }
}
