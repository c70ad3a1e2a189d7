package logging;

import xf.m_2;

public class MarkerFactoryHolder {

    static public MarkerFactory factory;

    static {
        // A missing class falls back to xf.c_2. Any other exception goes to m_2.d and leaves
        // factory null.
        try {
            factory = bind();
        } catch (NoClassDefFoundError noClassDefError) {
            factory = new xf.c_2();
        } catch (Exception e) {
            m_2.d("Unexpected failure while binding MarkerFactory", e);
        }
    }

    static public MarkerFactory bind() throws NoClassDefFoundError {
        // If c() is absent at runtime, the static field b supplies the factory instead.
        try {
            return yf.e_2.c().a();
        } catch (NoSuchMethodError nsme) {
            return yf.e_2.b.a();
        }
    }

    static public Marker getDetachedMarker(String name) {
        return factory.getDetachedMarker(name);
    }

    static public MarkerFactory getMarkerFactory() {
        return factory;
    }

    static public Marker getMarker(String name) {
        return factory.getMarker(name);
    }

}
