/*
 * Shows feed entries for one thing in a three-column grid, with pull-to-refresh and paging by a
 * last_id cursor. newInstanceIndustry writes uid, type and the thing id into the arguments.
 * getData registers a callback and sends GetMyDynamicByThingId only when a thing id exists. The
 * callback saves the next cursor, tells the adapter whether more pages exist, then replaces the
 * list for a request made from an empty cursor and appends to it otherwise. Image loading through
 * Picasso is paused while the grid scrolls, using a tag shared with the adapter.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.FeedAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.widget.RecyclerViewItemDecoration;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class WorksIndustryFragment extends BaseFragment implements OnRefreshListener {
    private String uid;
    private int type;

    /**
     * Base arguments shared by the factory: uid and dynamic_type.
     */
    protected final static Bundle getBundle(String uid, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putInt("dynamic_type", type);

        return bundle;
    }

    /**
     * Type 5 is stored under dynamic_type. gameInfo is held in a plain field; its thing id is
     * also stored in the Bundle so requests still work if the system recreates the fragment.
     */
    public final static WorksIndustryFragment newInstanceIndustry(String uid, GameInfo gameInfo) {
        WorksIndustryFragment instance = new WorksIndustryFragment();
        Bundle bundle = getBundle(uid, 5);
        // thing_id is written only when gameInfo and its thing are both non-null. Without it,
        // getData sends no request.
        if (gameInfo != null && gameInfo.getThing() != null) {
            bundle.putString("thing_id", gameInfo.getThing().getId());
        }
        instance.setArguments(bundle);
        instance.setGameInfo(gameInfo);
        return instance;
    }

    private GameInfo gameInfo;

    private void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * Paging cursor. An empty string means the first page; the value is replaced from every
     * successful response.
     */
    private String last_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        type = getArguments().getInt("dynamic_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe_recycler_with_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
    }

    /**
     * Uses DynamicFragment's holder type, so the layout must contain the views that holder
     * declares.
     */
    private DynamicFragment.Views views;
    private FeedAdapter feedAdapter;
    /**
     * Tag shared with FeedAdapter so the scroll listener can pause and resume all of the adapter's
     * Picasso loads together.
     */
    private Object mTag = new Object();

    private void initUI(View view) {
        views = (DynamicFragment.Views) GetViewUtils.CreateViewByHolder(view, DynamicFragment.Views.class, R.id.class);
        views.swipeRefreshLayout.setOnRefreshListener(this);
        views.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // count comes from a field initializer, which runs before onViewCreated, so the grid has 3
        // columns.
        views.recycler.setLayoutManager(new GridLayoutManager(getContext(), count));
        // Adds 14dp spacing between items and 6dp of side padding on the list.
        views.recycler.addItemDecoration(new RecyclerViewItemDecoration(UIHelper.dip2px(14), true));
        views.recycler.setPadding(UIHelper.dip2px(6), 0, UIHelper.dip2px(6), 0);
        views.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads are paused while dragging or flinging and resumed once scrolling is
                // idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.with(getActivity()).resumeTag(mTag);
                } else {
                    Picasso.with(getActivity()).pauseTag(mTag);
                }
            }
        });
        feedAdapter = new FeedAdapter(views.recycler, (BaseActivity) getActivity(), mTag);
        views.recycler.setAdapter(feedAdapter);

        // On a fresh instance last_id is "", so the first call loads page one and replaces the
        // list.
        getData(last_id);
    }

    @Override
    public void onRefresh() {
        // Stops the spinner and reloads from an empty cursor, so the response replaces the current
        // list.
        views.swipeRefreshLayout.setRefreshing(false);
        getData("");
    }

    @Override
    public void onLoad() {
        // Loads the next page from the cursor saved by the previous response.
        getData(last_id);
    }

    private int count = 3;

    /**
     * On a failed request, stops the spinner and calls feedAdapter.finish, then returns true to
     * the API layer.
     */
    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent apiRae) {
                views.swipeRefreshLayout.setRefreshing(false);
                feedAdapter.finish();
                return true;
            }
        };
    }


    /**
     * The parameter shadows the field. The callback writes the field through
     * WorksIndustryFragment.this but tests the parameter to decide between replace and append.
     */
    protected void getData(final String last_id) {

        API api = getAPIRequest("get_dynamic_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null && e.data != null) {
                    APIListData<FeedListData.FeedEntity> data = (APIListData<FeedListData.FeedEntity>) e.data.getData();
                    List<FeedListData.FeedEntity> list = data.getList();
                    // Saves the server's next cursor for the next onLoad.
                    WorksIndustryFragment.this.last_id = data.getLast_id();
                    // An empty page marks the end. For example, a response with 0 entries turns
                    // off further loading.
                    feedAdapter.setHasMore(!ListUtil.isEmpty(list));
                    // The request cursor decides the mode. A refresh passes "", so the list is
                    // replaced; onLoad passes the saved cursor, so entries are appended.
                    feedAdapter.addData(list, StringUtils.isEmpty(last_id));
                    views.swipeRefreshLayout.setRefreshing(false);
                    LogUtil.dv(e.rawString);

                    // Checked after addData, so the empty icon reflects the list that now results.
                    views.iconEmpty.setVisibility(feedAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }, getOnAPIRequestError());

        // The thing id is read from the arguments on every call, so it survives recreation. If it
        // is missing or empty, only the callback is registered and no request is sent.
        String thingId = getArguments().getString("thing_id");
        if (!StringUtils.isEmpty(thingId)) {
            api.GetMyDynamicByThingId(uid, thingId, last_id);
        }

    }

    public class Views {
        View iconEmpty;
        RecyclerView recycler;
        SwipeRefreshLayout swipeRefreshLayout;
    }
}
