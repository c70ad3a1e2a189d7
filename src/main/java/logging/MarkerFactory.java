/*
 * Declares name-based marker lookup, detached creation, existence checks and detaching.
 */
package logging;

public interface MarkerFactory {

    Marker getMarker(String name);

    Marker getDetachedMarker(String name);

    boolean exists(String name);

    boolean detachMarker(String name);

}
