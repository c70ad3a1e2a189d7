/*
 * Declares three callbacks: one carries a text message, and two mark when listening opens and
 * closes.
 */
package events;

/**
 * Listens to the screens: InterstitialScreen.notifyListener passes it messages, and the menu opens
 * it when its exit dialog shows and closes it when the dialog goes or the menu resets.
 */
public interface MessageListener {

    void onMessage(String message);

    void open();

    void close();
}
