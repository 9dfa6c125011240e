/*
 * mCurrentState starts idle and load moves it to loading. The caller must then call finish
 * (finished, ready again), onFaile (failed, retried only by a tap) or finishAll (all, blocking
 * loads until reset). A listener that never reports back leaves the footer loading, so no further
 * load starts. reset returns the footer to idle and hides the progress bar and the label and error
 * row, for example before a fresh list.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.squareup.picasso.Picasso;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.util.ToastUtils;

/**
 * The load-more row of a RecyclerView, FooterForList's auto mode for a recycler: its views are
 * options (a ViewAnimator of label and error), progress, label and error. While the user scrolls
 * and this row is on screen, a ready footer starts a load; a tap on the label or error retries.
 */
public class FooterForRecycler implements IFooter, View.OnClickListener {
    private final RecyclerView mRecyclerView;
    private final View mFooterView;
    private final TextView mLabel;
    private final View mError;
    private final ProgressBar mProgressBar;
    private final ViewAnimator mViewAnimator;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Idle counts as ready, so the first qualifying scroll can start a load.
     */
    private int mCurrentState = STATE_IDEL;
    /**
     * onScrolled also fires after layout passes with no scrolling; requiring a non-idle state
     * means only a drag or a fling starts a load.
     */
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    public FooterForRecycler(RecyclerView recyclerView, View footerView) {
        this.mRecyclerView = recyclerView;
        this.mFooterView = footerView;
        this.mViewAnimator = footerView.findViewById(R.id.options);
        this.mProgressBar = footerView.findViewById(R.id.progress);
        this.mLabel = mViewAnimator.findViewById(R.id.label);
        this.mError = mViewAnimator.findViewById(R.id.error);
        mLabel.setOnClickListener(this);
        mError.setOnClickListener(this);
        // The animator takes taps too, so a tap anywhere on the label or error area retries.
        mViewAnimator.setOnClickListener(this);
        recyclerView.addOnScrollListener(mOnScrollListener);
        // Both the progress bar and the options start hidden while the footer is idle.
        initAuto();
    }

    private void initAuto() {
        mProgressBar.setVisibility(View.GONE);
        mViewAnimator.setVisibility(View.GONE);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public boolean isReady() {
        // The loading and all states are not ready, so they block both taps and scroll loads.
        return mCurrentState == STATE_IDEL || mCurrentState == STATE_FINISHED || mCurrentState == STATE_FAILED;
    }

    public void reset() {
        if (mCurrentState != STATE_IDEL) {
            mCurrentState = STATE_IDEL;
            initAuto();
        }
    }

    /**
     * Without network the footer fails instead of loading.
     */
    private void load() {
        if (!EvtaTiaEnterpriseApplication.networkIsOk()) {
            // Shows the error row at once; in the all state onFaile does nothing.
            onFaile();
            return;
        }
        mViewAnimator.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mCurrentState = STATE_LOADING;
        if (mOnRefreshListener != null) {
            // Without a listener the state still becomes loading and stays there until finish,
            // onFaile or finishAll is called.
            mOnRefreshListener.onLoad();
        }
    }

    @Override
    public void onClick(View v) {
        if (isReady()) {
            // Without network a tap shows a toast instead of calling load, which would only switch
            // to the error row.
            if (!EvtaTiaEnterpriseApplication.networkIsOk()) {
                ToastUtils.show(v.getContext(), "网络不可用");
            } else {
                load();
            }
        }
    }

    @Override
    public void onFaile() {
        if (mCurrentState != STATE_ALL) {
            mCurrentState = STATE_FAILED;
            mProgressBar.setVisibility(View.GONE);
            // The code uses child 1 for the error view and child 0 for the label.
            mViewAnimator.setDisplayedChild(1);
            mViewAnimator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Ignored unless a load is running, so a late finish after reset leaves the footer idle.
        if (mCurrentState == STATE_LOADING) {
            mCurrentState = STATE_FINISHED;
            // Finished counts as ready and hides everything, so the next scroll while the row is
            // on screen loads the next page.
            initAuto();
        }
    }

    @Override
    public void finishAll() {
        if (mCurrentState != STATE_ALL) {
            mCurrentState = STATE_ALL;
            mProgressBar.setVisibility(View.GONE);
            // The label's text is set only here, when everything has been loaded.
            mLabel.setText("已加载全部");
            mViewAnimator.setDisplayedChild(0);
            mViewAnimator.setVisibility(View.VISIBLE);
        }
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            mScrollState = newState;
            // As in FooterForList, images pause only while flinging.
            Picasso picasso = Picasso.with(recyclerView.getContext());
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                // Requests tagged with this context, as ImageHelper tags them, wait during a fling
                // and resume once it is dragged or idle.
                picasso.pauseTag(recyclerView.getContext());
            } else {
                picasso.resumeTag(recyclerView.getContext());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The row is on screen while it is a child of the recycler.
            if (mOnRefreshListener != null && mScrollState != RecyclerView.SCROLL_STATE_IDLE
                    && mFooterView.getParent() == mRecyclerView
                    && isReady() && mCurrentState != STATE_FAILED) {
                // The failed state is excluded, so a failing load is not retried on every scroll;
                // only a tap retries it.
                load();
            }
        }
    };
}
