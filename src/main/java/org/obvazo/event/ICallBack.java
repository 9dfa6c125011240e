/*
 * Listener callback, invoked with the dispatched event typed as T.
 */
package org.obvazo.event;

public interface ICallBack<T>
{
    void CallBackFunction(T event);
}
