/*
 * Event describing a finished large-file download: source, size, content type, server-side name
 * and local store path; the download manager listens for its type.
 */
package org.obvazo.download;

import org.obvazo.event.Event;

public class BigFileDownloadEvent extends Event {

    public static final String BIG_FILE_DOWNLOAD_COMPLETE= "big_file_download_complete";
    public String SourceUrl;
    public int FileLength;
    public String ContentType;
    public String ServerFileName;

    public String StorePath;

    public BigFileDownloadEvent(String type) {
        super(type);
    }
}
