/*
 * Progress event whose Percent holds a whole-number 0–100 share of bytes received; DownloadTask
 * reuses one instance for every update.
 */
package org.obvazo.download;

import org.obvazo.event.Event;

public class DownloadProgressEvent extends Event
{

    /**
     * 下载进度跟新 事件
     */
    public static final String DOWNLOAD_PROGRESS= "download_progress";
    public static final String GET_PERCENT_PROGRESS_VALUE = "get_percent_progress_value";
    public int Percent = 0;
    public DownloadProgressEvent(String type) {
        super(type);
    }
}
