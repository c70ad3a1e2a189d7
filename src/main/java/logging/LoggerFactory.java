/*
 * Declares one lookup that returns a Logger for a name.
 */
package logging;

public interface LoggerFactory {

    Logger getLogger(String name);

}
