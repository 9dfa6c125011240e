/*
 * Base event: a type string used to match listeners, and a target that EventDispatcher sets to
 * itself when dispatching.
 */
package org.obvazo.event;

import java.io.Serializable;

public class Event implements Serializable {

    public Event(String type) {
        this.type = type;
    }

    protected String type;

    public String GetType()
    {
        return type;
    }
    protected Object target;
    public Object GetTarget()
    {
        return target;
    }
    void  SetTarget(Object target)
    {
        this.target = target;
    }
}
