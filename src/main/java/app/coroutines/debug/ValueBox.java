/*
 * Immutable holder for one value, which may itself be null.
 */
package app.coroutines.debug;

import androidx.annotation.Nullable;

import kotlin.jvm.JvmField;

public final class ValueBox {
   @JvmField
   @Nullable
   public final Object value;

   public ValueBox(@Nullable Object value) {
      super();
      this.value = value;
   }
}
