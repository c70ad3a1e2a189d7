/*
 * Static helpers that drain the GL error queue and report it. getErrors reads glGetError until
 * GL_NO_ERROR, formatErrors builds one line from the codes, and logErrors or throwIfError logs
 * that line or throws it. Each check empties the queue, so a pending error is reported to the
 * first caller only.
 */
package render.support;

import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLU;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlErrorChecker {

    /**
     * Returns null rather than an empty list when no error is pending; a current GL context is
     * needed.
     */
    public static List<Integer> getErrors () {
        int error = GLES20.glGetError();

        if (error == GLES20.GL_NO_ERROR) {
            return null;
        }

        List<Integer> errors = new ArrayList<>();
        errors.add(error);

        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            errors.add(error);
        }

        return errors;
    }

    /**
     * Example: tag "Mesh", message "upload" and codes 1280 and 1281 give "Mesh: upload: " followed
     * by each code's GLU text with the code in brackets, separated by ", ".
     */
    public static String formatErrors (String tag, String message, List<Integer> errors) {
        StringBuilder str = new StringBuilder(String.format("%s: %s: ", tag, message));
        Iterator<Integer> errorsIterator = errors.iterator();

        while (errorsIterator.hasNext()) {
            Integer error = errorsIterator.next();
            str.append(String.format("%s (%d)", GLU.gluErrorString(error), error));

            if (errorsIterator.hasNext()) {
                str.append(", ");
            }
        }

        return str.toString();
    }

    public static void logErrors (int level, String logTag, String tag, String message) {
        List<Integer> errors = getErrors();
        // Nothing is logged when the queue is empty.
        if (errors != null) Log.println(level, logTag, formatErrors(tag, message, errors));
    }

    public static void throwIfError (String tag, String message) {
        List<Integer> errors = getErrors();
        // The exception code is the first error only; the others appear in the message.
        if (errors != null) throw new GLException(errors.get(0), formatErrors(tag, message, errors));
    }
}
