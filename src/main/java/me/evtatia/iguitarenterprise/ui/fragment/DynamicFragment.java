/*
 * Shows a paged feed in a swipe-to-refresh list. The source is chosen by the dynamic_type
 * argument: the user's own feed, favorites held by FavoriteHelper, or the feed for a game thing.
 * Paging runs on the last_id cursor. An empty cursor reloads from the start and replaces the list.
 * onLoad sends the cursor returned by the previous reply, and the reply is appended. The same
 * reply handler stores the next cursor, sets whether more pages exist, and shows the empty icon
 * when the list has no items.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.FavoriteHelper;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;
import me.evtatia.iguitarenterprise.ui.adapter.dynamic.DynamicAdapter;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class DynamicFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Keys written here are the ones onCreate reads back.
     */
    protected static final Bundle getBundle(String uid, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putInt("dynamic_type", type);
        return bundle;
    }

    public static final DynamicFragment newInstance(String uid, int dynamic_type) {
        DynamicFragment dynamicFragment = new DynamicFragment();
        dynamicFragment.setArguments(getBundle(uid, dynamic_type));
        return dynamicFragment;
    }

    /**
     * gameInfo is kept in a field, not in the arguments; its thing id is also kept in the
     * arguments so type 5 still loads if the fragment is recreated from saved state.
     */
    public static final DynamicFragment newInstanceIndustry(String uid, GameInfo gameInfo) {
        DynamicFragment dynamicFragment = new DynamicFragment();
        Bundle bundle = getBundle(uid, 5);
        if (gameInfo != null && gameInfo.getThing() != null) {
            bundle.putString("thing_id", gameInfo.getThing().getId());
        }
        dynamicFragment.setArguments(bundle);
        dynamicFragment.setGameInfo(gameInfo);
        return dynamicFragment;
    }

    public class Views {
        SwipeRefreshLayout swipeRefreshLayout;
        RecyclerView recycler;
        View iconEmpty;
    }

    private Views views;
    private String uid;
    private int type;
    private GameInfo gameInfo;
    /**
     * Paging cursor returned by the last reply. It starts empty, and onLoad sends it to fetch the
     * next page.
     */
    private String last_id = "";

    private void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be built through
        // newInstance or newInstanceIndustry.
        uid = getArguments().getString("uid");
        type = getArguments().getInt("dynamic_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private DynamicAdapter dynamicAdapter;

    private void initUI(View view) {
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        // The fragment serves as both the pull-to-refresh listener and the adapter's load-more
        // listener.
        views.swipeRefreshLayout.setOnRefreshListener(this);
        views.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        dynamicAdapter = new DynamicAdapter((BaseActivity) getActivity(), views.recycler);
        dynamicAdapter.setOnRefreshListener(this);
        views.recycler.setLayoutManager(new LinearLayoutManager(EvtaTiaEnterpriseApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        views.recycler.setAdapter(dynamicAdapter);
        // An empty cursor makes the first request a reset of the list.
        getData("");
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, not when the reply arrives, and the list is reloaded
        // from the start.
        views.swipeRefreshLayout.setRefreshing(false);
        getData("");
    }

    @Override
    public void onLoad() {
        // Continues from the cursor stored by the most recent reply.
        getData(last_id);
    }

    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent e) {
                // On a failed request, the spinner is stopped and finish is called on the adapter.
                views.swipeRefreshLayout.setRefreshing(false);
                dynamicAdapter.finish();
                return true;
            }
        };
    }

    protected void getData(String lastId) {
        API api = getAPIRequest("get_dynamic_complete",
                (ICallBack<APIEvent<APIResult>>) e -> {
                    // The reply handler runs only for network requests; type 2 never sends one.
                    views.swipeRefreshLayout.setRefreshing(false);
                    APIListData<FeedListData.FeedEntity> apiListData = ((APIResult<APIListData<FeedListData
                            .FeedEntity>>) e.data)
                            .getData();
                    List<FeedListData.FeedEntity> dynamics = apiListData.getList();
                    last_id = (apiListData.getLast_id());
                    // The list is replaced only when the request was sent with an empty cursor.
                    // For example, getData("") replaces the list and stores the returned cursor,
                    // say "42". The next onLoad calls getData("42"), and that reply is appended.
                    dynamicAdapter.addDatas(dynamics, StringUtils.isEmpty(lastId));
                    // Further pages are offered unless StringUtils.checkLastId accepts the
                    // returned cursor.
                    dynamicAdapter.setHasMore(!StringUtils.checkLastId(last_id));
                    views.iconEmpty.setVisibility(dynamicAdapter.getItemCount() > 0 ? View.GONE :
                            View.VISIBLE);
                }, getOnAPIRequestError());
        // 1: own dynamics, 2: favorites, 5: dynamics of a game thing
        if (type == 1) {
            api.GetMyDynamic(uid, lastId);
        } else if (type == 2) {
            // Favorites come straight from FavoriteHelper as one full, final page; no network
            // request is made.
            dynamicAdapter.addDatas(FavoriteHelper.GetFavorite(), true);
            dynamicAdapter.setHasMore(false);
        } else if (type == 5) {
            // The gameInfo field wins when it carries a thing. Otherwise the thing id saved in the
            // arguments is used.
            String thingId = gameInfo != null && gameInfo.getThing() != null
                    ? gameInfo.getThing().getId() : getArguments().getString("thing_id");
            // Without a thing id, no request is sent and the list keeps whatever it already holds.
            // A dynamic_type other than 1, 2 or 5 loads nothing.
            if (!StringUtils.isEmpty(thingId)) {
                api.GetMyDynamicByThingId(uid, thingId, lastId);
            }
        }
    }
}
