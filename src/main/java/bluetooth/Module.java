/*
 * Stores the engine and provides two static helpers that route link events to the screen.
 * currentScreen narrows the screen manager's current screen to an InterstitialScreen. post defers
 * an event to the main looper.
 */
package bluetooth;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import app.cards.InterstitialScreen;
import app.config.CyririxEngine;
import ui.Screen;

/**
 * Base of the network controllers that NetworkModule holds: each keeps the engine it was
 * built with and says whether the device supports it.
 */
public abstract class Module {

    public CyririxEngine engine = null;

    public Module(CyririxEngine engine) {
        this.engine = engine;
    }

    public abstract boolean isSupported();

    /**
     * The screen the link events go to; null when the current screen takes none.
     */
    public static InterstitialScreen currentScreen(CyririxEngine engine) {
        Screen screen = engine.getScreenManager().getCurrentScreen();
        return screen instanceof InterstitialScreen ? (InterstitialScreen) screen : null;
    }

    /**
     * A link's event to the current screen, on the main thread as the links' events go.
     */
    public static void post(final CyririxEngine engine, final Consumer<InterstitialScreen> event) {
        // The screen is looked up when the task runs, not when it is posted, so a screen change in
        // between sends the event to the new screen.
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialScreen screen = currentScreen(engine);
            if (screen != null) event.accept(screen);
        });
    }
}
