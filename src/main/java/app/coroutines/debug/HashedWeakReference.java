/*
 * A weak reference that records its referent's hashCode at construction, so the hash stays usable
 * after the referent is collected and get() returns null; a null referent gets hash 0.
 */
package app.coroutines.debug;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import androidx.annotation.Nullable;

import kotlin.jvm.JvmField;

public final class HashedWeakReference<T> extends WeakReference<T> {
   @JvmField
   public final int hash;

   public HashedWeakReference(T reference, @Nullable ReferenceQueue<T> queue) {
      super(reference, queue);
      this.hash = reference != null ? reference.hashCode() : 0;
   }
}
