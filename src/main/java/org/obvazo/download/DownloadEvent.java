/*
 * Event sent when a DownloadTask finishes, carrying the whole body in memory plus the server's
 * content length, type and guessed file name.
 */
package org.obvazo.download;

import org.obvazo.event.Event;

/**
 * DownloadTask Download Event
 * */
public class DownloadEvent extends Event {

    public static final String DOWNLOAD_COMPLETE= "download_complete";
    public String SourceUrl;
    public byte[] Data;
    public int FileLength;
    public String ContentType;
    public String ServerFileName;

    public DownloadEvent(String type) {
        super(type);
    }
}
