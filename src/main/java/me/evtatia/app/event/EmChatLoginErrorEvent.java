/*
 * Plain event holding an error code and a message, both set once by the constructor.
 */
package me.evtatia.app.event;

public class EmChatLoginErrorEvent {
    public int errorCode;
    public String msg;

    public EmChatLoginErrorEvent(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
