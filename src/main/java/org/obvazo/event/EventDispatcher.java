/*
 * Keeps an ordered list of type-and-callback pairs and calls each callback whose type equals a
 * dispatched event's type, in registration order. Duplicate registrations are kept, so a pair
 * added twice is called twice.
 */
package org.obvazo.event;

import java.util.Vector;

public class EventDispatcher implements IEventDispatcher {

    private Vector<ModEvt> vector = new Vector<ModEvt>();

    @Override
    public void AddEventListener(String type, ICallBack callBack)
    {
        vector.add(new ModEvt(type, callBack));
    }

    @Override
    public void RemoveEventListener(String type, ICallBack callBack)
    {
        // Removal matches on type and callback identity; collecting matches first avoids changing
        // the list while iterating it.
        Vector<ModEvt> tmpDel = new Vector<ModEvt>();

        for (ModEvt m : vector)
        {
            if (m.type.equals(type) && m.callBack == callBack)
            {
                tmpDel.add(m);
            }
        }
        vector.removeAll(tmpDel);
    }


    @Override
    public boolean HasEventListener(String type)
    {
        for (ModEvt m : vector)
        {
            if (m.type.equals(type))
            {
                return true;
            }
        }
        return  false;
    }

    @Override
    public void RemoveAllEventListener()
    {
        vector.clear();
    }

    @Override
    public synchronized void DispatchEvent(Event e)
    {
        e.SetTarget(this);
        // Iterates a copy, so callbacks can add, remove or clear listeners during dispatch without
        // a ConcurrentModificationException.
        for (ModEvt m : new Vector<ModEvt>(vector))
        {
            if (m.type.equals(e.type))
            {
                m.callBack.CallBackFunction(e);
            }
        }
    }

    private class ModEvt
    {
        public String type;
        public ICallBack callBack;
        public ModEvt(String _type, ICallBack _callBack)
        {
            type = _type;
            callBack = _callBack;
        }
    }
}
