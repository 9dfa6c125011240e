package me.evtatia.iguitarenterprise.util;

import me.evtatia.iguitarenterprise.base.ActivityEvent;

import org.obvazo.event.EventDispatcher;

/**
 * Counts the work uploads in progress. Each change of the count is sent as "upload_state_changed"
 * to the game screen's and the result dialog's dispatchers, the last ones registered.
 */
public class UploadUtil {

    private static int uploadCount;
    private static EventDispatcher gameDispatcher;
    private static EventDispatcher resultDispatcher;

    public static int getUploadCount() {
        return uploadCount;
    }

    /**
     * Every call notifies both dispatchers, even when the count is unchanged. Listeners read the
     * new value through getUploadCount or hasLoading.
     */
    public static void setUploadCount(int count) {
        uploadCount = count;
        if (gameDispatcher != null) {
            gameDispatcher.DispatchEvent(new ActivityEvent(ActivityEvent.UPLOAD_STATE_CHANGED));
        }
        if (resultDispatcher != null) {
            resultDispatcher.DispatchEvent(new ActivityEvent(ActivityEvent.UPLOAD_STATE_CHANGED));
        }
    }

    public static boolean hasLoading() {
        return uploadCount > 0;
    }

    /**
     * Replaces any earlier dispatcher. Passing null stops events to that screen.
     */
    public static void setGameDispatcher(EventDispatcher dispatcher) {
        gameDispatcher = dispatcher;
    }

    /**
     * Replaces any earlier dispatcher. Passing null stops events to that screen.
     */
    public static void setResultDispatcher(EventDispatcher dispatcher) {
        resultDispatcher = dispatcher;
    }
}
