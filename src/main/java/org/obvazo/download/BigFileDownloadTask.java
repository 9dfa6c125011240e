/*
 * Fetches path with GET into storePath plus ".tmp", moves that file onto storePath, then
 * dispatches one completion event carrying the server's length, content type and a guessed file
 * name. Any IOException sends an IOErrorEvent with the exception's message and deletes the temp
 * file. That covers a status other than 200, a failed write and a failed rename. A stop noticed
 * during the copy deletes the temp file and returns.
 */
package org.obvazo.download;

import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.obvazo.event.IOErrorEvent;

/**
 * Streams the whole body to storePath and reports it in one BigFileDownloadEvent. The bytes go to
 * a ".tmp" file first, so storePath exists only once the download is complete.
 */
public class BigFileDownloadTask extends AbsDownloadTask {
    protected String storePath;

    public BigFileDownloadTask(String downloadPath, String storePath) {
        super(downloadPath);
        this.storePath = storePath;
    }

    @Override
    public void run() {
        File tmpFile = new File(storePath + ".tmp");
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
            // This limit covers only opening the connection, not the reads that follow.
            con.setConnectTimeout(6000);
            con.setRequestMethod("GET");

            // Only exactly 200 passes; codes such as 206 or 304 also become IOExceptions.
            int responseCode = con.getResponseCode();
            if (responseCode != 200)
            {
                // Callers only listen for completion or an IO error, so a refused file is an error.
                throw new IOException("HTTP " + responseCode + " for " + path);
            }

            File parent = tmpFile.getParentFile();
            // The mkdirs result is not checked; a folder that cannot be made surfaces as a
            // FileNotFoundException from the FileOutputStream below.
            if (parent != null && !parent.exists())
            {
                parent.mkdirs();
            }
            InputStream is = con.getInputStream();
            FileOutputStream fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            int len;
            try
            {
                while ((len = is.read(buffer)) != -1)
                {
                    // isStop is read only after a read returns data, so a stop takes effect at the
                    // next chunk of up to 8192 bytes.
                    if (isStop)
                    {
                        // Like DownloadTask, a stop sends no event.
                        fos.close();
                        // fos is closed before the delete; the finally closes both streams again,
                        // which does nothing for a stream already closed.
                        tmpFile.delete();
                        return;
                    }
                    fos.write(buffer, 0, len);
                }
            } finally
            {
                is.close();
                fos.close();
            }

            File file = new File(storePath);
            // The old file is removed first, so renameTo never has to replace an existing file.
            file.delete();
            if (!tmpFile.renameTo(file))
            {
                throw new IOException("cannot move download to " + storePath);
            }
            // Runs before disconnect because the event reads headers from con.
            dispatchCompleteEvent(con);
            con.disconnect();
        } catch (IOException e) {
            // The temp file may be partial or absent here; delete on a missing file just returns
            // false.
            tmpFile.delete();
            IOErrorEvent evt = new IOErrorEvent(IOErrorEvent.IO_ERROR);
            evt.errorMsg = e.getMessage();
            DispatchEvent(evt);
        }
    }

    private void dispatchCompleteEvent(HttpURLConnection con)
    {
        String contentType = con.getContentType();
        BigFileDownloadEvent evt = new BigFileDownloadEvent(BigFileDownloadEvent.BIG_FILE_DOWNLOAD_COMPLETE);
        evt.SourceUrl = path;
        // This is the Content-Length header, or -1 when it is missing, not a count of bytes
        // written.
        evt.FileLength = con.getContentLength();
        evt.ContentType = contentType;
        evt.ServerFileName = URLUtil.guessFileName(path, con.getHeaderField("content-disposition"), contentType);
        evt.StorePath = storePath;
        DispatchEvent(evt);
    }
}
