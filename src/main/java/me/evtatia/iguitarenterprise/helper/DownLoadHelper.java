/*
 * Runs one video download at a time and keeps the record of finished videos, with each piece of
 * state in its own object file. The getters read the current task, the finished entries (name plus
 * URL), the registered URLs and the last slice event lazily from disk. The setters write that
 * state back, or delete the file when the value is null or empty. Entries and the current task are
 * stored per user ID, while URLs and the slice event are not. doStartLoading either records a file
 * that is already present or starts a DownloadThread. That thread's completion callback is posted
 * to a Handler, which moves the task into the finished lists and sends a "download_action" event
 * to whichever of three dispatchers are set. Several entries can share one URL, and a URL's file
 * is deleted only once no entry uses it.
 */
package me.evtatia.iguitarenterprise.helper;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.model.VideoLocalInfo;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.download.BigFileSliceDownloadEvent;
import org.obvazo.download.BigFileSliceDownloadTask;
import org.obvazo.download.DownloadThread;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;
import org.obvazo.utils.FileUtils;

public class DownLoadHelper {
	
	/**
	 * Suffixes of the object file names; the info and current-task keys are prefixed with the user
	 * ID, the URL and slice-event keys are not.
	 */
	public static final String KEY_LOADED_INFOS = "key_loaded_infos";
	
	public static final String KEY_CURRENT_TASK = "key_current_task";
	
	public static final String KEY_LOADED_URLS = "key_loaded_urls";
	
	public static final String KEY_SLICE_EVENT = "key_slice_event";
	
	/**
	 * Non-null only while a download runs; doPauseLoading stops it and sets it back to null, and
	 * isLoading tests it.
	 */
	private DownloadThread mDownloadThread;
	
	/**
	 * Last progress event of an unfinished download, also kept on disk so getLastSliceEvent can
	 * restore it when this field is null.
	 */
	private BigFileSliceDownloadEvent mSliceEvent;

	/**
	 * Task being downloaded or paused; it is added to mVideoLocalInfos only once its file
	 * completes.
	 */
	private VideoLocalInfo mCurrentInfo;
	
	/**
	 * Finished entries; one URL may appear in several entries with different names.
	 */
	private List<VideoLocalInfo> mVideoLocalInfos = new ArrayList<VideoLocalInfo>();
	
	/**
	 * URLs whose finished file has been registered.
	 */
	private List<String> mVideoUrls = new ArrayList<String>();
	
	/**
	 * Optional listeners; every dispatch skips a null one.
	 */
	private IEventDispatcher downloadDispatcher;
	
	private IEventDispatcher manangeDispathcer;
	
	private IEventDispatcher mineDispathcer;
	
	private static DownLoadHelper instance;

    /**
     * Lazily creates the single instance under a class lock, checking again inside the lock so a
     * thread that waited there does not build a second one.
     */
    public static DownLoadHelper getInstance() {
        if (null == instance) {
        	synchronized (DownLoadHelper.class) {
        		if(null == instance){
        			instance = new DownLoadHelper(); 
        		}
			}
        }
        return instance;
    }
    
    private DownLoadHelper(){
    	
    }

    /**
     * Created with the instance, so it uses the looper of the thread that first calls
     * getInstance(). Message 1 (file finished) goes to all three dispatchers, 2 (progress) only to
     * the manage dispatcher, and 3 (failure) stops the download.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			{
				ActivityEvent<VideoLocalInfo> event = new ActivityEvent<VideoLocalInfo>("download_action");
				event.data = ((VideoLocalInfo)msg.obj);
				if(null != downloadDispatcher)
				{
					downloadDispatcher.DispatchEvent(event);
				}
				if(null != manangeDispathcer)
				{
					manangeDispathcer.DispatchEvent(event);
				}
				if(null != mineDispathcer)
				{
					mineDispathcer.DispatchEvent(event);
				}
			}
				break;
			case 2:
				if(null != manangeDispathcer)
				{
					manangeDispathcer.DispatchEvent(new ActivityEvent<VideoLocalInfo>("download_action"));
				}
				break;
			case 3:
				// Stops only if the failed thread is still the current one; a failure from a
				// thread already replaced by a newer download is ignored.
				if(getInstance().mDownloadThread == msg.obj)
				{
					doPauseLoading();
				}
				break;
			default:
				break;
			}
		}
    };
	/* Download data */
    
	private void downloadVideofile(){
		// Stops any earlier thread before the new one starts, so the field never points at a
		// running thread that is no longer tracked.
		doPauseLoading();
		final VideoLocalInfo videoLocalInfo =  mCurrentInfo;
		final String url = videoLocalInfo.getUrl();
		// The false path holds the partial file; on completion it is renamed to the true path,
		// which hasLoadedVideoByLocal and the delete methods look for.
		final String filePath = CachFileUtil.getVideoPath(url, false);
		// The local copy of the thread lets a later failure callback be matched against the field.
		final DownloadThread thread = mDownloadThread = new DownloadThread(new BigFileSliceDownloadTask(url, filePath));
		mDownloadThread.getDownloadTask().AddEventListener("big_file_slice_download_complete", new  ICallBack<BigFileSliceDownloadEvent>() {
			public void CallBackFunction(final BigFileSliceDownloadEvent e) {
				// Runs on the handler's thread, where the lists and the current task are also read
				// and changed.
				handler.post(new Runnable() {
					public void run() {
						// A late callback of a deleted or replaced task is dropped.
						if(videoLocalInfo != DownLoadHelper.getCurrentInfo()) return;
						if(e.isSuccess){
							if(e.isFileDownloadComplete){
								// Registers the entry and URL before clearing the current task,
								// then drops the saved slice event so no stale progress is
								// reported for a finished file.
								String rename = CachFileUtil.getVideoPath(url, true);
								File file = new File(filePath);
								file.renameTo(new File(rename));
								List<String> urls = getVideoUrls();
								List<VideoLocalInfo> loadInfos = getVideoLocalInfos();
								loadInfos.add(videoLocalInfo);
								urls.add(url);
								videoLocalInfo.setFileSize(e.FileLength);
								setCurrentInfo(null);
								setVideoLocalInfos(loadInfos);
								setVideoUrls(urls);
								setLastSliceEvent(null);
								handler.obtainMessage(1, videoLocalInfo).sendToTarget();
							}else{
								// Each partial result replaces the saved event; getDownLoadSpeed
								// reads its Speed.
								setLastSliceEvent(e);
								videoLocalInfo.setFileSize(e.FileLength);
								handler.obtainMessage(2, DownLoadHelper.getInstance().mDownloadThread).sendToTarget();
							}
						}else{
							handler.obtainMessage(3, thread).sendToTarget();
						}
					}
				});
			}
		});
		mDownloadThread.start();
	}

	public static void doPauseLoading() {
		if(null != getInstance().mDownloadThread)
		{
			getInstance().mDownloadThread.stopDownload();
			getInstance().mDownloadThread = null;
		}
	}
	
	public static void doStartLoading(VideoLocalInfo videoLocalInfo) {
		// warn when less than 100MB of storage is available
		if(CachFileUtil.getAvailableMemorySize() < 104857600L)
		{
			ToastUtils.showCustom(EvtaTiaEnterpriseApplication.getInstance().getString(R.string.message_memory_size).replace("$$", "100MB"));
		}
		// A null info or an empty URL does nothing beyond the storage warning.
		if(null != videoLocalInfo && !StringUtils.isEmpty(videoLocalInfo.getUrl())){
			String videoUrl = videoLocalInfo.getUrl();
			boolean hasLoadedVideoByRegist = hasLoadedVideoByRegist(videoUrl);
			boolean hasLoadedVideoByLocal = hasLoadedVideoByLocal(videoUrl);
			// A file already registered or on disk is not downloaded again; the info is only added
			// as another entry, unless an entry with the same name and URL exists.
			if( hasLoadedVideoByRegist || hasLoadedVideoByLocal ){
				if(hasLocalInfo(videoLocalInfo.getName(), videoUrl)) return;
				List<String> loadUrls = getVideoUrls();
				// The file exists but its URL was not registered, so it is registered now.
				if(!hasLoadedVideoByRegist){
					loadUrls.add(videoUrl);
					setVideoUrls(loadUrls);
				}
				List<VideoLocalInfo> loadedInfos = getVideoLocalInfos();
				loadedInfos.add(videoLocalInfo);
				setVideoLocalInfos(loadedInfos);
				if(null != getInstance().manangeDispathcer)
				{
					getInstance().manangeDispathcer.DispatchEvent(new ActivityEvent<VideoLocalInfo>("download_action"));
				}
			}
			else
			{
				// Replaces the current task; downloadVideofile stops any running download first.
				setCurrentInfo(videoLocalInfo);
				getInstance().downloadVideofile();
			}
		}
	}

	public static void doDeleteLoading() {
		// The thread is stopped before its partial file is deleted; the finished lists are left
		// untouched.
		doPauseLoading();
		FileUtils.DeleteFile(CachFileUtil.getVideoPath(getCurrentInfo().getUrl(), false));
		setCurrentInfo(null);
		ActivityEvent<VideoLocalInfo> event = new ActivityEvent<VideoLocalInfo>("download_action");
		if(null != getInstance().mineDispathcer)
		{
			getInstance().mineDispathcer.DispatchEvent(event);
		}
		if(null != getInstance().manangeDispathcer)
		{
			getInstance().manangeDispathcer.DispatchEvent(event);
		}
	}

	public static void doDeleteLoaded(List<VideoLocalInfo> clearItems) {
		// A current task that is among the cleared items is cancelled together with its partial
		// file.
		if(clearItems.contains(getCurrentInfo()))
		{
			doDeleteLoading();
		}
		// The first pass removes every entry matching a cleared item by both URL and name; the
		// second deletes a file and unregisters its URL only when no remaining entry uses that
		// URL. Example: entries A and B both point at URL U; clearing A keeps U's file for B,
		// while clearing both deletes it.
		List<VideoLocalInfo> infos = getVideoLocalInfos();
		List<VideoLocalInfo> removeInfos = new ArrayList<VideoLocalInfo>();
		for(int i = 0; i < clearItems.size(); i++)
		{
			VideoLocalInfo clearItem = clearItems.get(i);
			for(int j = 0; j < infos.size(); j++)
			{
				VideoLocalInfo info = infos.get(j);
				if(StringUtils.compareString(clearItem.getUrl(), info.getUrl()) && StringUtils.compareString(clearItem.getName(), info.getName()))
				{
					removeInfos.add(info);
				}
			}
		}
		infos.removeAll(removeInfos);
		setVideoLocalInfos(infos);
		
		for(int i = 0; i < clearItems.size(); i++)
		{
			VideoLocalInfo clearItem = clearItems.get(i);
			boolean hasUrl = false;
			// With no entries left, hasUrl stays false and the file is deleted.
			for(int j = 0; j < infos.size(); j++)
			{
				VideoLocalInfo info = infos.get(j);
				hasUrl = StringUtils.compareString(clearItem.getUrl(), info.getUrl());
				if(hasUrl) break;
			}
			if(!hasUrl)
			{
				List<String> urls = getVideoUrls();
				urls.remove(clearItem.getUrl());
				setVideoUrls(urls);
				FileUtils.DeleteFile(CachFileUtil.getVideoPath(clearItem.getUrl(), true));
			}
		}
		
		ActivityEvent<VideoLocalInfo> event = new ActivityEvent<VideoLocalInfo>("download_action");
		if(null != getInstance().mineDispathcer)
		{
			getInstance().mineDispathcer.DispatchEvent(event);
		}
		if(null != getInstance().manangeDispathcer)
		{
			getInstance().manangeDispathcer.DispatchEvent(event);
		}
	}
	
	/**
	 * The same two steps as the list version for a single name and URL, without touching the
	 * current task.
	 */
	public static void doDeleteLoaded(String name, String url)
	{
		List<VideoLocalInfo> infos = getVideoLocalInfos();
		List<VideoLocalInfo> removeInfos = new ArrayList<VideoLocalInfo>();
		List<VideoLocalInfo> compareInfos = new ArrayList<VideoLocalInfo>();
		for(int i = 0; i < infos.size(); i++)
		{
			VideoLocalInfo info = infos.get(i);
			if(StringUtils.compareString(info.getUrl(), url) && StringUtils.compareString(info.getName(), name))
			{
				removeInfos.add(info);
			}
		}
		infos.removeAll(removeInfos);
		setVideoLocalInfos(infos);	
		
		for(int i = 0; i < infos.size(); i++)
		{
			VideoLocalInfo info = infos.get(i);
			if(StringUtils.compareString(info.getUrl(), url))
			{
				compareInfos.add(info);
			}
		}
		if(ListUtil.isEmpty(compareInfos))
		{
			List<String> urls = getVideoUrls();
			urls.remove(url);
			setVideoUrls(urls);
			FileUtils.DeleteFile(CachFileUtil.getVideoPath(url, true));
		}
		
		ActivityEvent<VideoLocalInfo> event = new ActivityEvent<VideoLocalInfo>("download_action");
		if(null != getInstance().mineDispathcer)
		{
			getInstance().mineDispathcer.DispatchEvent(event);
		}
		if(null != getInstance().manangeDispathcer)
		{
			getInstance().manangeDispathcer.DispatchEvent(event);
		}
	}
	
	public static List<VideoLocalInfo> getSelected()
	{
		List<VideoLocalInfo> infos = new ArrayList<VideoLocalInfo>(getVideoLocalInfos());
		List<VideoLocalInfo> selectInfos = new ArrayList<VideoLocalInfo>();
		// Adds the current task to a copy, so the list held by getVideoLocalInfos() keeps only
		// finished videos.
		if(null != getCurrentInfo() && getCurrentInfo().isSelected())
		{
			infos.add(getCurrentInfo());
		}
		for(int i = 0; i < infos.size(); i++)
		{
			if(infos.get(i).isSelected())
			{
				selectInfos.add(infos.get(i));
			}
		}
		return selectInfos;
	}
	
	/* Local static data */
	
	public static VideoLocalInfo getCurrentInfo() {
		// Reads the saved task only while the field is null; if the read yields null, the file is
		// tried again on the next call.
		if(null == getInstance().mCurrentInfo)
		{
			String path = CachFileUtil.getVideoInfoPath(UserHelper.getUID() + KEY_CURRENT_TASK);
			getInstance().mCurrentInfo = (VideoLocalInfo) FileUtils.ReadObjectFile(path);
		}
		return getInstance().mCurrentInfo;
	}

	/**
	 * Writes the task to disk, or deletes the file for null, so an unfinished task is still found
	 * after the in-memory field is reset.
	 */
	private static void setCurrentInfo(VideoLocalInfo mCurrentInfo) {
		getInstance().mCurrentInfo = mCurrentInfo;
		String path = CachFileUtil.getVideoInfoPath(UserHelper.getUID() + KEY_CURRENT_TASK);
		if(null != getInstance().mCurrentInfo)
		{
			FileUtils.WriteObjectFile(path, mCurrentInfo);
		}
		else
		{
			FileUtils.DeleteFile(path);
		}
	}

	private static List<String> getVideoUrls() {
		// An empty in-memory list also triggers a reload; this matches setVideoUrls, which deletes
		// the file when the list is empty.
		if(ListUtil.isEmpty(getInstance().mVideoUrls))
		{
			String path = CachFileUtil.getVideoInfoPath(KEY_LOADED_URLS);
			getInstance().mVideoUrls = (List<String>) FileUtils.ReadObjectFile(path);
			if(null == getInstance().mVideoUrls)
			{
				// Falls back to a new list so callers can add to the result without a null check.
				getInstance().mVideoUrls = new ArrayList<String>();
			}
		}
		return getInstance().mVideoUrls;
	}

	private static void setVideoUrls(List<String> mVideoUrls) {
		getInstance().mVideoUrls = mVideoUrls;
		String path = CachFileUtil.getVideoInfoPath(KEY_LOADED_URLS);
		if(!ListUtil.isEmpty(getInstance().mVideoUrls))
		{
			FileUtils.WriteObjectFile(path, mVideoUrls);
		}
		else
		{
			FileUtils.DeleteFile(path);
		}
	}

	private static void setVideoLocalInfos(List<VideoLocalInfo> mVideoLocalInfos) {
		getInstance().mVideoLocalInfos = mVideoLocalInfos;
		String path = CachFileUtil.getVideoInfoPath(UserHelper.getUID() + KEY_LOADED_INFOS);
		if(!ListUtil.isEmpty(getInstance().mVideoLocalInfos))
		{
			FileUtils.WriteObjectFile(path, mVideoLocalInfos);
		}
		else
		{
			FileUtils.DeleteFile(path);
		}
	}

	public static List<VideoLocalInfo> getVideoLocalInfos() {
		// Same lazy reload as getVideoUrls, but from the per-user file.
		if(ListUtil.isEmpty(getInstance().mVideoLocalInfos))
		{
			String path = CachFileUtil.getVideoInfoPath(UserHelper.getUID() + KEY_LOADED_INFOS);
			getInstance().mVideoLocalInfos = (List<VideoLocalInfo>) FileUtils.ReadObjectFile(path);
			if(null == getInstance().mVideoLocalInfos)
			{
				getInstance().mVideoLocalInfos = new ArrayList<VideoLocalInfo>();
			}
		}
		return getInstance().mVideoLocalInfos;
	}
	
	public static void checkCurrentLoading()
	{
		// If a saved current task's file is already registered or on disk, it is moved to the
		// finished lists and cleared instead of being downloaded again.
		if(hasLoadingInfo())
		{
			// mCurrentInfo is set here because hasLoadingInfo loaded it through getCurrentInfo.
			String videoUrl = getInstance().mCurrentInfo.getUrl();
			boolean hasLoadedVideoByRegist = hasLoadedVideoByRegist(videoUrl);
			boolean hasLoadedVideoByLocal = hasLoadedVideoByLocal(videoUrl);
			if (hasLoadedVideoByRegist || hasLoadedVideoByLocal) {
				List<String> loadUrls = getVideoUrls();
				if (!hasLoadedVideoByRegist) {
					loadUrls.add(videoUrl);
					setVideoUrls(loadUrls);
				}
				List<VideoLocalInfo> loadedInfos = getVideoLocalInfos();
				loadedInfos.add(getInstance().mCurrentInfo);
				setVideoLocalInfos(loadedInfos);
				setCurrentInfo(null);
			}
		}
	}
	
	public static void clearUneffectUrls()
	{
		// Unregisters every URL whose finished file is missing on disk.
		List<String> loadedUrls = getVideoUrls();
		List<String> removeUrls = new ArrayList<String>();
		for(int i = 0; i < loadedUrls.size(); i++)
		{
			String url = loadedUrls.get(i);
			String filePath = CachFileUtil.getVideoPath(url, true);
			boolean isFileExist = FileUtils.IsFileExist(filePath);
			if(!isFileExist)
			{
				removeUrls.add(url);
			}
		}
		loadedUrls.removeAll(removeUrls);
		setVideoUrls(loadedUrls);
	}
	
	public static void clearUneffectLocalInfos()
	{
		// Drops entries whose URL is not registered; run after clearUneffectUrls, this also
		// removes entries whose files vanished.
		List<String> loadedUrls = getVideoUrls();
		List<VideoLocalInfo> loadedInfos = getVideoLocalInfos();
		List<VideoLocalInfo> removeInfos = new ArrayList<VideoLocalInfo>();
		for(int i = 0; i < loadedInfos.size(); i++)
		{
			VideoLocalInfo videoLocalInfo = loadedInfos.get(i);
			boolean isUrl = false;
			for(int j = 0; j < loadedUrls.size(); j++)
			{
				String url = loadedUrls.get(j);
				if(StringUtils.compareString(videoLocalInfo.getUrl(), url))
				{
					isUrl = true;
					break;
				}
			}
			if(!isUrl)
			{
				removeInfos.add(videoLocalInfo);
			}
		}
		loadedInfos.removeAll(removeInfos);
		setVideoLocalInfos(loadedInfos);
	}
	
	/* Judge data */

	public static boolean hasLoadedVideoByRegist(String url) {
		List<String> loadedUrls = getVideoUrls();
		for(int i = 0; i < loadedUrls.size(); i++)
		{
			if(StringUtils.compareString(loadedUrls.get(i), url)) return true;
		}
		return false;
	}
	
	public static boolean hasLoadedVideoByLocal(String url)
	{
		// Checks the disk only, so a file that is present but not registered still counts as
		// loaded.
		String filePath = CachFileUtil.getVideoPath(url, true);
		return FileUtils.IsFileExist(filePath);
	}
	
	public static boolean hasLocalInfo(String name, String url)
	{
		// An entry matches only when both name and URL are equal.
		List<VideoLocalInfo> loadedUrls = getVideoLocalInfos();
		for(int i = 0; i < loadedUrls.size(); i++)
		{
			if(StringUtils.compareString(loadedUrls.get(i).getName(), name)
					&& StringUtils.compareString(loadedUrls.get(i).getUrl(), url))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean hasLoadingInfo()
	{
		return null != getCurrentInfo();
	}
	
	public static boolean isLoading()
	{
		// A task can exist without a thread, for example when paused or read back from disk; only
		// a live thread counts as loading.
		return hasLoadingInfo() && null != getInstance().mDownloadThread;
	}
	
	public static boolean checkLoadingInfoByUrl(String url)
	{
		return hasLoadingInfo() ? StringUtils.compareString(getCurrentInfo().getUrl(), url) : false;
	}

	
	public static BigFileSliceDownloadEvent getLastSliceEvent() {
		if(null == getInstance().mSliceEvent)
		{
			String path = CachFileUtil.getVideoInfoPath(KEY_SLICE_EVENT);
			getInstance().mSliceEvent = (BigFileSliceDownloadEvent) FileUtils.ReadObjectFile(path);
		}
		return getInstance().mSliceEvent;
	}

	public static void setLastSliceEvent(BigFileSliceDownloadEvent mSliceEvent) {
		getInstance().mSliceEvent = mSliceEvent;
		String path = CachFileUtil.getVideoInfoPath(KEY_SLICE_EVENT);
		if(null != getInstance().mSliceEvent)
		{
			FileUtils.WriteObjectFile(path, mSliceEvent);
		}
		else
		{
			FileUtils.DeleteFile(path);
		}
	}
	
	public static void clear()
	{
		// Stops the download and deletes the saved slice event, but only nulls the other fields;
		// their files stay, so getCurrentInfo reads its file again on the next call.
		doPauseLoading();
		setLastSliceEvent(null);
		getInstance().mCurrentInfo = null;
		getInstance().mVideoLocalInfos = null;
		getInstance().mVideoUrls = null;
	}
	
	public static long getDownLoadSpeed()
	{
		BigFileSliceDownloadEvent event = getLastSliceEvent();
		// Returns 0 when no progress is saved, as after a completed download.
		return null != event ? event.Speed : 0;
	}
	
	/**
	 * Each setter replaces the previous dispatcher; passing null turns that listener off.
	 */
	public static void setDownloadDispatcher(IEventDispatcher downloadDispatcher) {
		getInstance().downloadDispatcher = downloadDispatcher;
	}

	public static void setManangeDispathcer(IEventDispatcher manangeDispathcer) {
		getInstance().manangeDispathcer = manangeDispathcer;
	}

	public static void setMineDispathcer(IEventDispatcher mineDispathcer) {
		getInstance().mineDispathcer = mineDispathcer;
	}
	
}
