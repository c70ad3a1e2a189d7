/*
 * One process-wide debug flag lives in a static field; isEnabled and setEnabled on any instance
 * read and write that same field.
 */
package app.coroutines.debug;

import androidx.annotation.NonNull;

public final class DebugToggle {

   @NonNull
   public static final DebugToggle INSTANCE = new DebugToggle();
   public static boolean enabled;

   public final boolean isEnabled() {
      return enabled;
   }

   public final void setEnabled(boolean enabled) {
      DebugToggle.enabled = enabled;
   }
}
