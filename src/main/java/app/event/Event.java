package app.event;

import com.google.common.base.Preconditions;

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

        // Both fields are final and set only here, each from the result of Preconditions.checkNotNull, so
        // an Event always keeps the type and payload it was built with.
        this.type = Preconditions.checkNotNull( type );
        this.payload = Preconditions.checkNotNull( payload );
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
