/*
 * Adds a load-more footer to a ListView and moves it through the IFooter states: idle, loading,
 * finished, all and failed. A load starts either from a tap on the footer or, in Auto mode, from
 * scrolling near the end of the list, and it then calls OnRefreshListener.onLoad. The caller
 * reports back with finish, finishAll or onFaile. LoadMode.init redraws the footer for the current
 * mode whenever the state becomes ready again. It also pauses Picasso requests tagged with the
 * list's context during flings, and it hides the footer while the adapter is empty.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.squareup.picasso.Picasso;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.util.ToastUtils;

public class FooterForList implements IFooter, View.OnClickListener,
        AbsListView.OnScrollListener{
    private ListView mListView;
    private View mFooterView;
    private TextView mLabel;
    private View mError;
    private ProgressBar mProgressBar;
    private ViewAnimator mViewAnimator;
    private OnRefreshListener mOnRefreshListener;
    private FooterForList.LoadMode mLoadMode = FooterForList.LoadMode.Auto;
    private int mCurrentState = 0;
    private int mScrollState = 0;
    private EvtaTiaEnterpriseApplication mApplication;
    public FooterForList(ListView listView) {
        this.mListView = listView;
        mApplication = EvtaTiaEnterpriseApplication.getInstance();
        this.mFooterView = LayoutInflater.from(listView.getContext()).inflate(R.layout.z_footer_view, listView, false);
        this.mViewAnimator = this.mFooterView.findViewById(R.id.options);
        this.mProgressBar = this.mFooterView.findViewById(R.id.progress);
        this.mLabel = this.mViewAnimator.findViewById(R.id.label);
        this.mError = this.mViewAnimator.findViewById(R.id.error);
        // The last argument false makes the footer not selectable as a list item. Setting the
        // scroll listener replaces any listener the list already had.
        this.mListView.addFooterView(this.mFooterView, (Object)null, false);
        this.mListView.setOnScrollListener(this);
        this.mLabel.setOnClickListener(this);
        this.mError.setOnClickListener(this);
        // Taps on the error view or the animator go to the label through performClick, so they
        // share one load path.
        this.mViewAnimator.setOnClickListener(this);
        this.mLoadMode.init(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.mLabel)) {
            // Only idle, finished and failed count as ready, so taps are ignored while loading and
            // after finishAll.
            if (this.isReady()) {
                if(!mApplication.networkIsOk()){
                    ToastUtils.show(v.getContext(), "网络不可用");
                }else {
                    // reset restores the mode's layout before the progress bar and the loading
                    // label are shown.
                    this.reset();
                    this.mProgressBar.setVisibility(0);
                    this.mCurrentState = STATE_LOADING;
                    this.mLabel.setText("正在加载...");
                    if (this.mOnRefreshListener != null) {
                        this.mOnRefreshListener.onLoad();
                    }
                }
            }
        } else {
            this.mLabel.performClick();
        }
    }



    public void setAdapter(ListAdapter adapter) {
        if(this.mListView != null && adapter != null) {
            // The observer is registered so that footer visibility follows whether the adapter is
            // empty.
            adapter.registerDataSetObserver(this.mDataSetObserverImpl);
            this.mListView.setAdapter(adapter);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public void setLoadMode(LoadMode loadMode) {
        // Redraws only when the mode really changes.
        if(loadMode != this.mLoadMode) {
            this.mLoadMode = loadMode;
            this.mLoadMode.init(this);
        }

    }

    public boolean isReady() {
        return this.mCurrentState == STATE_IDEL || this.mCurrentState == STATE_FINISHED || this.mCurrentState == STATE_FAILED;
    }

    public void reset() {
        // Does nothing when the state is already idle, so a repeated reset does not redraw.
        if(this.mCurrentState != STATE_IDEL) {
            this.mCurrentState = STATE_IDEL;
            this.mLoadMode.init(this);
        }

    }

    @Override
    public void onFaile() {
        // A failure never replaces the all-loaded state. Otherwise it hides progress and shows the
        // animator's second child.
        if(this.mCurrentState != STATE_ALL) {
            this.mCurrentState = STATE_FAILED;
            this.mProgressBar.setVisibility(8);
            this.mViewAnimator.setDisplayedChild(1);
            this.mViewAnimator.setVisibility(0);
        }
    }

    @Override
    public void finish() {
        // Acts only on a load in progress; in any other state finish has no effect.
        if(this.mCurrentState == STATE_LOADING) {
            this.mCurrentState = STATE_FINISHED;
            this.mLoadMode.init(this);
        }
    }

    @Override
    public void finishAll() {
        // The all-loaded state stays until reset is called, because clicks and auto-loading both
        // treat it as not ready.
        if(this.mCurrentState != STATE_ALL) {
            this.mCurrentState = STATE_ALL;
            this.mProgressBar.setVisibility(8);
            this.mLabel.setText("已加载全部");
            this.mViewAnimator.setDisplayedChild(0);
            this.mViewAnimator.setVisibility(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        Picasso picasso = Picasso.with(this.mListView.getContext());
        // Picasso resumes when the list is idle or being dragged and pauses in the remaining
        // state, a fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            picasso.resumeTag(this.mListView.getContext());
        } else {
            picasso.pauseTag(this.mListView.getContext());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Auto-load needs a listener, an active scroll, Auto mode and an idle or finished state.
        // It fires when the last visible position is one short of the end: with 21 rows (20 items
        // plus the footer), first 10 and 10 visible give 20 == 20.
        if(this.mOnRefreshListener != null && this.mScrollState != SCROLL_STATE_IDLE && this.mLoadMode == FooterForList.LoadMode.Auto && this.isReady() && this.mCurrentState != STATE_FAILED && this.mCurrentState != STATE_ALL && firstVisibleItem + visibleItemCount == totalItemCount - 1){
            if(!mApplication.networkIsOk()){
                // Without a network the footer goes straight to the failed state instead of
                // loading.
                this.onFaile();
            }else {
                this.mViewAnimator.setVisibility(8);
                // 1 is STATE_LOADING.
                this.mCurrentState = 1;
                this.mProgressBar.setVisibility(0);
                this.mOnRefreshListener.onLoad();
            }
        }
    }

    private final DataSetObserver mDataSetObserverImpl = new DataSetObserver() {
        public void onChanged() {
            // Visibility is left alone while not ready, so a loading or all-loaded footer keeps
            // its current visibility.
            if(FooterForList.this.isReady()) {
                ListAdapter adapter = FooterForList.this.mListView.getAdapter();
                FooterForList.this.mFooterView.setVisibility(adapter != null && !adapter.isEmpty()?0:8);
            }

        }
    };

    /**
     * Normal shows a tappable "加载更多" label. Auto hides the label and progress bar and relies on
     * scrolling to load.
     */
    public static enum LoadMode {
        Normal {
            void init(FooterForList footerForList) {
                footerForList.mLabel.setText("加载更多");
                footerForList.mProgressBar.setVisibility(8);
                footerForList.mViewAnimator.setDisplayedChild(0);
                footerForList.mViewAnimator.setVisibility(0);
            }
        },
        Auto {
            void init(FooterForList footerForList) {
                footerForList.mProgressBar.setVisibility(8);
                footerForList.mViewAnimator.setVisibility(8);
            }
        };

        private LoadMode() {
        }

        abstract void init(FooterForList footerForList);
    }
}
