/*
 * Declares a logging API with five levels, trace, debug, info, warn and error, each offering an
 * enabled check and message methods taking a plain string, one or two arguments, varargs or a
 * Throwable, all repeated with a leading Marker. Formatting and output are left to
 * implementations.
 */
package logging;

public interface Logger {

    /**
     * Constant name held for the root logger.
     */
    String ROOT_LOGGER_NAME = "ROOT";

    String getName();

    /**
     * Lets callers test the level before building costly message arguments.
     */
    boolean isTraceEnabled();

    void trace(String msg);

    /**
     * The one- and two-argument forms avoid the array that every varargs call allocates, since
     * Java prefers fixed-arity overloads when they fit.
     */
    void trace(String format, Object arg);

    void trace(String format, Object arg1, Object arg2);

    void trace(String format, Object... arguments);

    /**
     * A Throwable passed second selects this overload over the Object one, as Throwable is the
     * more specific parameter type.
     */
    void trace(String msg, Throwable t);

    /**
     * Marker forms let an implementation decide enablement and output per marker as well as per
     * level.
     */
    boolean isTraceEnabled(Marker marker);

    void trace(Marker marker, String msg);

    void trace(Marker marker, String format, Object arg);

    void trace(Marker marker, String format, Object arg1, Object arg2);

    void trace(Marker marker, String format, Object... argArray);

    void trace(Marker marker, String msg, Throwable t);

    /**
     * Debug through error repeat the trace pattern exactly, overload for overload.
     */
    boolean isDebugEnabled();

    void debug(String msg);

    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void debug(String format, Object... arguments);

    void debug(String msg, Throwable t);

    boolean isDebugEnabled(Marker marker);

    void debug(Marker marker, String msg);

    void debug(Marker marker, String format, Object arg);

    void debug(Marker marker, String format, Object arg1, Object arg2);

    void debug(Marker marker, String format, Object... arguments);

    void debug(Marker marker, String msg, Throwable t);

    boolean isInfoEnabled();

    void info(String msg);

    void info(String format, Object arg);

    void info(String format, Object arg1, Object arg2);

    void info(String format, Object... arguments);

    void info(String msg, Throwable t);

    boolean isInfoEnabled(Marker marker);

    void info(Marker marker, String msg);

    void info(Marker marker, String format, Object arg);

    void info(Marker marker, String format, Object arg1, Object arg2);

    void info(Marker marker, String format, Object... arguments);

    void info(Marker marker, String msg, Throwable t);

    boolean isWarnEnabled();

    void warn(String msg);

    void warn(String format, Object arg);

    void warn(String format, Object arg1, Object arg2);

    void warn(String format, Object... arguments);

    void warn(String msg, Throwable t);

    boolean isWarnEnabled(Marker marker);

    void warn(Marker marker, String msg);

    void warn(Marker marker, String format, Object arg);

    void warn(Marker marker, String format, Object arg1, Object arg2);

    void warn(Marker marker, String format, Object... arguments);

    void warn(Marker marker, String msg, Throwable t);

    boolean isErrorEnabled();

    void error(String msg);

    void error(String format, Object arg);

    void error(String format, Object arg1, Object arg2);

    void error(String format, Object... arguments);

    void error(String msg, Throwable t);

    boolean isErrorEnabled(Marker marker);

    void error(Marker marker, String msg);

    void error(Marker marker, String format, Object arg);

    void error(Marker marker, String format, Object arg1, Object arg2);

    void error(Marker marker, String format, Object... arguments);

    void error(Marker marker, String msg, Throwable t);

}
