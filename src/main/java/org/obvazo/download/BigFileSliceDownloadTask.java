/*
 * Downloads a URL into a local file with HTTP range resume. run asks for bytes from the stored
 * file's length onward, appends on a 206 answer or rewrites on 200, and sends a
 * BigFileSliceDownloadEvent about once a second and at end of stream. Stopping or an IOException
 * sends a failed event with zero lengths, and an IOException also dispatches an IOErrorEvent.
 */
package org.obvazo.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.obvazo.event.IOErrorEvent;

public class BigFileSliceDownloadTask extends AbsDownloadTask
{
    protected String storePath;

    public BigFileSliceDownloadTask(String downloadPath, String storePath) {
        super(downloadPath);
        this.storePath = storePath;
    }

    @Override
    public void run() {
        try
        {
            File file = new File(storePath);
            HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
            con.setConnectTimeout(6000);

            if (file.exists())
            {
                // Resume point: a 4096-byte partial file asks for bytes=4096-, meaning everything
                // from offset 4096 to the end.
                con.addRequestProperty("Range","bytes=" + file.length() + "-");
            } else
            {
                file.createNewFile();
                con.addRequestProperty("Range","bytes=" + 0 + "-");
            }

            con.setRequestMethod("GET");
            con.connect();

            int responseCode = con.getResponseCode();
            // Total size is the remaining content length plus what is already stored (only when the
            // server honours the range); if the server omits length (-1) this is one short.
            long fileLength = con.getContentLength() + (responseCode == HttpURLConnection.HTTP_PARTIAL ? file.length() : 0);

            // speed is bytes per second over the latest window; speedLen counts the bytes written
            // since that window began.
            long speed = 0;
            long speedLen = 0;

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)
            {
                InputStream is = con.getInputStream();
                byte[] buffer = new byte[1024];
                // Append mode keeps the previously downloaded prefix; a full (200) response overwrites it.
                FileOutputStream fos = new FileOutputStream(file, responseCode == HttpURLConnection.HTTP_PARTIAL);
                int len = 0;
                long recordTime = System.currentTimeMillis();
                while ((len = is.read(buffer)) != -1)
                {
                    if (isStop)
                    {
                        dispatchCompleteEvent(0, 0, 0, false);
                        return;
                    }
                    fos.write(buffer, 0, len);

                    long currentTime = System.currentTimeMillis();
                    long dtime = currentTime - recordTime;
                    speedLen += len;
                    if (dtime > 1000)
                    {
                        recordTime = currentTime;
                        // Example: 300000 bytes over 1500 ms gives 300000 * 1000 / 1500 = 200000
                        // bytes per second.
                        speed = (long) (speedLen * 1000f / dtime) ;
                        speedLen = 0;
                        // file.length() is read from disk, so it includes any resumed prefix.
                        dispatchCompleteEvent(file.length(), fileLength, speed, true);
                    }
                }
                // Final report after end of stream; speed keeps the last window's value, or stays
                // 0 if no window passed one second.
                dispatchCompleteEvent(file.length(), fileLength, speed,  true);

                is.close();
                fos.close();
                con.disconnect();
            }
        } catch (IOException e) {
            dispatchCompleteEvent(0, 0, 0, false);
            IOErrorEvent evt = new IOErrorEvent(IOErrorEvent.IO_ERROR);
            evt.errorMsg = e.getMessage();
            DispatchEvent(evt);
        }
    }

    private void dispatchCompleteEvent(long currentLength, long totalLength, long speed,  boolean isSuccess)
    {
        BigFileSliceDownloadEvent evt = new BigFileSliceDownloadEvent(BigFileSliceDownloadEvent.BIG_FILE_SLICE_DOWNLOAD_COMPLETE);
        // True only on an exact match; with both lengths 0, as on the failure paths, it is also
        // true, so isSuccess has to be read alongside it.
        evt.isFileDownloadComplete = currentLength == totalLength ? true: false;
        evt.isSuccess = isSuccess;
        evt.CurrentLength = currentLength;
        // Example: 5000 of 20000 bytes gives 0.25.
        evt.percent = totalLength  > 0 ? currentLength * 1f / totalLength : 0;
        evt.FileLength = totalLength;
        evt.Speed = speed;
        evt.SourceUrl = path;
        evt.StorePath = storePath;
        DispatchEvent(evt);
    }
}
