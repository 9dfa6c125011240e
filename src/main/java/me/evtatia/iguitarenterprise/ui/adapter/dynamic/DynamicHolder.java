/*
 * Base row holder for feed entries that keeps the hosting activity and the owning adapter for the
 * click handlers it builds. bind does nothing; subclasses override it and call it first. Each
 * listener factory reads the FeedEntity from the clicked view's tag, so a subclass must call
 * setTag with the entry on a button before a tap reaches that button. The like handler sends a
 * request through the activity. Its callback flips the entry's liked state and count, then asks
 * the adapter to rebind all rows.
 */
package me.evtatia.iguitarenterprise.ui.adapter.dynamic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.ShareInfo;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.ui.dialog.FeedActionDialog;

import org.obvazo.event.ICallBack;

public class DynamicHolder extends RecyclerView.ViewHolder{

    public DynamicHolder(View itemView, BaseActivity activity, BaseRecycleAdapter baseRecycleAdapter) {
        super(itemView);
        this.activity = activity;
        this.baseRecycleAdapter = baseRecycleAdapter;
    }

    public void bind(Activity activity, FeedListData.FeedEntity dynamic) {

    }

    private BaseActivity activity;
    private BaseRecycleAdapter baseRecycleAdapter;

    protected View.OnClickListener getLikeClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Blocks repeat taps while the request is pending; the subclasses' bind enables
                // the button again when the adapter rebinds the row.
                v.setEnabled(false);

                final FeedListData.FeedEntity feedEntity = (FeedListData.FeedEntity)v.getTag();

                // Captured before the request so the toggle is relative to the state at tap time:
                // an entry liked with 5 likes becomes unliked with 4.
                final boolean isLiked = feedEntity.isHas_liked();

                activity.getAPIRequest("add_like_complete", new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {

                        feedEntity.setHas_liked(!isLiked);
                        feedEntity.setLikes_count(feedEntity.getLikes_count()+(isLiked ? -1 : 1));

                        // With a null adapter the rebind is skipped, and the button then stays
                        // disabled.
                        if(baseRecycleAdapter != null)
                        baseRecycleAdapter.notifyDataSetChanged();
                    }
                },null).AddLike(!feedEntity.getThing_info().isShow_score() ,feedEntity.getId(),isLiked);
            }

        };
    }

    protected View.OnClickListener getShareClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FeedListData.FeedEntity dynamic = (FeedListData.FeedEntity)v.getTag();

                // The share event carries share info built from the tapped entry and goes out
                // through the activity's dispatch.
                ActivityEvent activityEvent = new ActivityEvent<>("share_object");

                activityEvent.data = ShareInfo.getWorksShareInfo(dynamic);

                if(activity != null)activity.DispatchEvent(activityEvent);
            }

        };
    }

    protected View.OnClickListener getDropdownClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap and shown for the tagged entry.
                new FeedActionDialog(activity).show((FeedListData.FeedEntity) v.getTag());
            }

        };
    }


}
