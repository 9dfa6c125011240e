package me.evtatia.iguitarenterprise.util;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.FeedListData.FeedEntity;

import org.obvazo.utils.FileUtils;

/**
 * The works saved on this device but not uploaded, per user, newest first, kept in an object file
 * ("<uid>_local_works" under CachFileUtil.getObjectPath).
 */
public class FeedHelper {

    private static String getPath() {
        // The uid is read on every call, so a change of user switches to that user's file.
        return CachFileUtil.getObjectPath(UserHelper.getUID() + "_local_works");
    }

    @SuppressWarnings("unchecked")
    public static List<FeedEntity> loadAll() {
        List<FeedEntity> feeds = (List<FeedEntity>) FileUtils.ReadObjectFile(getPath());
        // A null result becomes an empty list, so callers never get null.
        return feeds != null ? feeds : new ArrayList<FeedEntity>();
    }

    public static void add(FeedEntity feed) {
        List<FeedEntity> feeds = loadAll();
        // Index 0 keeps the list newest first.
        feeds.add(0, feed);
        FileUtils.WriteObjectFile(getPath(), feeds);
    }

    /**
     * Removes every work with this id.
     */
    public static void delete(String id) {
        List<FeedEntity> feeds = loadAll();
        // Backwards so that removing an item does not shift the ones still to be checked.
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (StringUtils.compareString(feeds.get(i).getId(), id)) {
                feeds.remove(i);
            }
        }
        // Written back even when nothing matched.
        FileUtils.WriteObjectFile(getPath(), feeds);
    }
}
