/*
 * Shows a three-column grid of feed items fetched page by page from the endpoint named in the
 * arguments, with pull-to-refresh and load-more. getFeeds is the single loader for both. A refresh
 * clears the lastId cursor, and each successful response stores the server's last_id for the next
 * page, updates the adapter's has-more flag and items, stops the spinner and toggles the empty
 * icon. For TYPE_WITH_MY_LOCAL, locally stored feeds are preloaded, and the fragment is on the
 * Otto bus only between onStart and onStop so deleted works can be removed. Picasso loads tagged
 * with mTag are paused while the grid scrolls.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;

import me.evtatia.app.event.DelWorkEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.FeedAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;
import me.evtatia.iguitarenterprise.util.FeedHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.widget.RecyclerViewItemDecoration;

import org.obvazo.event.ICallBack;

public class FeedMainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final int TYPE_SERVER = 0;//总从服务器加载
    public static final int TYPE_WITH_MY_LOCAL = 1;//总包含本地我上传的
    private ImageView iconEmpty;
    private TextView tv_title;
    /**
     * Default endpoint, kept when the arguments carry no "url". The title is shown only for this
     * value.
     */
    private String url = "feeds/all";
    FeedAdapter mAdapter;
    /**
     * Paging cursor. Null or empty means the request omits last_id and asks for the first page.
     */
    private String lastId;
    /**
     * One tag object, handed to the adapter and paused or resumed by the scroll listener.
     */
    private Object mTag = new Object();
    private SwipeRefreshLayout mSpringLayout;
    RecyclerView recycle;
    private int type;

    public static FeedMainFragment newInstance(String url) {
        return newInstance(url, TYPE_SERVER);
    }

    /**
     * Both "url" and "type" are stored only when url is non-empty. With null or "" the bundle
     * stays empty, so onCreateView keeps "feeds/all", and getInt's default of 0 makes the type
     * TYPE_SERVER.
     */
    public static FeedMainFragment newInstance(String url, int type) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            b.putString("url", url);
            b.putInt("type", type);
        }
        FeedMainFragment mainFragment = new FeedMainFragment();
        mainFragment.setArguments(b);
        return mainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_main, null);
        // Arguments are read before any view setup because getFeeds at the end of this method
        // needs url, and the adapter preload needs type.
        if (getArguments() != null) {
            url = getArguments().getString("url", url);
            type = getArguments().getInt("type");
        }

        mSpringLayout = view.findViewById(R.id.swipe);
        mSpringLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recycle = view.findViewById(R.id.recycle);
        iconEmpty = view.findViewById(R.id.iconEmpty);
        tv_title = view.findViewById(R.id.tv_title);
        // The comparison ignores case, so "FEEDS/ALL" also keeps the title visible.
        if (!"feeds/all".equalsIgnoreCase(url)) {
            tv_title.setVisibility(View.GONE);
        }
        recycle.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycle.addItemDecoration(new RecyclerViewItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.margin_size_default), true));
        recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0)//停止滚动
                    Picasso.with(getActivity()).resumeTag(mTag);
                else
                    Picasso.with(getActivity()).pauseTag(mTag);
            }
        });

        mAdapter = new FeedAdapter(recycle, getActivity(), mTag);
        recycle.setAdapter(mAdapter);
        // Local items are added before the first server request is sent, so they are already in
        // the adapter when the first page arrives.
        if (type == TYPE_WITH_MY_LOCAL)
            mAdapter.addData(FeedHelper.loadAll(), false, true);
        mAdapter.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoad() {
                // Load-more passes false, so the stored lastId is sent and the page is appended.
                getFeeds(false);
            }
        });
        mSpringLayout.setOnRefreshListener(this);
        // The first load counts as a refresh, so the cursor starts cleared.
        getFeeds(true);
        return view;
    }

    private void getFeeds(final boolean isRefresh) {
        if (isRefresh)
            lastId = null;
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(lastId)) {
            params.put("last_id", lastId);
        }
        // Every request carries the user id, turned into a string by concatenation.
        params.put("uid", "" + UserHelper.getUID());
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                // A null event or null data leaves the adapter, spinner and empty icon untouched.
                if (e != null && e.data != null) {
                    FeedListData feedListData = (FeedListData) e.data.getData();
                    // Example: a page answered with last_id "A" makes the next onLoad send
                    // last_id=A. A refresh sets it back to null first.
                    lastId = feedListData.getLast_id();
                    // Paging stops only after a page comes back empty. A non-empty final page
                    // still leaves has-more on, and one more request is needed to learn there is
                    // nothing left.
                    mAdapter.setHasMore(!ListUtil.isEmpty(feedListData.getList()));
                    mAdapter.addData(feedListData.getList(), isRefresh);
                    mSpringLayout.setRefreshing(false);
                    LogUtil.dv(e.rawString);
                    // This is checked after addData, so the count includes any preloaded local
                    // items.
                    iconEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }, getOnAPIRequestError());
        // The TypeToken keeps the generic type, so the response is parsed as
        // APIResult<FeedListData>. The cast in the callback depends on this.
        Type listType = new TypeToken<APIResult<FeedListData>>() {
        }.getType();
        api.get(url, params, listType);
    }

    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        // On any request error the spinner is stopped, so it does not spin forever.
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent event) {
                mSpringLayout.setRefreshing(false);
                return true;
            }
        };
    }


    @Override
    public void onRefresh() {
        getFeeds(true);
    }

    /**
     * Reached only while registered, which is only for TYPE_WITH_MY_LOCAL between onStart and
     * onStop.
     */
    @Subscribe
    public void onDelWorkEvent(DelWorkEvent event) {
        if (event != null) {
            mAdapter.remove(event.getId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same type check guards both register and unregister, so the two calls stay paired.
        if (type == TYPE_WITH_MY_LOCAL)
            EvtaTiaEnterpriseApplication.getSingleBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (type == TYPE_WITH_MY_LOCAL)
            EvtaTiaEnterpriseApplication.getSingleBus().unregister(this);
    }
}
