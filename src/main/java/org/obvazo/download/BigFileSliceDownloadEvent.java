/*
 * Progress or completion report from a resumable file download, sent about once a second and again
 * at end of stream.
 */
package org.obvazo.download;

import java.io.Serializable;

import org.obvazo.event.Event;

public class BigFileSliceDownloadEvent extends Event implements Serializable {

    public static final String BIG_FILE_SLICE_DOWNLOAD_COMPLETE= "big_file_slice_download_complete";

    public boolean isSuccess;
    public boolean isFileDownloadComplete;
    public long CurrentLength;
    public long FileLength;
    public String SourceUrl;
    public String ContentType;
    public long Speed;
    /**
     * Fraction from 0 to 1, not 0 to 100; it is 0 when the total length is zero or negative.
     */
    public float percent;
    public String StorePath;

    public BigFileSliceDownloadEvent(String type) {
        super(type);
    }
}
