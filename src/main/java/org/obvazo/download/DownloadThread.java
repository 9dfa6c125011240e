/*
 * Thread that runs one download task, records whether it was started, and lets the manager stop
 * the task or compare it by identity.
 */
package org.obvazo.download;

public class DownloadThread extends Thread {
    private boolean isStarted = false;
    private AbsDownloadTask downloadTask;

    public DownloadThread(AbsDownloadTask downloadTask)
    {
        super(downloadTask);
        this.downloadTask = downloadTask;
    }

    public boolean isStarted() {
        return isStarted;
    }


    @Override
    public synchronized void start() {
        // Set before super.start() so the manager skips threads already started; calling
        // Thread.start twice throws IllegalThreadStateException.
        isStarted = true;
        super.start();
    }

    /**
     *外界 调用此方法 停止 此线程中正在进行的下载
     */
   public synchronized void stopDownload()
    {
        downloadTask.setStop(true);
    }


    public DownloadThread(String url)
    {
        this(new DownloadTask(url));
    }

    /**
     *用于判断 DownloadTask 是否是 downloadTask
     * @param downloadTask 要比较的下载任务
     * @return true 是相同的对象，false 不是相同的对象
     */
    public boolean equals(AbsDownloadTask downloadTask)
    {
        return downloadTask == this.downloadTask;
    }

    public AbsDownloadTask getDownloadTask() {
        return downloadTask;
    }
}
