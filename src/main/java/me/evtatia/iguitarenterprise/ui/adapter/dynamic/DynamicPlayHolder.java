/*
 * Row holder for play feed entries that inflates its own layout and fills the Views fields from
 * it. bind sets the avatar, nickname, time and counters from the entry. It then tags the like,
 * share and dropdown buttons and the row with the entry, so the listeners from DynamicHolder can
 * read it back on click. DynamicAdapter creates this holder only for its play view type.
 */
package me.evtatia.iguitarenterprise.ui.adapter.dynamic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;

import org.obvazo.utils.GetViewUtils;

public class DynamicPlayHolder extends DynamicHolder {

    /**
     * This initializer runs after the super constructor has set itemView, so the inflated layout
     * is already there to search.
     */
    private Views views = GetViewUtils.CreateViewByHolder(itemView, Views.class,
            R.id.class);

    public DynamicPlayHolder(BaseActivity activity, BaseRecycleAdapter adpater) {

        super(LayoutInflater.from(activity).inflate(R.layout.adapter_dynamic_play_item, null, false), activity, adpater);
    }

    @Override
    public void bind(Activity activity, FeedListData.FeedEntity dynamic) {

        super.bind(activity, dynamic);

        // A null entry leaves the views as an earlier bind of this recycled row set them.
        if (dynamic != null) {

            views.lyContainerPicPlay.setVisibility(View.VISIBLE);

            ImageHelper.displayImageOval(EvtaTiaEnterpriseApplication.getInstance(), views.imgAvatar, dynamic.getAvatar());

            views.tvNickname.setText(dynamic.getNickname());

            views.tvTimeInfo.setText(TimeUtil.getTimeStrBySeconds(dynamic.getTimestamp()));

            views.tvLikeCount.setText(StringUtils.getString(dynamic.getLikes_count()));

            views.tvShareCount.setText(StringUtils.getString(dynamic.getShare_counts()));

            // Tags must be set before any listener fires; they replace the entry from an earlier
            // bind of this recycled row.
            views.btnLike.setTag(dynamic);

            views.btnShare.setTag(dynamic);

            views.btnDropdown.setTag(dynamic);

            views.item.setTag(dynamic);

            // Re-enables a button that the like handler disabled, once the adapter rebinds after
            // the request.
            views.btnLike.setEnabled(true);

            views.btnLike.setOnClickListener(getLikeClickListener());

            views.btnShare.setOnClickListener(getShareClickListener());

            views.btnDropdown.setOnClickListener(getDropdownClickListener());

            String detailText = null;

            // detailText is null here, so the info text is always hidden.
            views.tvDynamicInfo.setVisibility(StringUtils.isEmpty(detailText) ? View.GONE : View.VISIBLE);


            views.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }

    /**
     * Child views of the play layout, filled by GetViewUtils using the R.id class.
     */
    public class Views {

        ImageView imgAvatar;
        ImageView imgLevel;
        View imgSex;
        TextView tvNickname;
        TextView tvTimeInfo;
        TextView tvLikeCount;
        TextView tvShareCount;
        TextView tvDynamicInfo;
        View btnLike;
        View btnShare;
        View btnDropdown;
        View item;
        View lyContainerPicPlay;

        TextView tvDynamicTitle;
        ImageView imgPicPlay;
        View btnPlay;
    }
}
