/*
 * Loads bitmaps by URL through a memory cache of soft references, then a disk file under
 * cachePath, then a download. A miss returns the placeholder insteadBitmap at once and starts a
 * download, whose listener decodes the bytes, writes them to disk, caches the bitmap and calls
 * back. All state is static and shared by every caller.
 */
package org.obvazo.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

import org.obvazo.download.DownloadEvent;
import org.obvazo.download.DownloadThread;

public class AsyncImageLoader {

	protected static Bitmap insteadBitmap = null;
	/**
	 * Hashtable methods are synchronized; a collected soft reference leaves its key in place, and
	 * get() returning null triggers a reload.
	 */
	protected static final Hashtable<String, SoftReference<Bitmap>> mapBitmaps = new Hashtable<String, SoftReference<Bitmap>>();
	
	/**
	 * When empty, the disk cache is skipped and downloads are not saved.
	 */
	protected static String cachePath;
	
	public static String getCachePath() {
		return cachePath;
	}

	public static void setCachePath(String _cachePath) {
		cachePath = _cachePath;
	}
	
	public static Bitmap getInsteadBitmap() {
		return insteadBitmap;
	}

	public static void setInsteadBitmap(Bitmap bmp) {
		AsyncImageLoader.insteadBitmap = bmp;
	}

	/**
	 * A live cached bitmap is set on the view at once; otherwise the view gets the placeholder now
	 * and the download later.
	 */
	public static Bitmap getImage(String url,final ImageView setImageView){
		
		Bitmap bitmap = null;
		if(mapBitmaps.containsKey(url)){
			SoftReference<Bitmap> softBitmap = mapBitmaps.get(url);
			bitmap = softBitmap.get();
			if (bitmap != null && !bitmap.isRecycled()) {   
				
				setImageView.setImageBitmap(bitmap);
				
	        } else {   
	        	
	        	// 获取本地缓存文件或下载到本地缓存并加载到内存，使用的是软引用  
	        	bitmap = readLocalOrRemoteImage(url,setImageView);
	        }	
		} else {
			
			// 获取本地缓存文件或下载到本地缓存并加载到内存，使用的是软引用  
			bitmap = readLocalOrRemoteImage(url,setImageView);
		}
		return bitmap;
	}
	
	/**
	 * A memory hit only returns the bitmap; the callback fires only after a download.
	 */
	public static Bitmap getImage(String url,final ICallBack callBack){
		
		Bitmap bitmap = null;
		if(mapBitmaps.containsKey(url)){
			SoftReference<Bitmap> softBitmap = mapBitmaps.get(url);
			bitmap = softBitmap.get();
			if (bitmap == null || bitmap.isRecycled()) {   
	        	
	        	// 获取本地缓存文件或下载到本地缓存并加载到内存，使用的是软引用  
	        	bitmap = readLocalOrRemoteImage(url,callBack);
	        }	
		} else {
			
			// 获取本地缓存文件或下载到本地缓存并加载到内存，使用的是软引用  
			bitmap = readLocalOrRemoteImage(url,callBack);
		}
		return bitmap;
	}
	
	/** 
	 * 移除该对应url的Map缓存
	 */  
	public static void removeMemCache(String url){
		
		if(mapBitmaps != null && mapBitmaps.containsKey(url)){
			mapBitmaps.remove(url);
		}
	}
	
	/** 
	 * 移除该对应url的磁盘缓存
	 */  
	public static void removeSDCache(String url){
		
		if(!TextUtils.isEmpty(cachePath)) {
			
			String fileName = FileUtils.GuessFileNameFromPath(url);
			// Same path rule as readLocalOrRemoteImage, so the file it wrote is the one deleted.
			String filePath = cachePath +"/"+ fileName;
			if(FileUtils.IsFileExist(filePath)){
				FileUtils.DeleteFile(filePath);
			}
		}
	}
	
	protected static Bitmap readLocalOrRemoteImage(String url,final ICallBack callBack){
		
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(cachePath)) {
			
			String fileName = FileUtils.GuessFileNameFromPath(url);
			String filePath = cachePath +"/"+ fileName;
			
			if(FileUtils.IsFileExist(filePath)){
				
				// 如果存在本地缓存图片，则直接读取
				bitmap = FileUtils.ReadBitmap(filePath);
				// File exists but does not decode: download again, overwriting it.
				if(bitmap == null) {
					downloadImage(url,filePath,callBack);
					bitmap = insteadBitmap;
				} else {
					SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
					mapBitmaps.put(url, softBitmap);
				}
			}else {
				
				downloadImage(url,filePath,callBack);
				bitmap = insteadBitmap;
			}
			
			
		} else {

			// A null store path keeps downloadImage from writing a file.
			downloadImage(url,null,callBack);
			bitmap = insteadBitmap;
		}
			
		
		return bitmap;
	}
	
	protected static Bitmap readLocalOrRemoteImage(String url,final ImageView setImageView){
		
		Bitmap retBmp = readLocalOrRemoteImage(url,new ICallBack() {
			
			@Override
			public void callback(Bitmap bmp) {
				
				final Bitmap bitmap = bmp;
				// post runs the update on the view's UI thread, whatever thread the callback comes
				// on.
				setImageView.post(new Runnable() {

					@Override
					public void run() {
						
						setImageView.setImageBitmap(bitmap);
					}
				});
			}
		});
		
		// Shows the placeholder; if it is null the view is left unchanged.
		if(retBmp != null){
			setImageView.setImageBitmap(retBmp);
		}
		return retBmp;
	}
	
	protected static void downloadImage(final String url,final String storePath,final ICallBack callBack){
		
		DownloadThread dt = new DownloadThread(url);
		dt.getDownloadTask().AddEventListener("download_complete", new org.obvazo.event.ICallBack<DownloadEvent>() {

			@Override
			public void CallBackFunction(DownloadEvent e) {
				
				DownloadEvent evt = e;
				Bitmap downloadBmp = BitmapUtils.BytesToBitmap(evt.Data);
				if(!TextUtils.isEmpty(storePath)) {
					FileUtils.WriteFile(storePath, evt.Data);
				}
				
				SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(downloadBmp);   
	    		// Keyed by the event's source URL, which later getImage calls look up.
	    		mapBitmaps.put(evt.SourceUrl, softBitmap);
	    		
	    		if(callBack != null){
	    			callBack.callback(downloadBmp);
	    		}
			}
		});
		
		dt.start();
	}
	
	
	public interface ICallBack{
		void callback(Bitmap bmp);
	}
}
