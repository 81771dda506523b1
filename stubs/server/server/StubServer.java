// Stands in for the three servers the app talks to (app.api.ApiConnector): the REST API, the chat
// socket (Socket.IO on Engine.IO v3, carried by netty-socketio) and the OSRM routing service.
// The state lives in memory, loaded at start from seed.json beside this source (or the file named by
// the system property stub.seed or the first argument of main).
package server;

import com.corundumstudio.socketio.*;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.netty.buffer.Unpooled;
import io.netty.channel.*;
import io.netty.handler.codec.http.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.json.JSONObject.NULL;

/**
 * start() binds a free loopback port (HTTP and socket alike) and points the app's settings (system
 * properties app.api.url, app.socket.url, app.osrm.url) at it; stop() closes it. The state is
 * {@link #db}: named lists of objects, "version", and "defaults" (per list, the keys each object of
 * the seed gets unless it has its own); code that changes it from outside locks StubServer.class.
 * "fail" (absent from the seed) maps a call's key, e.g. "GET agents me", to the HTTP status it answers with.
 */
public class StubServer {
    public static JSONObject db;
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, String> types = new HashMap<>();
    static final ObjectMapper JSON = new ObjectMapper();
    static final Pattern CHANNEL = Pattern.compile("(private|presence)-account\\.(\\w+)\\.chat\\.(user\\.(\\w+)|channel\\.(\\w+)|general)");
    static SocketIOServer io;
    static String base;

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code) { super("HTTP " + code); this.code = code; }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("stub.seed", args[0]);
        start();
        System.out.println("api " + System.getProperty("app.api.url") + "  socket " + System.getProperty("app.socket.url") + "  osrm " + base);
    }

    /** Loads the seed, starts the server (port: system property stub.port, else a free one) and returns its base URL (socket and OSRM root; the API is under /api/v1). */
    public static synchronized String start() throws Exception {
        if (io != null) return base;
        File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        db = new JSONObject(seed.exists() ? new String(Files.readAllBytes(seed.toPath()), UTF_8)
                : new String(StubServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8));
        for (Iterator it = db.getJSONObject("defaults").keys(); it.hasNext(); ) {
            String list = (String) it.next();
            for (JSONObject x : list(list)) merge(x, merge(copy(db.getJSONObject("defaults").getJSONObject(list)), x));
        }
        files.clear();
        types.clear();
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        try (ServerSocket s = new ServerSocket(Integer.getInteger("stub.port", 0), 1, InetAddress.getLoopbackAddress())) { c.setPort(s.getLocalPort()); }
        c.getSocketConfig().setReuseAddress(true);
        c.setMaxHttpContentLength(64 << 20);
        c.setJsonSupport(new JacksonJsonSupport() {
            @Override
            protected void init(ObjectMapper m) {
                super.init(m);
                m.setSerializationInclusion(JsonInclude.Include.ALWAYS); // the app reads null values as "null"
            }
        });
        base = "http://127.0.0.1:" + c.getPort();
        io = new SocketIOServer(c);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline p) {
                // requests outside /socket.io/ are the REST API, the files and OSRM
                super.addSocketioHandlers(p);
                p.addBefore(AUTHORIZE_HANDLER, "rest", new SimpleChannelInboundHandler<FullHttpRequest>(false) {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest q) {
                        if (q.uri().startsWith("/socket.io/")) ctx.fireChannelRead(q);
                        else handle(ctx, q);
                    }
                });
            }
        });
        io.addEventListener("subscribe", Map.class, (cl, d, ack) -> subscribe(cl, d));
        io.addEventListener("unsubscribe", Map.class, (cl, d, ack) -> leave(cl, str(d.get("channel"))));
        io.addEventListener("client event", Map.class, (cl, d, ack) -> {
            // a whisper goes to the other members of a channel the sender has joined
            String ch = str(d.get("channel")), ev = str(d.get("event"));
            if (cl.getAllRooms().contains(ch) && ev.startsWith("client-")) io.getRoomOperations(ch).sendEvent(ev, cl, ch, d.get("data"));
            if (ack.isAckRequested()) ack.sendAckData();
        });
        io.addDisconnectListener(cl -> leave(cl, cl.get("presence")));
        io.start();
        System.setProperty("app.api.url", base + "/api/v1");
        System.setProperty("app.socket.url", base);
        System.setProperty("app.osrm.url", base);
        return base;
    }

    public static synchronized void stop() {
        if (io == null) return;
        new Thread(io::stop).start();
        io = null;
    }

    static void handle(ChannelHandlerContext ctx, FullHttpRequest q) {
        int code = 200;
        String type = "application/json; charset=utf-8", path = new QueryStringDecoder(q.uri()).path(), in = q.content().toString(UTF_8);
        byte[] out;
        try {
            synchronized (StubServer.class) {
                if (path.startsWith("/files/")) {
                    out = files.get(path.substring(7));
                    type = types.get(path.substring(7));
                    if (out == null) throw new Fail(404);
                } else {
                    out = answer(q.method().name(), path, in.isEmpty() ? new JSONObject() : new JSONObject(in), q.headers().get("Authorization")).toString().getBytes(UTF_8);
                }
            }
        } catch (Fail f) {
            code = f.code;
            out = ("{\"message\":\"" + f.getMessage() + "\"}").getBytes(UTF_8);
        } catch (Exception e) {
            code = 500;
            out = ("{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8);
        }
        DefaultFullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(code), Unpooled.wrappedBuffer(out));
        r.headers().set("Content-Type", type).set("Content-Length", out.length);
        if (HttpUtil.isKeepAlive(q)) ctx.writeAndFlush(r);
        else ctx.writeAndFlush(r).addListener(ChannelFutureListener.CLOSE);
        q.release();
    }

    /** One REST call: numeric path parts become '#' in the key and are kept in id. */
    static JSONObject answer(String method, String path, JSONObject b, String auth) throws Exception {
        // Only the path is read, so OSRM query options such as geometries, overview or steps are
        // ignored here. The OSRM service honours them; geometries=geojson, for example, gives a
        // coordinate array instead of an encoded polyline.
        if (path.startsWith("/route/v1/")) return osrm(path.split("/"));
        List<String> id = new ArrayList<>();
        StringBuilder k = new StringBuilder(method);
        for (String p : path.replaceFirst("^/api/v1", "").split("/")) {
            if (p.matches("\\d+")) id.add(p);
            if (!p.isEmpty()) k.append(' ').append(p.matches("\\d+") ? "#" : p);
        }
        String key = k.toString(), act = key.substring(key.lastIndexOf(' ') + 1);
        if (db.optJSONObject("fail") != null && db.getJSONObject("fail").has(key)) throw new Fail(db.getJSONObject("fail").getInt(key));
        if (key.equals("POST login")) return login(b);
        if (key.equals("GET app-mobile-version")) return db.getJSONObject("version");
        JSONObject me = find("agents", "api_key", auth == null ? null : auth.replaceFirst("^api_key ", ""));
        if (me == null) throw new Fail(401);
        Object uid = me.opt("id"), acc = me.opt("account_id");
        JSONArray d = new JSONArray();
        JSONObject s, r, c;
        switch (key) {
            case "GET agents me": {
                JSONObject a = agent(me, true), ac = copy(byId("accounts", acc));
                for (String n : new String[]{"settingsConfigServiceFailedReason", "extraFields", "eventsTypesSettings", "checklistsRules", "checklistsForms"})
                    ac.put(n, o("data", arr(ac, n)));
                JSONArray forms = ac.getJSONObject("checklistsForms").getJSONArray("data");
                for (int i = 0; i < forms.length(); i++) forms.getJSONObject(i).put("fields", o("data", arr(forms.getJSONObject(i), "fields")));
                return o("agent", a.put("account", ac).put("businessHour", nz(find("business_hours", "id", me.opt("business_hour_id")))));
            }
            case "PUT agents me":
                merge(me, b);
                return o();
            case "PUT agents me position":
                merge(me, b).put("last_position_update", now());
                return o();
            case "PUT agents me position-history": {
                JSONObject last = null;
                for (int i = 0; i < arr(b, "positions").length(); i++) {
                    JSONObject p = arr(b, "positions").getJSONObject(i).put("agent_id", uid);
                    all("positions").put(p);
                    if (last == null || p.optLong("gps_date_time") >= last.optLong("gps_date_time")) last = p;
                }
                if (last != null) me.put("latitude", nz(last.opt("latitude"))).put("longitude", nz(last.opt("longitude"))).put("last_position_update", now());
                return o();
            }
            case "PUT agents me ping":
                me.put("device", b).put("last_ping_at", now());
                return o();
            case "PUT agents me start-shift":
                me.put("shift", b.optString("reason", "on"));
                if (!b.has("reason")) me.put("last_shift_start_at", b.opt("time"));
                return o();
            case "PUT agents me end-shift":
                me.put("shift", "off");
                return o();
            case "GET enter":
            case "GET exit":
                me.put("online", act.equals("enter"));
                return o();
            case "GET logout":
                me.put("online", false).put("android_token", NULL);
                return o();
            case "GET agents me queues":
                for (JSONObject q : where("queues", "account_id", acc))
                    d.put(copy(q).put("operational_base", nz(find("bases", "id", q.opt("operational_base_id")))));
                return o("data", d);
            case "PUT agents me queues # check": {
                JSONObject q = own(byId("queues", id.get(0)), acc);
                boolean in = dist(byId("bases", q.opt("operational_base_id")), b) <= q.optDouble("max_operational_base_radius") * 1000;
                q.put("agents", in ? without(arr(q, "agents"), null, uid).put(uid) : without(arr(q, "agents"), null, uid));
                return o("queue", q);
            }
            case "GET agents me services":
                for (JSONObject x : where("services", "driver_id", uid)) if (x.isNull("route_id") && open(x)) d.put(service(x, true));
                return o("data", d);
            case "PUT agents me best-route": {
                // the agent's services outside routes, nearest to the last known position first
                me.put("transport_mode", b.opt("transport_mode"));
                List<JSONObject> l = where("services", "driver_id", uid);
                l.removeIf(x -> !x.isNull("route_id") || !open(x));
                l.sort(Comparator.comparingDouble(x -> dist(me, x)));
                for (JSONObject x : l) {
                    x.put("priority", d.length() + 1).put("updated_at", now());
                    d.put(o("id", x.opt("id"), "priority", d.length() + 1));
                }
                return o("services_priority", d);
            }
            case "GET agents me routes":
                for (JSONObject x : where("routes", "agent_id", uid))
                    if ("assigned not_started started".contains(x.optString("status", "-"))) d.put(route(x));
                return o("data", d);
            case "GET routes #":
                return o("route", route(own(byId("routes", id.get(0)), acc)));
            case "GET services #":
                return o("service", service(own(byId("services", id.get(0)), acc), true));
            case "PUT services # refuse":
            case "PUT services # accept":
            case "PUT services # start":
            case "PUT services # check-in":
            case "PUT services # check-out":
            case "PUT services # recreate":
                s = byId("services", id.get(0));
                if (!eq(s.opt("driver_id"), uid)) throw new Fail(403);
                if (act.equals("recreate")) {
                    // the failed service closes and a new one is scheduled for the given date
                    JSONObject n = merge(copy(s), b).put("id", nextId("services")).put("status", "assigned").put("created_at", now()).put("updated_at", now());
                    for (String f : "route_id started_at accepted_at arrived_at completed_at refused_at validated accomplished failed_reason_id outside_radius".split(" ")) n.put(f, NULL);
                    n.remove("routeService");
                    all("services").put(n);
                    s.put("status", "done").put("accomplished", "false").put("completed_at", now());
                } else {
                    // a change older than the present state records its time and keeps the later status
                    String to = Map.of("refuse", "refused", "accept", "accepted", "start", "on_route", "check-in", "arrived", "check-out", "done").get(act);
                    String from = s.optString("status"), order = "assigned accepted on_route arrived done refused";
                    Map<String, String> at = Map.of("refused", "refused_at", "accepted", "accepted_at", "on_route", "started_at", "arrived", "arrived_at", "done", "completed_at");
                    String was = at.getOrDefault(from, "-");
                    int later = b.optString(at.get(to)).compareTo(s.isNull(was) ? "" : s.optString(was));
                    merge(s, b);
                    if (later > 0 || later == 0 && order.indexOf(to) >= order.indexOf(from)) s.put("status", to);
                }
                return o("service", service(s.put("updated_at", now()), true));
            case "POST services # attachments": {
                s = own(byId("services", id.get(0)), acc);
                JSONObject a = copy(b).put("id", nextId("attachments")).put("account_id", acc).put("order_id", s.opt("id")).put("created_by_id", uid).put("file_url", NULL);
                if ("photo document signature".contains(b.optString("type", "-")))
                    a.put("file_url", store("attachment-" + a.get("id"), b.optString("content"), null)).put("content", NULL);
                all("attachments").put(a);
                s.put("updated_at", now());
                return o("service_attachment", attachment(a));
            }
            case "POST events":
                all("events").put(b.put("id", nextId("events")).put("agent_id", uid));
                return o("event", b);
            case "POST checklists":
                all("checklist_answers").put(b.put("id", nextId("checklist_answers")).put("agent_id", uid).put("fields", new JSONArray()));
                return o("checklist_answer", b);
            case "PUT checklists #": {
                JSONObject a = byId("checklist_answers", id.get(0));
                if (!eq(a.opt("agent_id"), uid)) throw new Fail(403);
                for (int i = 0; i < arr(b, "fields").length(); i++) {
                    JSONObject f = arr(b, "fields").getJSONObject(i);
                    if (f.has("filename")) {
                        f.put("file_url", store("checklist-" + a.get("id") + "-" + f.opt("id"), f.optString("value"), null));
                        f.remove("value");
                    }
                    a.put("fields", without(arr(a, "fields"), "id", f.opt("id")).put(f));
                }
                return o("checklist_answer", a);
            }
            case "PUT routes # accept":
            case "PUT routes # refuse":
            case "PUT routes # start":
            case "PUT routes # finish":
                r = byId("routes", id.get(0));
                if (!eq(r.opt("agent_id"), uid)) throw new Fail(403);
                if (act.equals("refuse")) {
                    // back to the dispatcher, with its services
                    r.put("status", "scheduled").put("agent_id", NULL);
                    for (JSONObject x : where("services", "route_id", r.opt("id"))) x.put("driver_id", NULL).put("updated_at", now());
                } else {
                    r.put("status", Map.of("accept", "not_started", "start", "started", "finish", "finished").get(act));
                    if (!act.equals("accept")) r.put(act.equals("start") ? "done_started_at" : "done_finished_at", b.opt("date_time"));
                }
                return o("route", route(r.put("updated_at", now())));
            case "PUT routes # assign":
                r = own(byId("routes", id.get(0)), acc).put("agent_id", uid).put("status", "assigned").put("assigned_at", now()).put("updated_at", now());
                for (JSONObject x : where("services", "route_id", r.opt("id"))) x.put("driver_id", uid).put("updated_at", now());
                return o("route", route(r));
            case "GET chat users me channels":
                for (JSONObject x : list("channels")) if (member(x, uid)) d.put(channel(x, true));
                return o("data", d);
            case "GET chat channels # messages": {
                c = byId("channels", id.get(0));
                if (!member(c, uid)) throw new Fail(403);
                List<JSONObject> l = where("messages", "chat_channel_id", c.opt("id"));
                l.sort(Comparator.comparingLong(x -> -x.optLong("id")));
                for (JSONObject x : l) d.put(message(x, true));
                return o("data", d, "meta", o("pagination", o("total", l.size(), "count", l.size(), "per_page", l.size(), "current_page", 1, "total_pages", 1)));
            }
            case "POST chat channels # messages": {
                c = byId("channels", id.get(0));
                if (!member(c, uid)) throw new Fail(403);
                JSONObject m = o("id", nextId("messages"), "chat_channel_id", c.opt("id"), "sender_id", uid, "body", b.optString("body"),
                        "type", b.optString("type", "text"), "created_at", now(), "media", d);
                for (int i = 0; i < arr(b, "media").length(); i++) {
                    JSONObject f = arr(b, "media").getJSONObject(i);
                    int mid = db.optInt("media_seq") + 1;
                    db.put("media_seq", mid);
                    String n = "media-" + mid + "-" + f.optString("name"), url = store(n, f.optString("content"), f.optString("type"));
                    d.put(o("id", mid, "chat_channel_id", c.opt("id"), "chat_message_id", m.get("id"), "name", f.opt("name"),
                            "size", files.get(n).length, "type", f.opt("type"), "url_full", url, "url_thumb", url));
                }
                all("messages").put(m);
                emit("private-account." + acc + ".chat.channel." + c.opt("id"), "chat.message.received", o("message", message(m, false)));
                return o("message", message(m, false));
            }
            case "POST chat channels": {
                // the dispatcher's side: a new channel, announced to every member
                JSONArray us = without(arr(b, "users"), null, uid).put(uid);
                c = o("id", nextId("channels"), "account_id", acc, "type", b.optString("type", "direct"), "agent_id", b.opt("agent_id"),
                        "friendly_name", b.opt("friendly_name"), "users", us);
                all("channels").put(c);
                for (int i = 0; i < us.length(); i++) emit("private-account." + acc + ".chat.user." + us.get(i), "chat.channel.added", o("channel", channel(c, false)));
                return o("channel", channel(c, true));
            }
            case "DELETE chat channels # users #": {
                c = own(byId("channels", id.get(0)), acc);
                c.put("users", without(arr(c, "users"), null, id.get(1)));
                String room = "private-account." + acc + ".chat.channel." + c.opt("id");
                for (SocketIOClient cl : io.getRoomOperations(room).getClients()) {
                    if (!eq(cl.get("agent"), id.get(1))) continue;
                    cl.sendEvent("chat.channel.user_removed", room, map(o("channel", o("id", c.opt("id")))));
                    cl.leaveRoom(room);
                }
                return o("channel", channel(c, true));
            }
            default:
                throw new Fail(404);
        }
    }

    static JSONObject login(JSONObject b) throws Exception {
        JSONObject a = null;
        for (JSONObject x : list("agents")) if (x.optString("email").equalsIgnoreCase(b.optString("email"))) a = x;
        if (a == null) throw new Fail(404);
        if (!a.optString("password").equals(b.optString("password"))) throw new Fail(422);
        if (a.optString("status").equals("suspended")) throw new Fail(402);
        if (b.has("uuid")) a.put("uuid", b.get("uuid"));
        return o("user", agent(a, true));
    }

    // ----- socket: subscribe {channel, auth:{headers:{Authorization}}}, unsubscribe {channel}, "client event"

    static synchronized void subscribe(SocketIOClient cl, Map d) throws Exception {
        String ch = str(d.get("channel")), key;
        try {
            key = str(((Map) ((Map) d.get("auth")).get("headers")).get("Authorization"));
        } catch (RuntimeException e) {
            key = cl.getHandshakeData().getHttpHeaders().get("Authorization");
        }
        JSONObject a = find("agents", "api_key", key == null ? null : key.replaceFirst("^api_key ", ""));
        Matcher m = CHANNEL.matcher(String.valueOf(ch));
        if (a == null || !m.matches() || !eq(m.group(2), a.opt("account_id")) || m.group(4) != null && !eq(m.group(4), a.opt("id"))
                || m.group(5) != null && !member(find("channels", "id", m.group(5)), a.opt("id"))) {
            cl.sendEvent("subscription_error", ch, 403);
            return;
        }
        cl.set("agent", str(a.opt("id")));
        cl.joinRoom(ch);
        if (!ch.startsWith("presence-")) return;
        JSONArray members = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (SocketIOClient x : io.getRoomOperations(ch).getClients())
            if (!seen.contains(str(x.get("agent")))) {
                seen.add(str(x.get("agent")));
                members.put(who(x));
            }
        cl.set("presence", ch);
        cl.sendEvent("presence:subscribed", ch, map(members));
        io.getRoomOperations(ch).sendEvent("presence:joining", cl, ch, map(who(cl)));
    }

    static synchronized void leave(SocketIOClient cl, String ch) {
        if (ch == null) return;
        if (ch.equals(cl.get("presence"))) {
            try {
                io.getRoomOperations(ch).sendEvent("presence:leaving", cl, ch, map(who(cl)));
            } catch (Exception ignored) { }
            cl.del("presence");
        }
        cl.leaveRoom(ch);
    }

    static JSONObject who(SocketIOClient cl) throws Exception {
        return o("user_id", cl.get("agent"), "user_info", person(cl.get("agent")));
    }

    /** Server events go as (channelName, payload), as the client's channels expect. */
    static void emit(String room, String event, JSONObject payload) {
        io.getRoomOperations(room).sendEvent(event, room, map(payload));
    }

    static Object map(Object json) {
        try {
            return JSON.readValue(json.toString(), Object.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ----- views: stored objects with the relations the app reads embedded

    static JSONObject agent(JSONObject a, boolean self) throws Exception {
        JSONObject v = copy(a);
        v.remove("password");
        if (!self) v.remove("api_key");
        if (v.has("extraFields")) v.put("extraFields", extra(v.optJSONObject("extraFields")));
        return v;
    }

    static JSONObject person(Object id) throws Exception {
        JSONObject a = find("agents", "id", id);
        return o("id", id, "name", a == null ? null : a.opt("name"), "photo_url", a == null ? null : a.opt("photo_url"));
    }

    static JSONObject extra(JSONObject e) throws Exception {
        JSONObject v = new JSONObject();
        for (String t : "text number date time datetime list boolean".split(" "))
            for (int i = 1; i <= 5; i++) v.put("field_" + t + "_" + i, e == null || e.opt("field_" + t + "_" + i) == null ? NULL : e.get("field_" + t + "_" + i));
        return v;
    }

    static JSONObject customer(Object id) throws Exception {
        JSONObject c = find("customers", "id", id);
        return c == null ? null : copy(c).put("extraFields", extra(c.optJSONObject("extraFields")));
    }

    static JSONObject service(JSONObject s, boolean children) throws Exception {
        JSONObject v = copy(s).put("extraFields", extra(s.optJSONObject("extraFields"))).put("sender", nz(customer(s.opt("sender_id"))));
        if (!v.has("route_id")) v.put("route_id", NULL);
        if (customer(s.opt("customer_id")) != null) v.put("customer", customer(s.opt("customer_id")));
        JSONArray l = new JSONArray();
        for (JSONObject a : where("attachments", "order_id", s.opt("id"))) l.put(attachment(a));
        v.put("attachments", o("data", l));
        if (!children) return v;
        l = new JSONArray();
        for (JSONObject j : where("services", "join_main_id", s.opt("id"))) l.put(service(j, false));
        return v.put("joinChildren", o("data", l));
    }

    static JSONObject attachment(JSONObject a) throws Exception {
        JSONObject by = find("agents", "id", a.opt("created_by_id"));
        return by == null ? a : copy(a).put("created_by", agent(by, false));
    }

    static JSONObject route(JSONObject r) throws Exception {
        JSONObject v = copy(r).put("activities", o("data", arr(r, "activities")));
        v.put("startLocationBase", nz(find("bases", "id", r.opt("start_location_base_id"))));
        v.put("endLocationBase", nz(find("bases", "id", r.opt("end_location_base_id"))));
        v.put("vehicle", nz(find("vehicles", "id", r.opt("vehicle_id"))));
        JSONArray l = new JSONArray();
        for (JSONObject s : where("services", "route_id", r.opt("id"))) l.put(service(s, true));
        return v.put("services", o("data", l));
    }

    static JSONObject channel(JSONObject c, boolean rest) throws Exception {
        JSONArray us = new JSONArray();
        for (int i = 0; i < arr(c, "users").length(); i++) us.put(person(arr(c, "users").get(i)));
        return copy(c).put("users", rest ? o("data", us) : us).put("members_count", us.length()).put("agent_id", c.opt("agent_id") == null ? NULL : c.get("agent_id"));
    }

    static JSONObject message(JSONObject m, boolean rest) throws Exception {
        return copy(m).put("sender", person(m.opt("sender_id"))).put("media", rest ? o("data", arr(m, "media")) : arr(m, "media"));
    }

    static boolean member(JSONObject channel, Object uid) {
        return channel != null && without(arr(channel, "users"), null, uid).length() < arr(channel, "users").length();
    }

    static boolean open(JSONObject s) {
        return !"done canceled refused".contains(s.optString("status", "-"));
    }

    // ----- OSRM: the route through the given points, as a precision-5 encoded polyline

    static JSONObject osrm(String[] p) throws Exception {
        StringBuilder g = new StringBuilder();
        JSONArray wp = new JSONArray();
        long lat0 = 0, lng0 = 0;
        double m = 0, la0 = 0, lo0 = 0;
        // Unlike OSRM, which follows the road network and snaps each point to the nearest road,
        // this stub joins the given lon,lat points with straight segments. The distance is the sum
        // of great-circle distances between consecutive points, and each waypoint keeps its exact
        // given location with an empty name. A single point gives a zero-length route here, where
        // OSRM's route service needs at least two coordinates.
        for (String pt : p[4].split(";")) {
            double lo = Double.parseDouble(pt.split(",")[0]), la = Double.parseDouble(pt.split(",")[1]);
            if (wp.length() > 0) m += dist(la0, lo0, la, lo);
            long lat = Math.round(la * 1e5), lng = Math.round(lo * 1e5);
            encode(g, lat - lat0);
            encode(g, lng - lng0);
            lat0 = lat;
            lng0 = lng;
            la0 = la;
            lo0 = lo;
            wp.put(o("location", new JSONArray().put(lo).put(la), "name", ""));
        }
        // Duration here is the straight-line distance divided by a fixed speed: 4.2 m/s for the
        // cycling profile and 11.1 m/s for any other. OSRM instead derives duration from the
        // speeds of the roads taken. The route object also lacks the legs array and weight value
        // that OSRM includes.
        return o("code", "Ok", "waypoints", wp, "routes", new JSONArray().put(o("geometry", g.toString(), "distance", m,
                "duration", m / (p[3].equals("cycling") ? 4.2 : 11.1), "weight_name", "duration")));
    }

    static void encode(StringBuilder g, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        for (; v >= 0x20; v >>= 5) g.append((char) ((0x20 | (v & 0x1f)) + 63));
        g.append((char) (v + 63));
    }

    static double dist(JSONObject a, JSONObject b) {
        return dist(a.optDouble("latitude"), a.optDouble("longitude"), b.optDouble("latitude"), b.optDouble("longitude"));
    }

    /** Great-circle distance in metres. */
    static double dist(double la1, double lo1, double la2, double lo2) {
        double r = Math.PI / 180, x = Math.sin((la2 - la1) * r / 2), y = Math.sin((lo2 - lo1) * r / 2);
        return 12742000 * Math.asin(Math.sqrt(x * x + Math.cos(la1 * r) * Math.cos(la2 * r) * y * y));
    }

    // ----- state helpers (org.json calls that both android-all's and org.json:json's versions have)

    /** Keeps an uploaded Base64 file and returns the URL it is served at. */
    static String store(String name, String base64, String type) {
        byte[] f = Base64.getMimeDecoder().decode(base64);
        files.put(name, f);
        types.put(name, type != null ? type : f.length > 2 && f[0] == (byte) 0x89 ? "image/png" : f.length > 2 && f[0] == (byte) 0xFF ? "image/jpeg"
                : f.length > 2 && f[0] == '%' ? "application/pdf" : "application/octet-stream");
        return base + "/files/" + name;
    }

    static JSONArray all(String c) throws Exception {
        if (db.optJSONArray(c) == null) db.put(c, new JSONArray());
        return db.getJSONArray(c);
    }

    static List<JSONObject> list(String c) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < all(c).length(); i++) l.add(all(c).getJSONObject(i));
        return l;
    }

    static List<JSONObject> where(String c, String k, Object v) throws Exception {
        List<JSONObject> l = list(c);
        l.removeIf(x -> !eq(x.opt(k), v));
        return l;
    }

    static JSONObject find(String c, String k, Object v) throws Exception {
        List<JSONObject> l = where(c, k, v);
        return l.isEmpty() ? null : l.get(0);
    }

    static JSONObject byId(String c, Object id) throws Exception {
        JSONObject x = find(c, "id", id);
        if (x == null) throw new Fail(404);
        return x;
    }

    static JSONObject own(JSONObject x, Object acc) {
        if (!eq(x.opt("account_id"), acc)) throw new Fail(404);
        return x;
    }

    static long nextId(String c) throws Exception {
        long n = 0;
        for (JSONObject x : list(c)) n = Math.max(n, x.optLong("id"));
        return n + 1;
    }

    /** The array under k, or a new empty one. */
    static JSONArray arr(JSONObject o, String k) {
        return o.optJSONArray(k) == null ? new JSONArray() : o.optJSONArray(k);
    }

    /** A copy of a without the items equal to v (or whose key k is equal to v). */
    static JSONArray without(JSONArray a, String k, Object v) {
        JSONArray r = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (!eq(k == null ? a.opt(i) : ((JSONObject) a.opt(i)).opt(k), v)) r.put(a.opt(i));
        return r;
    }

    /** Ids are compared as text; null never matches. */
    static boolean eq(Object a, Object b) {
        return a != null && b != null && !NULL.equals(a) && !NULL.equals(b) && String.valueOf(a).equals(String.valueOf(b));
    }

    static JSONObject merge(JSONObject to, JSONObject from) throws Exception {
        for (Iterator it = from.keys(); it.hasNext(); ) {
            String k = (String) it.next();
            to.put(k, from.get(k));
        }
        return to;
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? NULL : kv[i + 1]);
        return r;
    }

    static Object nz(Object x) {
        return x == null ? NULL : x;
    }

    static JSONObject copy(JSONObject x) throws Exception {
        return new JSONObject(x.toString());
    }

    static String str(Object x) {
        return x == null ? null : String.valueOf(x);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
