// Stand-in for the chat socket client (socket.SocketManager, not served),
// on io.socket:socket.io-client. Wire format (laravel-echo-server): emits "subscribe" {channel, auth:{headers}},
// "unsubscribe" {channel} and "client event" {channel, event, data}; the server emits each event with the
// arguments (channel, payload). One object per channel and one callback per channel and event, so an event is
// delivered once; every channel is subscribed again on each (re)connect.
package socket;

import channels.SocketChannel;
import channels.SocketRoom;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketManager {
    private final SocketConfig config;
    private final Socket socket;
    private final Map<String, SocketChannel> channels = new ConcurrentHashMap<>();
    private SocketCallback onConnect;
    private SocketCallback onError;

    public SocketManager(SocketConfig config) {
        this.config = config;
        try {
            socket = IO.socket(config.url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        socket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                ((Transport) args[0]).on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        @SuppressWarnings("unchecked")
                        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                        for (Map.Entry<String, String> header : SocketManager.this.config.headers.entrySet())
                            headers.put(header.getKey(), Collections.singletonList(header.getValue()));
                    }
                });
            }
        });
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for (SocketChannel channel : channels.values()) send("subscribe", channel.name, true, null, null);
                if (onConnect != null) onConnect.call(args);
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (onError != null) onError.call(args);
            }
        });
    }

    public void connect(SocketCallback onConnect, SocketCallback onError) {
        this.onConnect = onConnect;
        this.onError = onError;
        socket.connect();
    }

    public SocketChannel getChannel(String name) {
        return join(new SocketChannel(this, "private-" + name));
    }

    public SocketRoom getRoom(String name) {
        return (SocketRoom) join(new SocketRoom(this, "presence-" + name));
    }

    public void stop() {
        for (SocketChannel channel : channels.values()) send("unsubscribe", channel.name, false, null, null);
        socket.disconnect();
    }

    private SocketChannel join(SocketChannel channel) {
        SocketChannel known = channels.putIfAbsent(channel.name, channel);
        if (known != null) return known;
        if (socket.connected()) send("subscribe", channel.name, true, null, null);
        return channel;
    }

    /** Routes the socket event to the callback the named channel (args[0]) has for it. */
    public synchronized void listen(final String event) {
        if (socket.hasListeners(event)) return;
        socket.on(event, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                SocketChannel channel = args.length > 0 ? channels.get(String.valueOf(args[0])) : null;
                if (channel != null) channel.dispatch(event, args);
            }
        });
    }

    public void whisper(String channel, String event, JSONObject data, final SocketCallback callback) {
        send("client event", channel, false, new Object[]{event, data}, callback);
    }

    private void send(String type, String channel, boolean auth, Object[] event, final SocketCallback callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("channel", channel);
            if (auth) payload.put("auth", new JSONObject().put("headers", new JSONObject(config.headers)));
            if (event != null) payload.put("event", event[0]).put("data", event[1]);
        } catch (JSONException ignore) {
        }
        socket.emit(type, new Object[]{payload}, callback == null ? null : new Ack() {
            @Override
            public void call(Object... args) {
                callback.call(args);
            }
        });
    }
}
