package app.event;

import app.base.Checks;

/**
 * Simple event object class that packs type information along with a payload.
 */
public class Event<T>
{
    //-----------------------------------------------------------------------------------
    // Members.
    //-----------------------------------------------------------------------------------
    public final Class<T> type;
    public final T        payload;

    //-----------------------------------------------------------------------------------
    // Event<T>().
    //-----------------------------------------------------------------------------------
    public Event( Class<T> type, T payload )
    {
        super();

        // Both fields are final and set only here, each from the result of Checks.checkNotNull, so
        // an Event always keeps the type and payload it was built with.
        this.type = Checks.checkNotNull( type );
        this.payload = Checks.checkNotNull( payload );
    }

    //-----------------------------------------------------------------------------------
    // getPayload().
    //-----------------------------------------------------------------------------------
    public T getPayload()
    {
        return payload;
    }

    //-----------------------------------------------------------------------------------
    // getType().
    //-----------------------------------------------------------------------------------
    public Class<T> getType()
    {
        return type;
    }

    //-----------------------------------------------------------------------------------
    // toString().
    //-----------------------------------------------------------------------------------
    @Override
    public String toString()
    {
        // A Class formats through its own toString, so a String event prints as "Event{type: class
        // java.lang.String, payload: ...}".
        return String.format( "Event{type: %s, payload: %s}", type, payload );
    }
}
