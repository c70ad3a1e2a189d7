package app.coroutines.debug;

import annotations.NonNull;

import coroutines.Continuation;

/**
 * Static entry points that forward each probe unchanged to the shared DebugProbes instance.
 */
public final class CoroutineProbesKt {

   @NonNull
   public static final <T> Continuation<T> probeCoroutineCreated(@NonNull Continuation<? super T> completion) {
      return DebugProbes.INSTANCE.probeCoroutineCreated(completion);
   }

   public static final void probeCoroutineSuspended(@NonNull Continuation<?> completion) {
      DebugProbes.INSTANCE.probeCoroutineSuspended(completion);
   }

   public static final void probeCoroutineResumed(@NonNull Continuation<?> completion) {
      DebugProbes.INSTANCE.probeCoroutineResumed(completion);
   }
}
