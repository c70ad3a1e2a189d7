package online;

/**
 * A player met online, as the screens' onPeerJoined/onPeerLeft hooks receive it. Nothing reads a
 * member of it yet.
 */
public class Peer {
}
