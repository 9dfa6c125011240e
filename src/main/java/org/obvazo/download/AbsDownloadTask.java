/*
 * Base for download jobs: a Runnable that also dispatches events, holding the source path and a
 * stop flag that subclasses check in their read loops.
 */
package org.obvazo.download;

import org.obvazo.event.EventDispatcher;

public abstract class AbsDownloadTask extends EventDispatcher implements Runnable {
    protected boolean isStop;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    protected String path;

    public AbsDownloadTask(String path) {
        this.path = path;
    }


    public abstract void run();
}
