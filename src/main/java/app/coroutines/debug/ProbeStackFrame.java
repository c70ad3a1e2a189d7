/*
 * A fixed stack frame node for coroutine stack traces: it pairs one StackTraceElement with a link
 * to its caller, and a chain of these is walked through getCallerFrame until a null caller ends
 * it.
 */
package app.coroutines.debug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class ProbeStackFrame implements CoroutineStackFrame {

   @Nullable
   public final CoroutineStackFrame callerFrame;
   
   @NonNull
   public final StackTraceElement stackTraceElement;

   public ProbeStackFrame(@Nullable CoroutineStackFrame callerFrame, @NonNull StackTraceElement stackTraceElement) {
      this.callerFrame = callerFrame;
      this.stackTraceElement = stackTraceElement;
   }

   @Override
   @NonNull
   public StackTraceElement getStackTraceElement() {
      return this.stackTraceElement;
   }

   @Override
   @Nullable
   public CoroutineStackFrame getCallerFrame() {
      return this.callerFrame;
   }
}
