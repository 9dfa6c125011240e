/*
 * Ranks works either by score or by passed status, on the rank list base. The show_score flag both
 * picks the query in initAdapterData and switches the rank number and score columns through
 * getBundle. The skill level column is always on. Responses become share info and supply the next
 * page cursor.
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

public class RankWorkScorePassedFragment extends RankWorkFragment
{
	private boolean show_score;
	private String classroom_id;
	private String material_id;
	private String courseware_id;
	private String thing_id;

	public static RankWorkScorePassedFragment getInstance(boolean show_score, String thing_id,
														  String courseware_id,
														  String material_id,
														  String classroom_id)
	{

		RankWorkScorePassedFragment instance = new RankWorkScorePassedFragment();
		// With show_score true the columns shown are rank number, skill level and score; with
		// false, only skill level.
		Bundle bundle
				= getBundle(show_score, true, false, false, false, show_score);
		// Written under the same key the base reads for its score column; getBundle already stored
		// it with this same value.
		bundle.putBoolean("show_score", show_score);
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
		show_score = getArguments().getBoolean("show_score");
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
				// A payload of any other type leaves the list, cursor and share info unchanged,
				// but the spinner still stops.
				if (e.data.getData() instanceof APIListData)
				{
					APIListData<FeedListData.FeedEntity> apiListData = (APIListData) e.data.getData();
					List<FeedListData.FeedEntity> userRanks = apiListData.getList();
					setShareInfo(apiListData);
					setAdatperData(userRanks, apiListData.getLast_id(), isStart);
				}
				onLoadEnded();
			}
		}, getOnAPIRequestError());

		// false asks for passed works and true for scored works, each with the same four ids plus
		// the cursor.
		if (!show_score)
			api.RankPassedWorks(thing_id, courseware_id, material_id, classroom_id, isStart ? "" : lastId);
		else
			api.RankScoreWorks(thing_id, courseware_id, material_id, classroom_id, isStart ? "" : lastId);
	}
}
