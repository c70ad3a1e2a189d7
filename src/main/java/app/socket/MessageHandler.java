package app.socket;

/**
 * Handler for messages of type T; layout.Container holds one. No member of it is called.
 */
public interface MessageHandler<T> {
}
