/*
 * Turns a string into a double-quoted literal with backslash escapes, in the form JSON uses for
 * string values.
 */
package app.coroutines.debug;

import kotlin.jvm.internal.Intrinsics;

public final class JsonStringsKt {

   public static final String quote(String value) {
      return escape(value);
   }

   /**
    * Only backspace, tab, newline, carriage return, double quote and backslash are escaped; every
    * other character, including other control characters, is copied unchanged. Example: a"b
    * followed by a newline becomes "a\"b\n" with the surrounding quotes, and an empty string gives
    * just two quotes. A null argument fails at value.length().
    */
   public static final String escape(String value) {
      StringBuilder sb = new StringBuilder();
      sb.append('\"');
      int i = 0;

      for(int length = value.length(); i < length; ++i) {
         char ch = value.charAt(i);
         switch(ch) {
         case '\b':
            sb.append("\\b");
            break;
         case '\t':
            sb.append("\\t");
            break;
         case '\n':
            sb.append("\\n");
            break;
         case '\r':
            sb.append("\\r");
            break;
         case '\"':
            sb.append("\\\"");
            break;
         case '\\':
            sb.append("\\\\");
            break;
         default:
            sb.append(ch);
         }
      }

      sb.append('\"');
      String result = sb.toString();
      Intrinsics.checkNotNullExpressionValue(result, "StringBuilder().apply(builderAction).toString()");
      return result;
   }
}
