// Stand-in for the chat socket client (channels.SocketRoom, not served): a presence channel of SocketManager.
// onJoined: "presence:subscribed" (channel, members); onLeft: "presence:leaving"; onFailed: "subscription_error".
package channels;

import socket.SocketCallback;
import socket.SocketManager;

public class SocketRoom extends SocketChannel {
    public SocketRoom(SocketManager manager, String name) {
        super(manager, name);
    }

    public SocketRoom onJoined(SocketCallback callback) {
        on("presence:subscribed", callback);
        return this;
    }

    public SocketRoom onLeft(SocketCallback callback) {
        on("presence:leaving", callback);
        return this;
    }

    public SocketRoom onFailed(SocketCallback callback) {
        on("subscription_error", callback);
        return this;
    }
}
