/*
 * Wraps arbitrary values in ValueBox holders, reusing one shared box for null and one for true so
 * those two cases allocate nothing, and throws UnsupportedOperationException for unimplemented
 * operations.
 */
package app.coroutines.debug;

import androidx.annotation.NonNull;

import kotlinx.coroutines.internal.Symbol;

import kotlin.jvm.internal.Intrinsics;

public final class BoxingKt {
   public static final int MIN_CAPACITY = 16;
   public static final int HASH_MULTIPLIER = -1640531527;
   @NonNull
   public static final Symbol REHASH_MARKER = new Symbol("REHASH");
   @NonNull
   public static final ValueBox NULL_BOX = new ValueBox(null);
   @NonNull
   public static final ValueBox TRUE_BOX = new ValueBox(true);

   public static final Symbol getRehashMarker() {
      return REHASH_MARKER;
   }

   /**
    * Null maps to NULL_BOX and a value equal to Boolean true maps to TRUE_BOX, while anything
    * else, false included, gets a fresh ValueBox; so box(null) == box(null) holds, but two boxes
    * of the same string are distinct objects.
    */
   public static final ValueBox box(Object value) {
      ValueBox result;
      if(value == null) {
         result = NULL_BOX;
      } else {
         if(Intrinsics.areEqual(value, true)) {
            result = TRUE_BOX;
         } else {
            result = new ValueBox(value);
         }
      }

      return result;
   }

   public static final ValueBox wrap(Object value) {
      return box(value);
   }

   /**
    * Declared to return Void so it can sit in expression position, but it never returns normally.
    */
   public static final Void unsupported() {
      return throwUnsupported();
   }

   public static final Void throwUnsupported() {
      throw new UnsupportedOperationException("not implemented");
   }

}
