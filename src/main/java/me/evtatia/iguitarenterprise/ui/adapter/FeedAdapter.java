/*
 * Backs a RecyclerView of feed entries, with an extra load-more footer row at the end whenever the
 * inherited hasMore flag is set. Entries live in mData, which addData and remove edit before
 * calling notifyDataSetChanged. mLocalData keeps a separate set of local entries that is put back
 * at the front of mData each time a load clears the list. getItemCount and getItemViewType agree
 * that the footer is the last position, and onCreateViewHolder and onBindViewHolder choose a
 * FeedHolder or the LoadMoreHolder from that. A bound row stores its entry as the container's tag,
 * and FeedHolder's click handler reads it back to open the detail screen.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.FeedListData.FeedEntity;
import me.evtatia.iguitarenterprise.ui.activity.FeedDetailActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.LoadMoreHolder;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.widget.RoundedAsyncImageView;

/**
 * 动态Adapter
 *
 */
public class FeedAdapter extends BaseRecycleAdapter {
    // 数据类型
    private final static int VIEW_TYPE_DATA = 1;
    // footere
    private final static int VIEW_TYPE_LOAD_MORE = 2;
    // 数据
    private List<FeedEntity> mData = new ArrayList<>();
    /**
     * Entries saved locally, kept apart from mData so that a clearing addData can put them back
     * first; remove also deletes from this list.
     */
    private List<FeedEntity> mLocalData = new ArrayList<>();
    // 标记
    private Object mTag;
    // 上下文
    private Context mContext;

    /**
     * The tag is passed to the URL avatar loads and to the cover loads, so those image requests
     * are grouped under it.
     */
    public FeedAdapter(RecyclerView recycle, Context context, Object tag) {
        super(recycle);
        mTag = tag;
        this.mContext = context;
    }

    /**
     * Holds the views of one feed_grid_item row; only the container listens for clicks.
     */
    public class FeedHolder extends ViewHolder implements View.OnClickListener {
        private RelativeLayout rl_container;
        // 头像
        private ImageView imv_avatar;
        // 封面
        private RoundedAsyncImageView imv_cover;
        // 播放
        private ImageView imv_play;
        // 作者
        private TextView tv_author;
        // 乐谱名
        private TextView tv_name;
        // 点赞数
        private TextView tv_like;
        // 本地
        private TextView tv_locale;
        //等级
        private ImageView imv_exp_level;

        public FeedHolder(View itemView) {
            super(itemView);

            rl_container = itemView.findViewById(R.id.rl_container);
            imv_avatar = itemView.findViewById(R.id.imv_avatar);
            imv_cover = itemView.findViewById(R.id.imv_cover);
            imv_play = itemView.findViewById(R.id.imv_play);
            tv_author = itemView.findViewById(R.id.tv_author);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_like = itemView.findViewById(R.id.tv_like);
            tv_locale = itemView.findViewById(R.id.tv_locale);
            imv_exp_level = itemView.findViewById(R.id.imv_exp_level);
            //点击事件
            rl_container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the detail screen only when the container carries a FeedEntity tag set by
            // onBindViewHolder; any other tag, or none, does nothing.
            if (R.id.rl_container == v.getId()) {
                if (v.getTag() != null && v.getTag() instanceof FeedEntity) {
                    FeedEntity entity = (FeedEntity) v.getTag();
                    mContext.startActivity(FeedDetailActivity.newInstance(mContext, entity));
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_DATA: {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // attachToRoot is false because RecyclerView attaches the row itself, while parent
                // still supplies the layout params.
                View view = inflater.inflate(R.layout.feed_grid_item, parent, false);
                holder = new FeedHolder(view);
            }
            break;
            case VIEW_TYPE_LOAD_MORE: {
                // A new LoadMoreHolder is built each time this type is requested and is also
                // stored in the inherited mFooterHolder field, replacing any earlier footer.
                mFooterHolder = new LoadMoreHolder(mRecyclerView, mOnRefreshListener);
                holder = (LoadMoreHolder) mFooterHolder;
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof FeedHolder) {
            // The index stays in range because only positions below mData.size() get the data view
            // type; the footer takes the extra last position.
            Object obj = mData.get(position);
            if (obj instanceof FeedEntity) {
                FeedEntity datum = (FeedEntity) obj;
                if (datum != null) {
                    // Holders are recycled, so the avatar view is passed to
                    // ImageHelper.cancelImage before this row's own load begins.
                    ImageHelper.cancelImage(mContext, ((FeedHolder) holder).imv_avatar);
                    if (!TextUtils.isEmpty(datum.getAvatar())) {
                        Picasso.with(mContext)
                                .load(datum.getAvatar())
                                .tag(mTag)
                                .placeholder(R.mipmap.icon_replace_head)
                                .into(((FeedHolder) holder).imv_avatar);
                    } else {
                        // Loading the placeholder through Picasso, rather than setting it
                        // directly, replaces any request Picasso still holds for this view.
                        Picasso.with(mContext)
                                .load(R.mipmap.icon_replace_head)
                                .into(((FeedHolder) holder).imv_avatar);
                    }
                    // save_type 1 shows the local label with grade and score joined by a space
                    // (grade A, score 90 gives "A 90") and hides the like count. Any other value
                    // shows the likes instead, selected when has_liked is true. Appending "" turns
                    // the count into text for setText.
                    if (datum.getSave_type() == 1) {
                        ((FeedHolder) holder).tv_locale.setVisibility(View.VISIBLE);
                        ((FeedHolder) holder).tv_like.setVisibility(View.GONE);
                        ((FeedHolder) holder).tv_locale.setText(datum.getGrade() + " " + datum.getScore());
                    } else {
                        ((FeedHolder) holder).tv_locale.setVisibility(View.GONE);
                        ((FeedHolder) holder).tv_like.setVisibility(View.VISIBLE);
                        ((FeedHolder) holder).tv_like.setSelected(datum.isHas_liked());
                        ((FeedHolder) holder).tv_like.setText(datum.getLikes_count() + "");
                    }
                    ((FeedHolder) holder).tv_author.setText("By: " + datum.getNickname());
                    ((FeedHolder) holder).imv_exp_level.setImageResource(ResourceUtil.getLevelResid(datum.getExp_level(), false));

                    // Name and cover are set only when thing_info exists; otherwise both keep what
                    // an earlier binding of this recycled holder left. The cover's pending load is
                    // cancelled before the new cover is loaded with the icon_replace placeholder.
                    if (datum.getThing_info() != null) {
                        ((FeedHolder) holder).tv_name.setText(datum.getThing_info().getName());
                        ((FeedHolder) holder).imv_cover.cancelLoad();
                        ((FeedHolder) holder).imv_cover.load(datum.getThing_info().getCover(), R.mipmap.icon_replace, mTag);
                    }
                }
            }
            ((FeedHolder) holder).rl_container.setTag(obj);
        } else {
            // 刷新footer状态
            resetFooter();
        }
    }

    /**
     * Returns null for the footer position, for an empty list, and for any position at or past
     * mData.size(). With three entries and hasMore set, getItemCount is 4 and position 3 gives
     * null.
     */
    @Override
    protected Object getItem(int position) {
        Object obj = null;
        // 只有一个Footer
        if ((hasMore && position == (getItemCount() - 1)) || ListUtil.isEmpty(mData) || position >= mData.size()) {
            return obj;
        } else {
            return mData.get(position);
        }
    }

    /**
     * 获取列表长度,有更多时加1
     *
     * @return 返回列表长度
     */
    @Override
    public int getItemCount() {
        int size = 0;
        // A null or empty mData counts as zero rows, so with hasMore set only the footer shows.
        if (!ListUtil.isEmpty(mData)) {
            size = mData.size();
        }
        // 有Footer时加1
        return size + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer, and only while hasMore is set: with 5 entries
        // and hasMore, positions 0 to 4 get type 1 and position 5 gets type 2.
        return (hasMore && position == getItemCount() - 1) ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_DATA;
    }

    /**
     * 添加数据
     *
     * @param data
     * @param clear 是否清空
     */
    public void addData(List data, boolean clear) {
        // Delegates with isLocale false, so mLocalData is left as it is.
        addData(data, clear, false);
    }

    /**
     * 添加数据
     *
     * @param data
     * @param clear 是否清空
     */
    public void addData(List data, boolean clear, boolean isLocale) {
        // With clear, mData is rebuilt from the current mLocalData before data is appended. With
        // mLocalData [L1], addData([A, B], true) gives [L1, A, B]; a later addData([A, B], false)
        // gives [L1, A, B, A, B].
        if (clear) {
            mData.clear();
            if (!ListUtil.isEmpty(mLocalData)) {
                mData.addAll(mLocalData);
            }
        }
        // A null data list still applies the clear step and the notify.
        if (null != data) {
            // data replaces mLocalData only after the clear step has already copied the old local
            // entries. On mLocalData [L1], addData([L2], true, true) gives mData [L1, L2] and
            // mLocalData [L2].
            if (isLocale) {
                mLocalData.clear();
                mLocalData.addAll(data);
            }
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 删除指定动态
     *
     * @param id
     */
    public void remove(String id) {
        // An empty or null id changes nothing and sends no notification. Otherwise, in each list
        // the first entry whose id matches ignoring case is removed, at most one per list, and the
        // whole list is redrawn.
        if (!TextUtils.isEmpty(id)) {
            FeedEntity feedEntityDel = null;
            for (FeedEntity entity : mData) {
                if (null != entity && id.equalsIgnoreCase(entity.getId())) {
                    feedEntityDel = entity;
                    break;
                }
            }
            if (null != feedEntityDel) {
                mData.remove(feedEntityDel);
            }

            // Reset so that the entry found in mData is not removed from mLocalData unless it
            // matches there too.
            feedEntityDel = null;
            for (FeedEntity entity : mLocalData) {
                if (null != entity && id.equalsIgnoreCase(entity.getId())) {
                    feedEntityDel = entity;
                    break;
                }
            }
            if (null != feedEntityDel) {
                mLocalData.remove(feedEntityDel);
            }
            notifyDataSetChanged();
        }
    }

    public static String[] avatars = new String[]{
            "http://img.example/avatar/sample01-micro",
            "http://img.example/avatar/sample02-micro",
            "http://img.example/avatar/sample03-micro",
            "http://img.example/avatar/sample04-micro",
            "http://img.example/avatar/sample05-micro",
            "http://img.example/avatar/sample06-micro",
            "http://img.example/avatar/sample07-micro",
            "http://img.example/avatar/sample08-micro",
            "http://img.example/avatar/sample09-micro",
            "http://img.example/avatar/sample10-micro"
    };
    public static String[] names = new String[]{
            "朋友别哭",
            "半斤八两",
            "潇洒走一回",
            "海阔天空",
            "偏偏喜欢你",
            "上海滩",
            "男儿当自强",
            "女人是老虎",
            "So Cool",
            "明明知道相思苦",
            "中国新娘",
            "雨水我问你",
            "",
            "",
            "",
            ""
    };
}
