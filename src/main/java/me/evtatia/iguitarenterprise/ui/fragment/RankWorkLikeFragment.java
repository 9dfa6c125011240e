/*
 * Ranks liked works on the rank list base, choosing between two server queries. getInstance stores
 * a flag and five ids in the arguments, and onCreate reads them back. initAdapterData then sends
 * either the examination query with all five ids or the music query with thing_id alone, both
 * paged by lastId. Each response is kept as share info and passed to the base for display.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;

import java.util.List;

import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;

import org.obvazo.event.ICallBack;

public class RankWorkLikeFragment extends RankWorkFragment
{
	/**
	 * Read from "thing_show_score" rather than the base's "show_score" key, so the base's score
	 * column stays off whatever this value is.
	 */
	private boolean show_score;
	private String classroom_id;
	private String examine_id;
	private String material_id;
	private String courseware_id;
	private String thing_id;


	/**
	 * Display flags are fixed: rank number, skill level and likes. show_score only picks the
	 * request, under a key of its own.
	 */
	public static RankWorkLikeFragment getInstance(boolean show_score,
												   String examine_id, String thing_id, String courseware_id, String material_id,
												   String classroom_id)
	{

		RankWorkLikeFragment instance = new RankWorkLikeFragment();
		Bundle bundle = getBundle(true, true, false, false, true, false);
		bundle.putBoolean("thing_show_score", show_score);
		bundle.putString("examine_id", examine_id);
		bundle.putString("thing_id", thing_id);
		bundle.putString("courseware_id", courseware_id);
		bundle.putString("material_id", material_id);
		bundle.putString("classroom_id", classroom_id);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing key gives false, which selects the examination query.
		show_score = getArguments().getBoolean("thing_show_score");
		examine_id = getArguments().getString("examine_id");
		thing_id = getArguments().getString("thing_id");
		courseware_id = getArguments().getString("courseware_id");
		material_id = getArguments().getString("material_id");
		classroom_id = getArguments().getString("classroom_id");
	}

	@Override
	protected void initAdapterData(final boolean isStart)
	{
		API api = getAPIRequest("rank_work_like", new ICallBack<APIEvent<APIResult>>()
		{
			@Override
			public void CallBackFunction(APIEvent<APIResult> e)
			{
				APIListData<FeedListData.FeedEntity> apiListData = (APIListData) e.data.getData();
				List<FeedListData.FeedEntity> userRanks = apiListData.getList();
				setShareInfo(apiListData);
				setAdatperData(userRanks, apiListData.getLast_id(), isStart);
				onLoadEnded();
			}
		}, getOnAPIRequestError());

		// Only thing_id is used by the music query; the other ids are ignored on that path.
		if (!show_score)
			api.RankExaminationLikeWorks(examine_id, thing_id, courseware_id, material_id, classroom_id,
					isStart ? "" : lastId);
		else
			api.RankMusicLikeWorks(thing_id, isStart ? "" : lastId);

	}
}
