/*
 * Static entry points for coroutine creation, suspension and resumption, each passing its
 * continuation straight to the shared DebugProbesImpl instance.
 */
package app.coroutines.debug;

import androidx.annotation.NonNull;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.debug.internal.DebugProbesImpl;

public final class CoroutineProbesKt {

   /**
    * Returns whatever continuation DebugProbesImpl hands back for completion; callers receive that
    * result, not the argument.
    */
   @NonNull
   public static final <T> Continuation<T> probeCoroutineCreated(@NonNull Continuation<? super T> completion) {
      return DebugProbesImpl.INSTANCE.probeCoroutineCreated$kotlinx_coroutines_core(completion);
   }

   public static final void probeCoroutineSuspended(@NonNull Continuation<?> completion) {
      DebugProbesImpl.INSTANCE.probeCoroutineSuspended$kotlinx_coroutines_core(completion);
   }

   public static final void probeCoroutineResumed(@NonNull Continuation<?> completion) {
      DebugProbesImpl.INSTANCE.probeCoroutineResumed$kotlinx_coroutines_core(completion);
   }
}
