package me.evtatia.iguitarenterprise.util;

import java.io.File;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.helper.AppHelper;

import org.obvazo.utils.CoreUtils;

/**
 * Folders under the app's cache folder, in AppHelper.getCachFileRoot(). The folders a user may
 * clear (CLEANABLE: images, music, scores, photos, upload records, crash logs) make up the cache
 * size; recordings, offline videos and saved objects are kept.
 */
public class CachFileUtil {

    private static final String PICASSO = "picasso";
    private static final String QINIU = "qiniu";
    private static final String LOG = "log";
    private static final String PHOTO = "photo";
    private static final String CROP = "crop";
    private static final String GTP = "gtp";
    private static final String MP3 = "mp3";
    private static final String SOUND = "sound";
    private static final String VIDEO = "video";
    private static final String VIDEO_INFO = "video_info";
    private static final String OBJECT = "object";

    /**
     * Only these are counted and cleared; SOUND, VIDEO, VIDEO_INFO and OBJECT are never in it.
     */
    private static final String[] CLEANABLE = {PICASSO, QINIU, LOG, PHOTO, CROP, GTP, MP3};

    public interface FileDeleteCallback {
        /**
         * fileSize: the bytes freed; cleaned: whether everything was deleted.
         */
        void onFileDeleted(long fileSize, boolean cleaned);
    }

    private static File root() {
        // Computed on every call, never stored.
        return new File(EvtaTiaEnterpriseApplication.getInstance().getCacheDir(), AppHelper.getCachFileRoot());
    }

    /**
     * The path of the named folder, made if missing.
     */
    private static String dir(String name) {
        File dir = new File(root(), name);
        if (!dir.isDirectory()) {
            // A failed mkdirs is not reported; the path is returned anyway.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getPicassoCache() {
        return dir(PICASSO);
    }

    public static String getQiniuUploadCache() {
        return dir(QINIU);
    }

    public static String getCrashLogPath() {
        return dir(LOG);
    }

    public static String getTakePhotoDirPath() {
        return dir(PHOTO);
    }

    public static String getCropImageDirPath() {
        return dir(CROP);
    }

    public static String getSoundDirPath() {
        return dir(SOUND);
    }

    public static String getGtpFilePath(String fileName) {
        return dir(GTP) + File.separator + fileName;
    }

    /**
     * One file per url, named by the url's MD5.
     */
    public static String getMP3FilePath(String url) {
        return dir(MP3) + File.separator + CoreUtils.GetMD5(url) + ".mp3";
    }

    /**
     * A video's file while downloading (finished false) and once finished (true), e.g.
     * ".../video/<md5 of url>_false" is renamed to ".../video/<md5 of url>_true".
     */
    public static String getVideoPath(String url, boolean finished) {
        // finished becomes the text "true" or "false"; both files of one url share the MD5 prefix.
        return dir(VIDEO) + File.separator + CoreUtils.GetMD5(url) + "_" + finished;
    }

    public static String getVideoInfoPath(String name) {
        return dir(VIDEO_INFO) + File.separator + name;
    }

    public static String getObjectPath(String name) {
        return dir(OBJECT) + File.separator + name;
    }

    /**
     * Free bytes on the storage that holds the cache.
     */
    public static long getAvailableMemorySize() {
        File root = root();
        // getUsableSpace returns 0 for a path that does not exist, hence mkdirs first.
        root.mkdirs();
        return root.getUsableSpace();
    }

    public static long getAllCacheFileSize() {
        long size = 0;
        for (String name : CLEANABLE) {
            // A missing folder adds 0, and is not created here.
            size += sizeOf(new File(root(), name));
        }
        return size;
    }

    public static String getFileSizeString(long size) {
        return StringUtils.measureSize(size);
    }

    /**
     * Empties the cleanable folders, then reports to callback on the calling thread.
     */
    public static void DeleteCache(FileDeleteCallback callback) {
        long freed = 0;
        boolean cleaned = true;
        for (String name : CLEANABLE) {
            File dir = new File(root(), name);
            // The folders themselves are kept; only their contents go.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    long size = sizeOf(file);
                    long left = delete(file);
                    // Only bytes actually deleted count: a 10 MB folder with 2 MB left behind adds
                    // 8 MB.
                    freed += size - left;
                    // A single file or folder left behind makes the whole report false.
                    cleaned &= left == 0 && !file.exists();
                }
            }
        }
        if (callback != null) {
            callback.onFileDeleted(freed, cleaned);
        }
    }

    /**
     * Deletes the file or folder at path; callback may be null.
     */
    public static void DeleteCache(String path, FileDeleteCallback callback) {
        File file = new File(path);
        long size = sizeOf(file);
        // Any path is accepted, not only cache folders; a folder goes with all its contents.
        long left = delete(file);
        if (callback != null) {
            callback.onFileDeleted(size - left, !file.exists());
        }
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor a folder; listFiles gives null, so its size is 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes file and, for a folder, everything in it; returns the bytes that could not be deleted.
     */
    private static long delete(File file) {
        long left = 0;
        // Children first: File.delete cannot remove a folder that still holds files.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                left += delete(child);
            }
        }
        // The size is read before deleting, since length() is 0 afterwards.
        long size = file.isFile() ? file.length() : 0;
        // A folder counts no bytes itself; any children left in it were already added above.
        if (file.exists() && !file.delete()) {
            left += size;
        }
        return left;
    }
}
