/*
 * Row holder for feed entries with text and pictures; its layout holds a horizontal RecyclerView
 * of images. bind sets up that inner list with a fresh DynamicPictureAdapter and sizes it from a
 * dimension resource. It then fills the header and counters and sets the click tags the same way
 * the other dynamic holders do. DynamicAdapter creates it for its text-and-pictures view type.
 */
package me.evtatia.iguitarenterprise.ui.adapter.dynamic;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;

import org.obvazo.utils.GetViewUtils;

public class DynamicTextPicHolder extends DynamicHolder {

    /**
     * Holds the adapter of the inner image strip; a new one replaces it on every bind.
     */
    private DynamicPictureAdapter adapter;

    /**
     * This initializer runs after the super constructor has set itemView, so the inflated layout
     * is already there to search.
     */
    private Views views = GetViewUtils.CreateViewByHolder(itemView, Views.class,
            R.id.class);

    public DynamicTextPicHolder(BaseActivity activity, BaseRecycleAdapter adpater) {

        super(LayoutInflater.from(activity).inflate(R.layout.adapter_dynamic_text_pics_item, null, false), activity, adpater);
    }

    @Override
    public void bind(Activity activity, FeedListData.FeedEntity dynamic) {

        super.bind(activity, dynamic);

        if (dynamic != null) {

            // Sets a new horizontal layout manager on each bind, replacing any set by an earlier
            // bind of this recycled row.
            views.rvPics.setLayoutManager(new LinearLayoutManager(EvtaTiaEnterpriseApplication.getInstance(),LinearLayoutManager.HORIZONTAL,false));

            adapter = new DynamicPictureAdapter();

            // The same URL is added three times, so the strip shows three images whatever the
            // entry holds.
            ArrayList datas = new ArrayList();

            String url = "http://image.so.com/zv?ch=photography#ch=photography&lightboxindex=7&groupid=912e322b5cc5b042fcce9a2ecd2e80d7&itemindex=0&dataindex=8";

            datas.add(url);

            datas.add(url);

            datas.add(url);

            adapter.setDatas(datas);

            views.rvPics.setAdapter(adapter);

            // The height comes from image_size_dynamic_height, rounded to whole pixels by
            // getDimensionPixelOffset; setLayoutParams is called again so the new height takes
            // effect.
            ViewGroup.LayoutParams layoutParams = views.rvPics.getLayoutParams();

            layoutParams.height = EvtaTiaEnterpriseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.image_size_dynamic_height);

            views.rvPics.setLayoutParams(layoutParams);

            views.lyContainerPics.setVisibility(View.VISIBLE);

            ImageHelper.displayImageOval(EvtaTiaEnterpriseApplication.getInstance(), views.imgAvatar, dynamic.getAvatar());

            views.tvNickname.setText(dynamic.getNickname());

            // The sex view is selected exactly when getSex returns 0.
            views.imgSex.setSelected(dynamic.getSex() == 0);

            views.tvTimeInfo.setText(TimeUtil.getTimeStrBySeconds(dynamic.getTimestamp()));

            views.tvLikeCount.setText(StringUtils.getString(dynamic.getLikes_count()));

            views.tvShareCount.setText(StringUtils.getString(dynamic.getShare_counts()));

            // Tags must be set before any listener fires, because the DynamicHolder handlers read
            // the entry from them.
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
     * Child views of the text-and-pictures layout, filled by GetViewUtils using the R.id class.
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
        View lyContainerPics;

        RecyclerView rvPics;
    }
}
