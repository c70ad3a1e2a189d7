/*
 * Fixed state names CREATED, RUNNING and SUSPENDED, given as plain string constants.
 */
package app.coroutines.debug;

import androidx.annotation.NonNull;

public final class CoroutineStates
{
    @NonNull
    public static final String CREATED_STATE = "CREATED";

    @NonNull
    public static final String RUNNING_STATE = "RUNNING";

    @NonNull
    public static final String SUSPENDED_STATE = "SUSPENDED";
}
