/*
 * Ranks works by likes within the current classroom, reusing the rank list base with the rank
 * number, work name and likes columns shown. On every load, initAdapterData takes the classroom id
 * from ClassroomHelper. It then keeps the response as share info and passes the rows and last_id
 * to the base.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import java.util.List;

import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;

import org.obvazo.event.ICallBack;

public class RankWorkLikeClassroomFragment extends RankWorkFragment
{

	public static RankWorkLikeClassroomFragment getInstance()
	{

		RankWorkLikeClassroomFragment instance = new RankWorkLikeClassroomFragment();
		instance.setArguments(getBundle(true, false, true, false, true, false));
		return instance;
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

		// The classroom id is read at each request rather than stored in the fragment.
		api.RankLikeWorksClassroom(ClassroomHelper.getClassroomId(), isStart ? "" : lastId);
	}
}
