/*
 * Closes AutoCloseable resources after a block runs, so that the block's own exception is the one
 * that propagates.
 */
package app.io;

import androidx.annotation.Nullable;

import kotlin.ExceptionsKt;
import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import kotlin.jvm.functions.Function1;

import kotlin.internal.InlineOnly;

import kotlin.jvm.internal.InlineMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ResourcesKt {

   /**
    * A null closeable is ignored. Without a cause, an exception from close propagates unchanged;
    * with a cause, it is added to the cause as a suppressed exception and not thrown here, so the
    * caller can rethrow the original.
    */
   @PublishedApi
   @SinceKotlin(version = "1.2")
   public static final void closeFinally(@Nullable AutoCloseable closeable, @Nullable Throwable cause) throws Exception {
      if (closeable != null) {
         if (cause == null) {
            closeable.close();
         } else {
            try {
               closeable.close();
            } catch (Throwable closeException) {
               ExceptionsKt.addSuppressed(cause, closeException);
            }
         }
      }
   }

   /**
    * The block's result is returned only after a normal close. If the block throws, the resource
    * is still closed and that exception is rethrown, with any close failure attached to it as
    * suppressed.
    */
   @InlineOnly
   @SinceKotlin(version = "1.2")
   public static final <T extends AutoCloseable, R> R use(T closeable, Function1<? super T, ? extends R> block)
           throws Exception {
      Intrinsics.checkNotNullParameter(block, "block");
      Object result;
      try {
         result = block.invoke(closeable);
      } catch (Throwable exception) {
         try {
            throw exception;
         } finally {
            InlineMarker.finallyStart(1);
            closeFinally(closeable, exception);
            InlineMarker.finallyEnd(1);
         }
      }
      InlineMarker.finallyStart(1);
      closeFinally(closeable, null);
      InlineMarker.finallyEnd(1);
      return (R) result;
   }
}
