/*
 * Fetches a URL fully into memory with HTTP GET, dispatching a progress event after every read and
 * a DownloadEvent with the bytes at the end. A non-200 response ends run with no event, and so
 * does a stop request, while an IOException becomes an IOErrorEvent.
 */
package org.obvazo.download;

import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.obvazo.event.IOErrorEvent;

public class DownloadTask extends AbsDownloadTask {
    public DownloadTask(String path) {
        super(path);
    }

    @Override
    public void run() {
        try
        {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(6000);
            con.setRequestMethod("GET");
            // Reading the content length opens the connection, so the request method has to be set
            // before this line.
            int fileLength = con.getContentLength();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream is = con.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                int alreadyLen = 0;

                // One event object is reused, so a listener that keeps it sees later Percent
                // values.
                DownloadProgressEvent dpevt = new DownloadProgressEvent(DownloadProgressEvent.DOWNLOAD_PROGRESS);

                while ((len = is.read(buffer)) != -1)
                {
                    if (isStop)
                    {
                        return;
                    }
                    alreadyLen += len;
                    // content length is -1 when the server does not send it
                    if (fileLength > 0)
                    {
                        // Example: 512 of 2048 bytes gives (int)(0.25 * 100) = 25; fractions are
                        // truncated.
                        dpevt.Percent= (int)(alreadyLen*1.0f/fileLength*100);
                    }
                    baos.write(buffer, 0, len);
                    // Sent after every read, even when Percent did not change or stays 0 for an
                    // unknown length.
                    DispatchEvent(dpevt);
                }
                is.close();
                baos.close();
                dispatchCompleteEvent(baos.toByteArray(), con);
                con.disconnect();
            }
        } catch (IOException e) {
            IOErrorEvent evt = new IOErrorEvent(IOErrorEvent.IO_ERROR);
            evt.errorMsg = e.getMessage();
            DispatchEvent(evt);
        }
    }

    private void dispatchCompleteEvent(byte[] data, HttpURLConnection con)  throws UnsupportedEncodingException
    {
        String contentType = con.getContentType();
        String fileName = URLUtil.guessFileName(path, con.getHeaderField("content-disposition"), contentType);
        // Reinterprets the name's bytes as ISO-8859-1 and decodes them as UTF-8, turning a UTF-8
        // name that was read as Latin-1 back into the right characters.
        String fileName1 =new String(fileName.getBytes("ISO8859-1"), "UTF-8");

        DownloadEvent evt = new DownloadEvent(DownloadEvent.DOWNLOAD_COMPLETE);
        evt.Data = data;
        evt.FileLength = con.getContentLength();
        evt.ContentType = contentType;
        evt.ServerFileName = fileName1;
        evt.SourceUrl = path;
        DispatchEvent(evt);
    }
}
