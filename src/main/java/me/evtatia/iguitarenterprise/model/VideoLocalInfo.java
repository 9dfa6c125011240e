package me.evtatia.iguitarenterprise.model;

import java.io.File;
import java.io.Serializable;

import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

/**
 * An offline video: its name, address and cover, the full size once the download reports it, and
 * whether it is ticked in the download manager. Kept in object files, hence Serializable.
 */
public class VideoLocalInfo implements Serializable {
    private String name;
    private String url;
    private String cover;
    /**
     * 0 until setFileSize is called with the full size; getProgress returns 0 while it is 0.
     */
    private long fileSize;
    private boolean selected;

    public VideoLocalInfo(String name, String url, String cover) {
        this.name = name;
        this.url = url;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Bytes of the unfinished file on disk, as a percentage (0 to 100) of the full size.
     */
    public int getProgress() {
        // The multiply stays in long before the cast: 50 MB loaded of 200 MB gives 52428800 * 100
        // / 209715200 = 25.
        return fileSize > 0 ? (int) (getLoadedSize() * 100 / fileSize) : 0;
    }

    /**
     * "loaded/total" while this is the current download, else the full size.
     */
    public String getFileState(boolean isLoading) {
        String total = StringUtils.measureSize(fileSize);
        return isLoading ? StringUtils.measureSize(getLoadedSize()) + "/" + total : total;
    }

    private long getLoadedSize() {
        // Only the "_false" file is measured; once it is renamed to "_true" or missing, length()
        // is 0.
        return new File(CachFileUtil.getVideoPath(url, false)).length();
    }
}
