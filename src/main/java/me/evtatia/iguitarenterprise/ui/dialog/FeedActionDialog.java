/*
 * Shows an action sheet for one feed entry, with cancel, report and a favorite button that toggles
 * whether FavoriteHelper holds the entry. show(FeedEntity) stores the entry first, so the button
 * label, either cancel favorite or favorite, reflects the entry both on first creation and on
 * later shows.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.helper.FavoriteHelper;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.util.DialogUtil;

import org.obvazo.utils.GetViewUtils;

public class FeedActionDialog extends BaseDialog {
    private Views views;
    /**
     * Set by show(FeedEntity) and read by onCreate and the favorite handler; plain show() keeps
     * whatever entry was stored before.
     */
    private FeedListData.FeedEntity feedEntity;

    public FeedActionDialog(Activity context) {
        super(context);
    }

    public FeedActionDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected FeedActionDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void show(FeedListData.FeedEntity feedEntity) {
        this.feedEntity = feedEntity;
        // Before the first show there are no views yet, so this update is skipped and onCreate
        // sets the label from the stored entry instead.
        if (views != null) {
            views.btnFavorite.setText(FavoriteHelper.Contant(feedEntity) ? R.string.cancle_favorite : R.string.favorite);
        }
        show();
    }

    public class Views {
        View btnCancle;
        View btnReport;
        TextView btnFavorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feed_action);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // Runs when show() first creates the dialog, after show(FeedEntity) has already stored the
        // entry.
        views.btnFavorite.setText(FavoriteHelper.Contant(feedEntity) ? R.string.cancle_favorite : R.string.favorite);
        views.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(FeedActionDialog.this);
            }
        });
        views.btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(FeedActionDialog.this);
                // Toggles the favorite state: an entry FavoriteHelper already holds is removed,
                // and any other entry is added.
                if (FavoriteHelper.Contant(feedEntity)) {
                    FavoriteHelper.DeleteFavorite(feedEntity);
                } else {
                    FavoriteHelper.AddFavorite(feedEntity);
                }
                // The label is refreshed from FavoriteHelper after the change, so it shows the new
                // state the next time the dialog appears.
                views.btnFavorite.setText(FavoriteHelper.Contant(feedEntity) ? R.string.cancle_favorite : R.string.favorite);
            }
        });
        views.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }


}
