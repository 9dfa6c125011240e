/*
 * Keeps favorite feeds in one static list that mirrors an object file. GetFavorite fills the list
 * from the file while it is empty, and every change writes the whole list back. Feeds are matched
 * by id, so Contant and DeleteFavorite treat two objects with the same id as one favorite.
 */
package me.evtatia.iguitarenterprise.helper;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.model.FeedListData.FeedEntity;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.FileUtils;

/**
 * 收藏帮助类
 * 
 */

public class FavoriteHelper {

	public static final String FEED_FAVORITE = "feed_favorite";

	/**
	 * Shared by all callers; GetFavorite returns this list itself, so changes made to the result
	 * change the cache.
	 */
	public static final List<FeedEntity> feedFavorite = new ArrayList<FeedEntity>();

	public static boolean Contant( FeedEntity feed )
	{
		if(null != feed)
		{
			List<FeedEntity> datas = GetFavorite();
			for(int i = 0; i < datas.size(); i++)
			{
				if(StringUtils.compareString(datas.get(i).getId(), feed.getId()))
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	public static void AddFavorite( FeedEntity feed )
	{
		// Appends even when the id is already present; Contant can test for that first.
		GetFavorite().add(feed);
		FileUtils.WriteObjectFile(CachFileUtil.getObjectPath(FEED_FAVORITE), feedFavorite);
	}
	
	public static void DeleteFavorite( FeedEntity feed )
	{
		if(null != feed)
		{
			List<FeedEntity> datas = GetFavorite();
			List<FeedEntity> removeDatas = new ArrayList<FeedEntity>();
			for(int i = 0; i < datas.size(); i++)
			{
				if(StringUtils.compareString(datas.get(i).getId(), feed.getId()))
				{
					removeDatas.add(datas.get(i));
				}
			}
			feedFavorite.removeAll(removeDatas);
			FileUtils.WriteObjectFile(CachFileUtil.getObjectPath(FEED_FAVORITE), feedFavorite);
		}
	}
	
	public static void SetFavorite(List<FeedEntity> feeds)
	{
		feedFavorite.clear();
		feedFavorite.addAll(feeds);
		FileUtils.WriteObjectFile(CachFileUtil.getObjectPath(FEED_FAVORITE), feedFavorite);
	}
	
	public static List<FeedEntity> GetFavorite()
	{
		if(ListUtil.isEmpty(feedFavorite))
		{
			if(FileUtils.IsFileExist(CachFileUtil.getObjectPath(FEED_FAVORITE)))
			{
				List<FeedEntity> datas = (List<FeedEntity>) FileUtils.ReadObjectFile(CachFileUtil.getObjectPath(FEED_FAVORITE));
				if(!ListUtil.isEmpty(datas))
				{
					feedFavorite.addAll(datas);
				}
			}
		}
		return feedFavorite;
	}
	
	public static void Clear()
	{
		feedFavorite.clear();
		// Empties the list and writes null in place of the saved list.
		FileUtils.WriteObjectFile(CachFileUtil.getObjectPath(FEED_FAVORITE), null);
	}
}
