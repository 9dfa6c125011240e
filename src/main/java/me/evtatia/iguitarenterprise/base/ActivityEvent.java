/*
 * Event whose type is one of the string constants here, passed to the Event constructor, with an
 * optional payload of type T.
 */
package me.evtatia.iguitarenterprise.base;

import org.obvazo.event.Event;

public class ActivityEvent<T> extends Event {

    public static final String FEED_ACTION = "feed_action";
    public static final String BIND_ORGANIZATION = "bind_organization";
    public static final String GET_WEIXIN_TOKEN = "get_weixin_token";

    public static final String GET_SINA_TOKEN = "get_sina_token";
    public static final String SHARE_OBJECT = "share_object";
    public static final String CLASSROOM_CHANGED = "classroom_changed";

    public static final String AVATAR_UPDATED = "avatar_updated";

    public static final String SHOW_CLASSROOM_SELECTOR = "show_classroom_selector";
    public static final String SHARE_SUCCESS = "share_success";
    public static final String DOWNLOAD_ACTION = "download_action";
    public ActivityEvent(String type) {
        super(type);
    }

    /**
     * Public payload; null until the sender assigns it, and its type depends on the event type
     * chosen.
     */
    public T data;

    /**
     * More type constants; the value of SELETED_ALL is spelled selected_all, so compare against
     * the constant rather than its name.
     */
    public static final String UPLOAD_STATE_CHANGED = "upload_state_changed" ;

    public static final String INDUSTRY_ITEM_CLICK = "industry_item_click";

    public static final String SELETED_ALL = "selected_all" ;
    public static final String UPDATA_BACKGROUND="updata_background";
}
