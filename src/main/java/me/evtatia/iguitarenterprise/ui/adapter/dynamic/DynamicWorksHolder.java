/*
 * Row holder for works feed entries, the type DynamicAdapter uses for every non-footer row. bind
 * shows the author header, the work's name, cover, grade and score, and the like and share
 * counters. It then tags the buttons and the row with the entry for the shared DynamicHolder
 * listeners. The like button's selected state mirrors has_liked, so after the like callback flips
 * it and the adapter rebinds, the button shows the new state. Tapping the row opens
 * FeedDetailActivity for the tagged entry.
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
import me.evtatia.iguitarenterprise.ui.activity.FeedDetailActivity;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;

import org.obvazo.utils.GetViewUtils;

public class DynamicWorksHolder extends DynamicHolder {

    /**
     * This initializer runs after the super constructor has set itemView, so the inflated layout
     * is already there to search.
     */
    private Views views = GetViewUtils.CreateViewByHolder(itemView, Views.class,
            R.id.class);

    public DynamicWorksHolder(BaseActivity activity, BaseRecycleAdapter adpater) {

        super(LayoutInflater.from(activity).inflate(R.layout.adapter_dynamic_works_item, null, false), activity, adpater);
    }

    @Override
    public void bind(final Activity activity, final FeedListData.FeedEntity dynamic) {

        super.bind(activity, dynamic);

        // getThing_info is read without a check, so a non-null entry must carry thing info.
        if (dynamic != null) {

            ImageHelper.displayImageOval(EvtaTiaEnterpriseApplication.getInstance(), views.imgAvatar, dynamic.getAvatar());

            views.lyContainerWorks.setVisibility(View.VISIBLE);

            views.tvScoreLevel.setText(StringUtils.getString(dynamic.getGrade()));

            views.tvWorksName.setText(dynamic.getThing_info().getName());

            ImageHelper.displayImage(EvtaTiaEnterpriseApplication.getInstance(), views.imgWorksIcon, dynamic.getThing_info().getCover());

            views.tvScoreValue.setText(StringUtils.getString(dynamic.getScore()));

            views.tvNickname.setText(dynamic.getNickname());

            // The sex view is selected exactly when getSex returns 0.
            views.imgSex.setSelected(dynamic.getSex() == 0);

            views.tvTimeInfo.setText(TimeUtil.getTimeStrBySeconds(dynamic.getTimestamp()));

            views.tvLikeCount.setText(StringUtils.getString(dynamic.getLikes_count()));

            views.tvShareCount.setText(StringUtils.getString(dynamic.getShare_counts()));

            views.btnLike.setTag(dynamic);

            views.btnShare.setTag(dynamic);

            views.btnDropdown.setTag(dynamic);

            views.item.setTag(dynamic);

            // Re-enables a button that the like handler disabled, once the adapter rebinds after
            // the request.
            views.btnLike.setEnabled(true);

            // The selected state follows has_liked on each bind, showing the toggle made in the
            // like callback.
            views.btnLike.setSelected(dynamic.isHas_liked());

            views.btnLike.setOnClickListener(getLikeClickListener());

            views.btnShare.setOnClickListener(getShareClickListener());

            views.btnDropdown.setOnClickListener(getDropdownClickListener());

            String detailText = null;

            // detailText is null here, so the info text is always hidden.
            views.tvDynamicInfo.setVisibility(StringUtils.isEmpty(detailText) ? View.GONE : View.VISIBLE);


            views.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the entry from the row's tag, which this same bind set to the entry.
                    FeedListData.FeedEntity feedEntity = (FeedListData.FeedEntity) v.getTag();

                    // Uses the activity passed to bind, which is final so this inner class can use
                    // it, and starts the Intent that newInstance builds.
                    activity.startActivity(FeedDetailActivity.newInstance(activity,feedEntity));

                }
            });

        }
    }

    /**
     * Child views of the works layout, filled by GetViewUtils using the R.id class.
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
        View lyContainerWorks;

        TextView tvScoreLevel;
        TextView tvWorksName;
        ImageView imgWorksIcon;
        TextView tvScoreValue;
    }
}
