// Stand-in for the chat socket client (channels.SocketChannel, not served): a private channel of SocketManager.
// on() listens to a server event (a leading "." is dropped), onEvent() to a whisper ("client-<event>") of the
// other members; emit() whispers to them. A second callback for one event replaces the first.
package channels;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import socket.SocketCallback;
import socket.SocketManager;

public class SocketChannel {
    public final String name;
    private final SocketManager manager;
    private final Map<String, SocketCallback> callbacks = new ConcurrentHashMap<>();

    public SocketChannel(SocketManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    public SocketChannel on(String event, SocketCallback callback) {
        String key = event.startsWith(".") ? event.substring(1) : event;
        callbacks.put(key, callback);
        manager.listen(key);
        return this;
    }

    public SocketChannel onEvent(String event, SocketCallback callback) {
        return on("client-" + event, callback);
    }

    public void emit(String event, JSONObject data, SocketCallback callback) {
        manager.whisper(name, "client-" + event, data, callback);
    }

    public void dispatch(String event, Object... args) {
        SocketCallback callback = callbacks.get(event);
        if (callback != null) callback.call(args);
    }
}
