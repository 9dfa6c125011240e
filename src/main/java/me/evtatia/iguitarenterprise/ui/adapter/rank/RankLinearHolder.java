/*
 * Renders one row of a ranking list, for either a feed entry or an industry user, into a single
 * inflated layout. Each bind overload sets the column weights, the alternating row state, the
 * medal icon or rank number, the avatar, nickname and level, and then the counters. It then stores
 * the bound item as the tag on the clickable views. The two shared click listeners read that tag
 * back and branch on its runtime type, so bind must run before any click can act. Because the
 * holder is recycled, a view that a bind does not touch keeps what the previous bind set.
 */
package me.evtatia.iguitarenterprise.ui.adapter.rank;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.UserIndustry;
import me.evtatia.iguitarenterprise.ui.activity.FeedDetailActivity;
import me.evtatia.iguitarenterprise.ui.activity.UserProfileActivity;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.utils.GetViewUtils;

public class RankLinearHolder extends RecyclerView.ViewHolder {
    /**
     * Medal images indexed by zero-based position. Both binds read this array only when position <
     * 3, so the index always stays in range.
     */
    private final int[] rankNoResArr = new int[]{R.mipmap.icon_rank_linear_no_one, R.mipmap.icon_rank_linear_no_two, R.mipmap.icon_rank_linear_no_three};
    private final Views views;
    private final BaseActivity activity;

    public RankLinearHolder(BaseActivity activity) {
        // With a null root, the layout_* attributes of the item's root view are not turned into
        // LayoutParams here. The RecyclerView supplies its own when it attaches the row.
        super(LayoutInflater.from(activity).inflate(R.layout.adapter_rank_linear_item, null, false));
        this.activity = activity;
        // The Views holder is built once per holder and reused by every later bind call.
        views = GetViewUtils.CreateViewByHolder(itemView, Views.class, R.id.class);
    }

    /**
     * Avatar clicks open the profile of the uid in the tag, for either item type. Tags of any
     * other type, including none, are ignored.
     */
    private final View.OnClickListener onClickAvatar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof FeedListData.FeedEntity) {
                UserProfileActivity.startAction(activity, StringUtils.getString(((FeedListData.FeedEntity) v.getTag()).getUid()));
            } else if (v.getTag() instanceof UserIndustry) {
                UserProfileActivity.startAction(activity, StringUtils.getString(((UserIndustry) v.getTag()).getUid()));
            }
        }
    };

    /**
     * Row and play clicks behave differently by item type. A feed entry opens its detail screen.
     * An industry user is not navigated here; it is wrapped in an "industry_item_click" event and
     * dispatched to the activity, which must listen under that name.
     */
    private final View.OnClickListener onClickItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof FeedListData.FeedEntity) {
                FeedListData.FeedEntity item = (FeedListData.FeedEntity) v.getTag();
                activity.startActivity(FeedDetailActivity.newInstance(activity, item));
            } else if (v.getTag() instanceof UserIndustry) {
                ActivityEvent<UserIndustry> event = new ActivityEvent<>("industry_item_click");
                event.data = (UserIndustry) v.getTag();
                activity.DispatchEvent(event);
            }
        }
    };

    /**
     * The show flags decide which columns and counters appear. showScore takes priority over
     * showLike for the count. When both are false, the count and its unit label are hidden.
     */
    public void bind(FeedListData.FeedEntity item, int position, boolean showWorkName, boolean showRankNO, boolean showScore, boolean showLike, boolean showScoreLevel) {
        // With a work name, the three columns split 1:1:1. Without one, they split 2:0:1, so the
        // work column takes no width and the author column absorbs its share. The weights are
        // changed in place on the existing LayoutParams.
        if (showWorkName) {
            ((LinearLayout.LayoutParams) views.lyAuthor.getLayoutParams()).weight = 1;
            ((LinearLayout.LayoutParams) views.lyWork.getLayoutParams()).weight = 1;
            ((LinearLayout.LayoutParams) views.lyResult.getLayoutParams()).weight = 1;
        } else {
            ((LinearLayout.LayoutParams) views.lyAuthor.getLayoutParams()).weight = 2;
            ((LinearLayout.LayoutParams) views.lyWork.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) views.lyResult.getLayoutParams()).weight = 1;
        }
        // The selected state alternates by position: rows 0, 2 and 4 are selected, while rows 1
        // and 3 are not.
        views.rankLinearLayout.setSelected(position % 2 == 0);
        // The icon and the number share one slot. If showRankNO is false, both are GONE. Otherwise
        // positions 0–2 show the icon and keep the number INVISIBLE so it still takes space. For
        // example, position 4 makes the icon INVISIBLE and shows the number "5".
        views.rankLinearRankIcon.setVisibility(!showRankNO ? View.GONE : position < 3 ? View.VISIBLE : View.INVISIBLE);
        // The guard keeps rankNoResArr in range. Positions 3 and above pass resource id 0.
        views.rankLinearRankIcon.setImageResource(position < 3 ? rankNoResArr[position] : 0);
        views.rankLinearRankNO.setVisibility(!showRankNO ? View.GONE : position < 3 ? View.INVISIBLE : View.VISIBLE);
        // The displayed rank is one-based: position 0 shows "1".
        views.rankLinearRankNO.setText(String.valueOf(position + 1));
        views.rankLinearAvatar.load(item.getAvatar(), R.mipmap.icon_replace_head);
        views.rankLinearNickname.setText(item.getNickname());

        views.rankLinearLever.setImageResource(ResourceUtil.getLevelResid(item.getExp_level(), false));

        views.rankLinearWorkname.setVisibility(showWorkName ? View.VISIBLE : View.GONE);
        // The work name text is set even when the view is hidden, so getThing_info() is
        // dereferenced for every feed item.
        views.rankLinearWorkname.setText("《" + item.getThing_info().getName() + "》");

        views.rankLinearCount.setVisibility(showScore || showLike ? View.VISIBLE : View.GONE);
        // Example: with showScore false and showLike true, the likes count is shown. With both
        // false, "0" is written into the hidden view.
        views.rankLinearCount.setText(String.valueOf(showScore ? item.getScore() : showLike ? item.getLikes_count() : 0));

        views.rankLinearScoreLevel.setVisibility(showScoreLevel ? View.VISIBLE : View.GONE);
        // The score-level text comes from the score whatever showScore is. Only its visibility
        // follows showScoreLevel.
        views.rankLinearScoreLevel.setText(StringUtils.getString(item.getScore()));
        views.rankLinearMeasurement.setVisibility(showScore || showLike ? View.VISIBLE : View.GONE);
        // The unit label follows the same priority as the count, and is an empty string when
        // neither counter is shown.
        views.rankLinearMeasurement.setText(showScore ? activity.getString(R.string.measurement_score) : showLike ? activity.getString(R.string.measurement_like) : "");

        // The tags are reset on every bind, so a recycled row's listeners always act on the item
        // currently shown.
        views.rankLinearAvatar.setTag(item);
        views.rankLinearAvatar.setOnClickListener(onClickAvatar);
        views.rankLinearLayout.setTag(item);
        views.rankLinearLayout.setOnClickListener(onClickItem);
        // The play button shares the row's listener, so tapping it also opens the feed detail.
        views.rankLinearPlay.setTag(item);
        views.rankLinearPlay.setOnClickListener(onClickItem);
    }

    /**
     * Industry rows use the fixed 2:0:1 layout with no work column. The play button and score
     * level are hidden, and the rank icon or number is always shown. The count is getCount() with
     * the "times" unit.
     */
    public void bind(UserIndustry item, int position) {
        ((LinearLayout.LayoutParams) views.lyAuthor.getLayoutParams()).weight = 2;
        ((LinearLayout.LayoutParams) views.lyWork.getLayoutParams()).weight = 0;
        ((LinearLayout.LayoutParams) views.lyResult.getLayoutParams()).weight = 1;

        // The play button gets neither a tag nor a listener in this overload.
        views.rankLinearPlay.setVisibility(View.GONE);
        views.rankLinearScoreLevel.setVisibility(View.GONE);
        views.rankLinearWorkname.setVisibility(View.GONE);
        views.rankLinearLayout.setSelected(position % 2 == 0);
        views.rankLinearRankIcon.setVisibility(position < 3 ? View.VISIBLE : View.INVISIBLE);
        views.rankLinearRankIcon.setImageResource(position < 3 ? rankNoResArr[position] : 0);
        views.rankLinearRankNO.setVisibility(position < 3 ? View.INVISIBLE : View.VISIBLE);
        views.rankLinearRankNO.setText(String.valueOf(position + 1));
        views.rankLinearAvatar.load(item.getAvatar(), R.mipmap.icon_replace_head);
        views.rankLinearNickname.setText(item.getNickname());

        views.rankLinearLever.setImageResource(ResourceUtil.getLevelResid(item.getExp_level(), false));

        views.rankLinearCount.setText(String.valueOf(item.getCount()));
        views.rankLinearMeasurement.setText(activity.getString(R.string.measurement_times));

        views.rankLinearAvatar.setTag(item);
        views.rankLinearAvatar.setOnClickListener(onClickAvatar);
        views.rankLinearLayout.setTag(item);
        views.rankLinearLayout.setOnClickListener(onClickItem);
    }

    /**
     * lyAuthor, lyWork and lyResult must sit inside a LinearLayout, because bind casts their
     * params to LinearLayout.LayoutParams.
     */
    public class Views {
        private View rankLinearLayout;
        private ImageView rankLinearRankIcon;
        private TextView rankLinearRankNO;
        private RoundedAsyncImageView rankLinearAvatar;
        private TextView rankLinearNickname;
        private ImageView rankLinearLever;
        private TextView rankLinearCount;
        private TextView rankLinearMeasurement;
        private TextView rankLinearWorkname;
        private TextView rankLinearScoreLevel;
        private View rankLinearPlay;

        private View lyAuthor;
        private View lyWork;
        private View lyResult;
    }
}
