/*
 * Shows an industry ranking of UserIndustry rows for one thing_id in a swipe-refresh list with
 * paging. It follows the same pattern as the rank list base but stands alone. The id comes from
 * the getInstance arguments, and onViewCreated builds the UserIndustryAdapter and loads the first
 * page. Pull-to-refresh and load-more both call initAdapterData. Each response stores its last_id
 * as the cursor for the next page, and both success and failure end the refresh spinner.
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

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.UserIndustry;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;
import me.evtatia.iguitarenterprise.ui.adapter.rank.UserIndustryAdapter;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class RankWorkIndustryFragment extends BaseFragment implements OnRefreshListener
{

	private Views views;
	private UserIndustryAdapter mAdapter;
	private String thing_id;


	public static RankWorkIndustryFragment getInstance(String thing_id)
	{
		RankWorkIndustryFragment instance = new RankWorkIndustryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("thing_id", thing_id);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments must be non-null, so instances should come from getInstance.
		thing_id = getArguments().getString("thing_id");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_swipe_recycler, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);

		views.swipeRefreshLayout.setOnRefreshListener(this);
		views.swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		views.recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// This adapter receives the RecyclerView through its constructor rather than a setter.
		mAdapter = new UserIndustryAdapter((BaseActivity) getActivity(), views.recycler);
		mAdapter.setOnRefreshListener(this);
		views.recycler.setAdapter(mAdapter);

		initAdapterData(true);
	}

	@Override
	public void onLoad()
	{
		initAdapterData(false);
	}

	@Override
	public void onRefresh()
	{
		initAdapterData(true);
	}

	/**
	 * isStart true sends an empty cursor and replaces the rows, and false sends the stored lastId
	 * and appends. The callback casts the payload to APIListData without checking its type.
	 */
	protected void initAdapterData(final boolean isStart)
	{
		API api = getAPIRequest("rank_work_industry", new ICallBack<APIEvent<APIResult>>()
		{
			@Override
			public void CallBackFunction(APIEvent<APIResult> e)
			{
				APIListData<UserIndustry> apiListData = (APIListData) e.data.getData();
				List<UserIndustry> userRanks = apiListData.getList();
				setAdatperData(userRanks, apiListData.getLast_id(), isStart);
				onLoadEnded();
			}
		}, getOnAPIRequestError());
		// The callback is registered above before the request is sent here.
		api.RankIndustryWorks(thing_id, isStart ? "" : lastId);
	}

	@Override
	public API.OnAPIRequestError getOnAPIRequestError()
	{
		return new API.OnAPIRequestError()
		{
			@Override
			public boolean onAPIRequestError(APIEvent e)
			{
				// A failed request ends both the adapter's load state and the refresh spinner.
				mAdapter.finish();
				onLoadEnded();
				return true;
			}
		};
	}

	protected void onLoadEnded()
	{
		views.swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Private cursor for this fragment. It starts empty and is overwritten by every successful
	 * response.
	 */
	private String lastId = "";

	/**
	 * hasMore is the negation of checkLastId on the returned id, and the empty icon shows when the
	 * adapter holds no items.
	 */
	protected void setAdatperData(List<UserIndustry> userRanks, String lastId, boolean isStart)
	{
		this.lastId = lastId;
		mAdapter.setDatas(userRanks, isStart);
		mAdapter.setHasMore(!StringUtils.checkLastId(lastId));
		views.iconEmpty.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
	}

	public class Views
	{
		SwipeRefreshLayout swipeRefreshLayout;
		RecyclerView recycler;
		View iconEmpty;
	}
}
