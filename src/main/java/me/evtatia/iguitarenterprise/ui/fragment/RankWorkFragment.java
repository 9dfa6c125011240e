/*
 * Shows a vertically scrolling rank list of feed entries with pull-to-refresh and load-more
 * paging. Each subclass fetches its own page in initAdapterData and hands the results back to
 * setAdatperData. Six display flags travel from getBundle through the fragment arguments into
 * onCreate, and from there into the RankLinearAdapter built in onViewCreated. Pull-to-refresh and
 * the adapter's load-more both come back here as OnRefreshListener calls, asking for a first page
 * or the next one. lastId carries the paging cursor between calls, and both onLoadEnded and the
 * error handler stop the spinner.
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
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.base.OnRefreshListener;
import me.evtatia.iguitarenterprise.ui.adapter.rank.RankLinearAdapter;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class RankWorkFragment extends BaseFragment implements OnRefreshListener
{
	private Views views;
	private RankLinearAdapter rankLinearAdapter;

	/**
	 * Column switches read in onCreate and passed unchanged to the adapter in onViewCreated; a key
	 * missing from the arguments leaves its column off.
	 */
	private boolean showRankNO;
	private boolean showSkillLevel;
	private boolean showWorkName;
	private boolean showScoreLevel;
	private boolean showLike;
	private boolean showScore;

	protected APIListData apiListData;

	/**
	 * The keys written here are the ones onCreate reads. Subclasses add their own keys to the
	 * returned bundle before calling setArguments.
	 */
	public static Bundle getBundle(boolean showRankNO, boolean showSkillLevel, boolean showWorkName,
								   boolean showScoreLevel, boolean showLike, boolean showScore)
	{
		Bundle args = new Bundle();
		args.putBoolean("show_rank_no", showRankNO);
		args.putBoolean("show_skill_level", showSkillLevel);
		args.putBoolean("show_work_name", showWorkName);
		args.putBoolean("show_score_level", showScoreLevel);
		args.putBoolean("show_like", showLike);
		args.putBoolean("show_score", showScore);
		return args;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here, so the fragment has to be created with arguments
		// such as those built by getBundle.
		showRankNO = getArguments().getBoolean("show_rank_no", false);
		showSkillLevel = getArguments().getBoolean("show_skill_level", false);
		showWorkName = getArguments().getBoolean("show_work_name", false);
		showScoreLevel = getArguments().getBoolean("show_score_level", false);
		showLike = getArguments().getBoolean("show_like", false);
		showScore = getArguments().getBoolean("show_score", false);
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

		// The adapter takes the six flags in the same order as getBundle's parameters.
		rankLinearAdapter = new RankLinearAdapter(
				(BaseActivity) getActivity(),
				showRankNO,
				showSkillLevel,
				showWorkName,
				showScoreLevel,
				showLike,
				showScore);

		// The adapter's load-more goes to onLoad, and pull-to-refresh goes to onRefresh, on this
		// same listener.
		rankLinearAdapter.setOnRefreshListener(this);
		rankLinearAdapter.setRecyclerView(views.recycler);
		views.recycler.setAdapter(rankLinearAdapter);

		// The first page is requested as soon as the views exist. The base initAdapterData does
		// nothing, so only a subclass override actually fetches.
		initAdapterData(true);
	}

	@Override
	public API.OnAPIRequestError getOnAPIRequestError()
	{
		// On failure, both the adapter's pending load and the refresh spinner are ended so that
		// neither stays stuck.
		return new API.OnAPIRequestError()
		{
			@Override
			public boolean onAPIRequestError(APIEvent e)
			{
				rankLinearAdapter.finish();
				views.swipeRefreshLayout.setRefreshing(false);
				return true;
			}
		};
	}

	/**
	 * Hook for subclasses: isStart true means fetch from the beginning and replace the list, and
	 * false means append the page after lastId.
	 */
	protected void initAdapterData(boolean isStart)
	{
	}

	/**
	 * a basic last load mark
	 */
	protected String lastId = "";

	/**
	 * Example: a first load with isStart true sends "" and the server returns last_id "42", which
	 * is stored here, so the next onLoad sends "42". hasMore is the negation of checkLastId on the
	 * returned id, and the empty icon shows whenever the adapter holds no items after the update.
	 */
	protected void setAdatperData(List<FeedListData.FeedEntity> userRanks, String lastId, boolean isStart)
	{
		this.lastId = lastId;
		rankLinearAdapter.setDatas(userRanks, isStart);
		rankLinearAdapter.setHasMore(!StringUtils.checkLastId(lastId));
		views.iconEmpty.setVisibility(rankLinearAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
	}

	protected void onLoadEnded()
	{
		views.swipeRefreshLayout.setRefreshing(false);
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
	 * Filled by GetViewUtils.CreateViewByHolder from the inflated layout and R.id.
	 */
	public class Views
	{
		SwipeRefreshLayout swipeRefreshLayout;
		RecyclerView recycler;
		View iconEmpty;
	}

	/**
	 * Stores the whole list response. getShareInfo returns null until a subclass load succeeds.
	 */
	protected void setShareInfo(APIListData shareUrl)
	{
		this.apiListData = shareUrl;
	}

	public APIListData getShareInfo()
	{
		return apiListData;
	}
}
