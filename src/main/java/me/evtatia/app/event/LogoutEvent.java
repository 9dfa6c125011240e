package me.evtatia.app.event;

/**
 * used to logout
 */
public class LogoutEvent {
    /**
     * Package-private and never set elsewhere in this class, so it stays 0.
     */
    int type = 0;
}
