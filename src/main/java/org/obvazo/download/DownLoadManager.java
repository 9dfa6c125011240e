/*
 * Runs queued tasks on their own threads, at most maxTask at a time. AddTask wraps each task in a
 * DownloadThread and subscribes to its completion types, and StartDownload starts the first
 * threads. Each completion removes the finished task and starts the next unstarted thread, or
 * dispatches DOWNLOAD_ALL_COMPLETE when the list is empty.
 */
package org.obvazo.download;

import java.util.Vector;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;

public class DownLoadManager extends EventDispatcher
{
    private Vector<DownloadThread> tasks = new Vector<DownloadThread>();
    public static final String DOWNLOAD_ALL_COMPLETE = "download_all_complete";
    private int maxTask;

    public DownLoadManager(int maxTask)
    {
        this.maxTask = maxTask;
    }

    /**
     * Runs on the finishing task's thread and is synchronized on this callback, so concurrent
     * completions edit the list one at a time.
     */
    private ICallBack onDownloadComplete = new ICallBack<Event>()
    {
        @Override
        public synchronized void CallBackFunction(Event e) {
            Vector<DownloadThread> tmpDel = new Vector<DownloadThread>();
            for (DownloadThread d: tasks)
            {
                // Identity match: the event target is the task that dispatched it.
                if (d.equals((AbsDownloadTask)e.GetTarget()))
                {
                    tmpDel.add(d);
                }
            }
            tasks.removeAll(tmpDel);

            if (tasks.size() == 0)
            {
                DispatchEvent(new Event(DOWNLOAD_ALL_COMPLETE));
            } else
            {
                for (DownloadThread d: tasks)
                {
                    if (!d.isStarted())
                    {
                        d.start();
                        break;
                    }
                }
            }
        }
    };

    public void AddTask(AbsDownloadTask dt)
    {
        tasks.add(new DownloadThread(dt));
        dt.AddEventListener(DownloadEvent.DOWNLOAD_COMPLETE, onDownloadComplete);
        dt.AddEventListener(BigFileDownloadEvent.BIG_FILE_DOWNLOAD_COMPLETE, onDownloadComplete);
    }


    public void StartDownload()
    {
        if (tasks.size() == 0)
        {
            DispatchEvent(new Event(DOWNLOAD_ALL_COMPLETE));
        } else
        {
            // Example: maxTask 3 with 5 tasks starts threads 0 to 2; the others start as those
            // finish.
            int count = Math.min(maxTask, tasks.size());
            for(int i = 0; i < count; i++)
            {
                tasks.get(i).start();
            }
        }
    }

    public void StopAll()
    {
        for(int i = 0; i < tasks.size(); i++)
        {
            tasks.get(i).stopDownload();
            tasks.get(i).getDownloadTask().RemoveAllEventListener();
        }
        tasks.clear();
    }
}
