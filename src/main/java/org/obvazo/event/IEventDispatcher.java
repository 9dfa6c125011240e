/*
 * Contract for registering callbacks by event type string and dispatching events to each matching
 * callback.
 */
package org.obvazo.event;

public interface IEventDispatcher {
    void AddEventListener(String type, ICallBack callBack);

    void RemoveEventListener(String type, ICallBack callBack);

    boolean HasEventListener(String type);

    void RemoveAllEventListener();

    void DispatchEvent(Event e);
}
