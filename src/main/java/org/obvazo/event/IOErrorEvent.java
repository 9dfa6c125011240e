/*
 * Event carrying the message of an IOException raised during a download.
 */
package org.obvazo.event;

public class IOErrorEvent extends Event {

    public static final String IO_ERROR = "io_error";
    public String errorMsg;

    public IOErrorEvent(String type) {
        super(type);
    }
}
