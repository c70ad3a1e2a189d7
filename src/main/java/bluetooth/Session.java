package bluetooth;

/**
 * Listener for the messages of a push (socket) session, held by PushController.
 */
public interface Session {
}
