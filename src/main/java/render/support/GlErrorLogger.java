/*
 * Static helpers that read every pending GL error and either log it or throw it. getErrors loops
 * on glGetError until GL_NO_ERROR, and formatErrors joins the codes with their GLU descriptions
 * after a tag and a message. logErrors and throwIfError both call getErrors, so they clear the
 * queue as they report it.
 */
package render.support;

import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLU;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlErrorLogger {

    /**
     * The first read is taken apart so that an empty queue yields null and no list is allocated.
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
     * Each code is written as its GLU text followed by the number in brackets; the separator is
     * added only between entries, so there is no trailing comma.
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
        // level is an android.util.Log priority such as Log.ERROR.
        if (errors != null) Log.println(level, logTag, formatErrors(tag, message, errors));
    }

    public static void throwIfError (String tag, String message) {
        List<Integer> errors = getErrors();
        // GLException carries the first code; later codes are in the message text only.
        if (errors != null) throw new GLException(errors.get(0), formatErrors(tag, message, errors));
    }
}
