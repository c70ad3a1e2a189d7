package logging;

import org.slf4j.IMarkerFactory;
import org.slf4j.Marker;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.Util;
import org.slf4j.impl.StaticMarkerBinder;

public class MarkerFactoryHolder {

    static public IMarkerFactory factory;

    static {
        // A missing class falls back to BasicMarkerFactory. Any other exception goes to Util.report and leaves
        // factory null.
        try {
            factory = bind();
        } catch (NoClassDefFoundError noClassDefError) {
            factory = new BasicMarkerFactory();
        } catch (Exception e) {
            Util.report("Unexpected failure while binding MarkerFactory", e);
        }
    }

    static public IMarkerFactory bind() throws NoClassDefFoundError {
        // If getSingleton() is absent at runtime, the static field SINGLETON supplies the factory instead.
        try {
            return StaticMarkerBinder.getSingleton().getMarkerFactory();
        } catch (NoSuchMethodError nsme) {
            return StaticMarkerBinder.SINGLETON.getMarkerFactory();
        }
    }

    static public Marker getDetachedMarker(String name) {
        return factory.getDetachedMarker(name);
    }

    static public IMarkerFactory getMarkerFactory() {
        return factory;
    }

    static public Marker getMarker(String name) {
        return factory.getMarker(name);
    }

}
