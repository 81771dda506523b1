// Stand-in for the chat socket client (socket.*, not served): a callback of the socket client; it is a
// socket.io-client listener, called with the event's arguments.
package socket;

import io.socket.emitter.Emitter;

public interface SocketCallback extends Emitter.Listener {
}
