/*
 * Captures a coroutine's context in one immutable object, together with the debug details read
 * from a DebugCoroutineInfoImpl: creation stack, state string, sequence number and the last
 * observed thread, frame and stack trace. The constructor reads each value once into a final
 * field, and the getters only hand back what was stored then.
 */
package app.coroutines.debug;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.PublishedApi;

import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlin.jvm.JvmName;

import kotlinx.coroutines.debug.internal.DebugCoroutineInfoImpl;

@PublishedApi
public final class CoroutineDebugInfo
{

    @NonNull
    public final CoroutineContext context;

    @Nullable
    public final CoroutineStackFrame callerFrame;

    public final long sequenceNumber;

    @NonNull
    public final List<StackTraceElement> creationStackTrace;
    @NonNull
    public final String state;
    /**
     * Null when the info had no last observed thread at construction time.
     */
    @Nullable
    public final Thread lastObservedThread;

    @Nullable
    public final CoroutineStackFrame lastObservedFrame;

    @NonNull
    public final List<StackTraceElement> lastObservedStackTrace;

    /**
     * callerFrame comes from the info's creation stack bottom, not from the context; the context
     * argument is stored as given and feeds no other field.
     */
    public CoroutineDebugInfo(@NonNull final DebugCoroutineInfoImpl info, @NonNull final CoroutineContext context) {
        this.context = context;
        this.callerFrame = info.getCreationStackBottom$kotlinx_coroutines_core();
        this.sequenceNumber = info.sequenceNumber;
        this.creationStackTrace = info.getCreationStackTrace();
        this.state = info.getState$kotlinx_coroutines_core();
        this.lastObservedThread = info.lastObservedThread;
        this.lastObservedFrame = info.getLastObservedFrame$kotlinx_coroutines_core();
        this.lastObservedStackTrace = info.lastObservedStackTrace$kotlinx_coroutines_core();
    }

    @NonNull
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Nullable
    public final CoroutineStackFrame getCallerFrame() {
        return this.callerFrame;
    }

    @NonNull
    public final List<StackTraceElement> getCreationStackTrace() {
        return this.creationStackTrace;
    }

    @Nullable
    public final CoroutineStackFrame getLastObservedFrame() {
        return this.lastObservedFrame;
    }

    @Nullable
    public final Thread getLastObservedThread() {
        return this.lastObservedThread;
    }

    public final long getSequenceNumber() {
        return this.sequenceNumber;
    }

    @NonNull
    public final String getState() {
        return this.state;
    }

    @NonNull
    @JvmName(name = "lastObservedStackTrace")
    public final List<StackTraceElement> getLastObservedStackTrace() {
        return this.lastObservedStackTrace;
    }
}
