/*
 * Builds a serializable, string-based summary of a coroutine: id, dispatcher and name come from
 * its CoroutineContext, while state, thread details, trace and sequence number come from its
 * DebugCoroutineInfoImpl record. Context elements and the thread are optional, so each field
 * derived from them is null when its source is absent. All values are taken once in the
 * constructor, and the getters just return them.
 */
package app.coroutines.debug;

import java.io.Serializable;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlinx.coroutines.CoroutineId;
import kotlinx.coroutines.CoroutineName;

import kotlin.PublishedApi;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.debug.internal.DebugCoroutineInfoImpl;

@PublishedApi
public final class CoroutineInfoSnapshot implements Serializable {
   
   @Nullable
   public final Long coroutineId;
   
   @Nullable
   public final String dispatcher;

   @Nullable
   public final String name;
   
   @NonNull
   public final String state;
   
   @Nullable
   public final String threadState;
   
   @Nullable
   public final String threadName;
   
   @NonNull
   public final List<StackTraceElement> lastObservedStackTrace;
   
   public final long sequenceNumber;

   @Nullable
   public final Long getCoroutineId() {
      return this.coroutineId;
   }

   @Nullable
   public final String getDispatcher() {
      return this.dispatcher;
   }

   @Nullable
   public final String getName() {
      return this.name;
   }

   @NonNull
   public final String getState() {
      return this.state;
   }

   @Nullable
   public final String getThreadState() {
      return this.threadState;
   }

   @Nullable
   public final String getThreadName() {
      return this.threadName;
   }

   @NonNull
   public final List<StackTraceElement> getLastObservedStackTrace() {
      return this.lastObservedStackTrace;
   }

   public final long getSequenceNumber() {
      return this.sequenceNumber;
   }

   /**
    * Each lookup by Key yields null when that element is missing; for example, a context without a
    * CoroutineName gives name == null. The dispatcher is kept only as its toString text.
    */
   public CoroutineInfoSnapshot(@NonNull DebugCoroutineInfoImpl info, @NonNull CoroutineContext context) {
      CoroutineId idElement = context.get(CoroutineId.Key);
      this.coroutineId = idElement != null ? Long.valueOf(idElement.getId()) : null;
      ContinuationInterceptor interceptor = context.get(ContinuationInterceptor.Key);
      this.dispatcher = interceptor != null ? interceptor.toString() : null;
      CoroutineName nameElement = context.get(CoroutineName.Key);
      this.name = nameElement != null ? nameElement.getName() : null;
      this.state = info.getState$kotlinx_coroutines_core();
      Thread thread = info.lastObservedThread;
      Thread.State threadStatus;
      // threadState is the Thread.State name, such as RUNNABLE or WAITING, read from the thread
      // when the snapshot is built, so it reflects that moment and not when the coroutine was last
      // observed.
      this.threadState = thread != null && (threadStatus = thread.getState()) != null ? threadStatus.toString() : null;
      thread = info.lastObservedThread;
      this.threadName = thread != null ? thread.getName() : null;
      this.lastObservedStackTrace = info.lastObservedStackTrace$kotlinx_coroutines_core();
      this.sequenceNumber = info.sequenceNumber;
   }
}
