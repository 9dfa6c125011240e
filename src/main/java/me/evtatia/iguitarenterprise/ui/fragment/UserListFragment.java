/*
 * Lists users in a vertical RecyclerView with pull-to-refresh, choosing fans or follows by a flag.
 * getInstance stores uid and the flag as arguments, onCreate reads them back, and onViewCreated
 * builds the views and adapter before calling getFans or getFollows. When fans data completes, the
 * empty icon shows or hides by the adapter's item count. Pull-to-refresh only stops the spinner.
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

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.UserAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class UserListFragment extends BaseFragment implements OnRefreshListener {

    private String uid;
    private UserAdapter userAdapter;
    private boolean isFansFollows;

    /**
     * Values go into the arguments Bundle so they are restored if the system recreates the
     * fragment.
     */
    public static final UserListFragment getInstance(String uid, boolean isFansFollows) {
        UserListFragment instance = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putBoolean("is_fans_follows", isFansFollows);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by getInstance. A fragment made without arguments would fail here
        // with a NullPointerException.
        uid = getArguments().getString("uid");
        isFansFollows = getArguments().getBoolean("is_fans_follows");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        // The fragment listens to both the swipe layout and the adapter, receiving onRefresh and
        // onLoad from them.
        views.swipeRefreshLayout.setOnRefreshListener(this);
        views.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        userAdapter = new UserAdapter((BaseActivity) getActivity(), views.recycler);
        userAdapter.setOnRefreshListener(this);
        // Prepares the adapter's data before it is attached to the RecyclerView.
        userAdapter.initData();
        views.recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        views.recycler.setAdapter(userAdapter);


        // A true flag selects the fans list; false selects follows.
        if (isFansFollows) {
            getFans();
        } else {
            getFollows();
        }

    }

    /**
     * Registers a callback for "fans_complete". When it runs, the empty icon is visible only if
     * the adapter holds zero items.
     */
    public void getFans() {
        getAPIRequest("fans_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                views.iconEmpty.setVisibility(userAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void getFollows() {
        getAPIRequest("follows_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
            }
        });
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onRefresh() {
        // Only stops the spinner; no data is reloaded.
        views.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Holder filled in onViewCreated by GetViewUtils.CreateViewByHolder, which is given
     * R.id.class.
     */
    public class Views {
        SwipeRefreshLayout swipeRefreshLayout;
        RecyclerView recycler;
        View iconEmpty;
    }

    private Views views;
}
