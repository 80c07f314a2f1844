/*
 * Stand-in for the partner's gateway server, written for this project. It serves only what the app
 * calls, keeps all its state in memory and computes every answer from that state. It binds
 * 127.0.0.1 only and answers under any base path (routes match on the path's suffix); its printed
 * base URL is http://127.0.0.1:PORT/mobile/v1, which GatewaySettings' cloud URL should point at.
 *
 * Run standalone (Java's single-file source launcher):
 *     java -cp gson-2.11.0.jar stubs/src/stubs/GatewayStandIn.java [port]      (default port 8080)
 * or in-process from tests:
 *     val s = GatewayStandIn(0).start(); s.baseUrl(); ...; s.stop()
 *
 * App routes (base path + suffix; device calls carry `Authorization: Bearer <device token>`):
 *     GET /link-codes/{code}, POST /device, GET /events, GET|PATCH /message, GET|PUT /shop/profile,
 *     GET /shop/summary?date=yyyy-MM-dd, GET /shop/orders?limit=N, GET /app/update, GET /app/update/package
 *
 * Website side: the public methods below, and the same as POST /_admin/{method} with a JSON body
 * (answers are JSON). Each change the app should hear about is pushed on the device's events stream.
 *     createLinkCode   {code, partnerName, partnerWebsite, supportPhone, supportEmail, agentName, shopName}
 *     addAccount       {login, password}
 *     setPrivateToken  {token}                         (null clears it)
 *     queueMessage     {deviceId, phoneNumber, text}  -> {"id"}          pushes MessagesWaiting
 *     messageState     {messageId}                    -> the message (state, error)
 *     messages         {deviceId}                     -> the device's messages
 *     addOrder         {deviceId, item, network, bundle, recipient, amount, currency, status}
 *     pause            {deviceId, reason}             pushes ShopPauseRequested, SettingsUpdated
 *     resume           {deviceId}                     pushes ShopResumeRequested, SettingsUpdated
 *     unlink           {deviceId}                     pushes SettingsUpdated, then closes its streams
 *     publishUpdate    {versionCode, versionName, notes, minSdk, apkBase64}  pushes AppUpdatePublished to all
 *     corruptUpdate    {}                             damages the published package's bytes
 *     profile          {deviceId}                     -> the stored shop profile
 *     devices          {}                             -> all registered devices
 *     lastDevice       {}                             -> the device registered last
 * e.g. curl -d '{"code":"123456","partnerName":"Acme"}' http://127.0.0.1:8080/_admin/createLinkCode
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayStandIn {

    public static void main(String[] args) throws Exception {
        GatewayStandIn server = new GatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- state -------------------------------------------------------------------------------

    public static final class Partner {
        public String id, name, website, supportPhone, supportEmail;
    }

    /** A link code as GET /link-codes/{code} answers it. */
    public static final class LinkCode {
        public Partner partner;
        public String agentName, shopName, expiresAt;
        transient String agentRef;
    }

    public static final class Profile {
        public String shopName, shopNumber, carrier;
        public Integer simNumber;
    }

    public static final class Message {
        public String id, phoneNumber, text;
        public Integer simNumber;
        public String state = "Pending", error;
    }

    public static final class Order {
        public String id, item, detail, network, bundle, recipient;
        public Double amount;
        public String currency, status, createdAt;
    }

    public static final class Device {
        public String id, token, login, password, name;
        public Partner partner;
        public String agentRef, agentName;
        public boolean linked = true;
        public final Profile profile = new Profile();
        public String pausedReason, pausedSince;
        public final List<Message> messages = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
        final transient List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    }

    public static final class Update {
        public int versionCode, minSdk;
        public String versionName, notes, sha256;
        public long size;
        transient byte[] bytes;
    }

    /** One open events stream. */
    static final class Subscriber {
        final OutputStream out;
        final CountDownLatch closed = new CountDownLatch(1);

        Subscriber(OutputStream out) { this.out = out; }

        synchronized void send(String text) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                closed.countDown();
            }
        }
    }

    private static final Gson GSON = new Gson();

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final AtomicInteger seq = new AtomicInteger();
    private final Map<String, LinkCode> linkCodes = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> ids = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private String privateToken;
    private Update update;

    public GatewayStandIn(int port) { this.requestedPort = port; }

    public GatewayStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        synchronized (this) {
            devices.values().forEach(d -> d.subscribers.forEach(s -> s.closed.countDown()));
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/mobile/v1"; }

    // ---- website side ------------------------------------------------------------------------

    public synchronized LinkCode createLinkCode(String code, String partnerName, String partnerWebsite,
                                                String supportPhone, String supportEmail, String agentName, String shopName) {
        LinkCode c = new LinkCode();
        c.partner = new Partner();
        c.partner.id = ids.computeIfAbsent("partner:" + partnerName, k -> "p" + seq.incrementAndGet());
        c.partner.name = partnerName;
        c.partner.website = partnerWebsite;
        c.partner.supportPhone = supportPhone;
        c.partner.supportEmail = supportEmail;
        c.agentName = agentName;
        c.agentRef = agentName == null ? null : ids.computeIfAbsent("agent:" + agentName, k -> "a" + seq.incrementAndGet());
        c.shopName = shopName;
        c.expiresAt = now().plus(1, ChronoUnit.DAYS).toString();
        linkCodes.put(code, c);
        return c;
    }

    public synchronized void addAccount(String login, String password) { accounts.put(login, password); }

    public synchronized void setPrivateToken(String token) { privateToken = token; }

    public synchronized String queueMessage(String deviceId, String phoneNumber, String text) {
        Device d = device(deviceId);
        Message m = new Message();
        m.id = "m" + seq.incrementAndGet();
        m.phoneNumber = phoneNumber;
        m.text = text;
        m.simNumber = d.profile.simNumber;
        d.messages.add(m);
        push(d, "MessagesWaiting");
        return m.id;
    }

    /** The message with that id, or null. */
    public synchronized Message messageState(String messageId) {
        return devices.values().stream().flatMap(d -> d.messages.stream())
                .filter(m -> m.id.equals(messageId)).findFirst().orElse(null);
    }

    public synchronized List<Message> messages(String deviceId) { return new ArrayList<>(device(deviceId).messages); }

    public synchronized Order addOrder(String deviceId, String item, String network, String bundle, String recipient,
                                       double amount, String currency, String status) {
        Order o = new Order();
        o.id = "o" + seq.incrementAndGet();
        o.item = item;
        o.network = network;
        o.bundle = bundle;
        o.recipient = recipient;
        o.amount = amount;
        o.currency = currency;
        o.status = status;
        o.createdAt = now().toString();
        device(deviceId).orders.add(o);
        return o;
    }

    public synchronized void pause(String deviceId, String reason) {
        Device d = device(deviceId);
        d.pausedReason = reason;
        d.pausedSince = now().toString();
        push(d, "ShopPauseRequested");
        push(d, "SettingsUpdated");
    }

    public synchronized void resume(String deviceId) {
        Device d = device(deviceId);
        d.pausedReason = null;
        d.pausedSince = null;
        push(d, "ShopResumeRequested");
        push(d, "SettingsUpdated");
    }

    public synchronized void unlink(String deviceId) {
        Device d = device(deviceId);
        d.linked = false;
        push(d, "SettingsUpdated");
        d.subscribers.forEach(s -> s.closed.countDown());
    }

    public synchronized Update publishUpdate(int versionCode, String versionName, String notes, int minSdk, byte[] apk) {
        Update u = new Update();
        u.versionCode = versionCode;
        u.versionName = versionName;
        u.notes = notes;
        u.minSdk = minSdk;
        u.bytes = apk.clone();
        u.size = apk.length;
        u.sha256 = sha256(apk);
        update = u;
        devices.values().stream().filter(d -> d.linked).forEach(d -> push(d, "AppUpdatePublished"));
        return u;
    }

    /** Flips the first byte of the published package, keeping its announced size and hash. */
    public synchronized void corruptUpdate() {
        if (update == null) throw new NoSuchElementException("no_update");
        if (update.bytes.length == 0) update.bytes = new byte[]{0};
        else update.bytes[0] ^= (byte) 0xFF;
    }

    public synchronized Profile profile(String deviceId) { return device(deviceId).profile; }

    public synchronized List<Device> devices() { return new ArrayList<>(devices.values()); }

    public synchronized Device lastDevice() {
        Device last = null;
        for (Device d : devices.values()) last = d;
        return last;
    }

    public synchronized Device device(String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) throw new NoSuchElementException("unknown_device");
        return d;
    }

    private void push(Device d, String event) {
        d.subscribers.forEach(s -> s.send("event: " + event + "\ndata: {}\n\n"));
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            int admin = path.indexOf("/_admin/");
            int link = path.lastIndexOf("/link-codes/");
            if (admin >= 0 && method.equals("POST")) {
                send(ex, 200, admin(path.substring(admin + "/_admin/".length()), body(ex)));
            } else if (link >= 0 && method.equals("GET")) {
                linkCode(ex, path.substring(link + "/link-codes/".length()));
            } else if (path.endsWith("/device") && method.equals("POST")) {
                register(ex);
            } else if (path.endsWith("/app/update/package") && method.equals("GET")) {
                updatePackage(ex);
            } else if (path.endsWith("/app/update") && method.equals("GET")) {
                updateInfo(ex, path);
            } else if (path.endsWith("/events") || path.endsWith("/message") || path.contains("/shop/")) {
                deviceCall(ex, path, method);
            } else {
                send(ex, 404, error("not_found"));
            }
        } catch (NoSuchElementException e) {
            send(ex, 404, error(e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private Object admin(String name, JsonObject o) {
        switch (name) {
            case "createLinkCode": return createLinkCode(str(o, "code"), str(o, "partnerName"), str(o, "partnerWebsite"),
                    str(o, "supportPhone"), str(o, "supportEmail"), str(o, "agentName"), str(o, "shopName"));
            case "addAccount": addAccount(str(o, "login"), str(o, "password")); return Map.of();
            case "setPrivateToken": setPrivateToken(str(o, "token")); return Map.of();
            case "queueMessage": return Map.of("id", queueMessage(str(o, "deviceId"), str(o, "phoneNumber"), str(o, "text")));
            case "messageState": {
                Message m = messageState(str(o, "messageId"));
                if (m == null) throw new NoSuchElementException("unknown_message");
                return m;
            }
            case "messages": return messages(str(o, "deviceId"));
            case "addOrder": return addOrder(str(o, "deviceId"), str(o, "item"), str(o, "network"), str(o, "bundle"),
                    str(o, "recipient"), o.get("amount").getAsDouble(), str(o, "currency"), str(o, "status"));
            case "pause": pause(str(o, "deviceId"), str(o, "reason")); return Map.of();
            case "resume": resume(str(o, "deviceId")); return Map.of();
            case "unlink": unlink(str(o, "deviceId")); return Map.of();
            case "publishUpdate": return publishUpdate(o.get("versionCode").getAsInt(), str(o, "versionName"), str(o, "notes"),
                    o.has("minSdk") ? o.get("minSdk").getAsInt() : 1, Base64.getDecoder().decode(str(o, "apkBase64")));
            case "corruptUpdate": corruptUpdate(); return Map.of();
            case "profile": return profile(str(o, "deviceId"));
            case "devices": return devices();
            case "lastDevice": return lastDevice();
            default: throw new NoSuchElementException("unknown_admin_call");
        }
    }

    private synchronized void linkCode(HttpExchange ex, String code) throws IOException {
        LinkCode c = linkCodes.get(code);
        if (c == null) send(ex, 404, error("invalid_link_code"));
        else send(ex, 200, c);
    }

    private synchronized void register(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String scheme = auth == null ? "" : auth.substring(0, Math.max(auth.indexOf(' '), 0));
        String value = auth == null ? "" : auth.substring(auth.indexOf(' ') + 1).trim();
        Device d = new Device();
        if (scheme.equalsIgnoreCase("Code")) {
            LinkCode c = linkCodes.remove(value);
            if (c == null) { send(ex, 401, error("invalid_link_code")); return; }
            d.partner = c.partner;
            d.agentRef = c.agentRef;
            d.agentName = c.agentName;
        } else if (scheme.equalsIgnoreCase("Basic")) {
            String[] pair = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8).split(":", 2);
            if (pair.length < 2 || !pair[1].equals(accounts.get(pair[0]))) { send(ex, 401, error("invalid_credentials")); return; }
            d.login = pair[0];
            d.password = pair[1];
        } else if (privateToken == null || !scheme.equalsIgnoreCase("Bearer") || !value.equals(privateToken)) {
            send(ex, 403, error("anonymous_registration_refused"));
            return;
        }
        d.id = "d" + seq.incrementAndGet();
        d.token = UUID.randomUUID().toString();
        if (d.login == null) {
            d.login = "shop-" + d.id;
            d.password = UUID.randomUUID().toString().substring(0, 12);
            accounts.put(d.login, d.password);
        }
        d.name = str(body, "name");
        d.profile.shopName = d.name;
        devices.put(d.id, d);
        send(ex, 201, Map.of("id", d.id, "token", d.token, "login", d.login, "password", d.password));
    }

    /** The linked device whose token the request carries, or null. */
    private synchronized Device authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = auth.substring(7).trim();
        return devices.values().stream().filter(d -> d.linked && d.token.equals(token)).findFirst().orElse(null);
    }

    private void deviceCall(HttpExchange ex, String path, String method) throws IOException {
        Device d = authorized(ex);
        if (d == null) { send(ex, 401, error("device_unlinked")); return; }
        String route = method + " " + path.substring(path.lastIndexOf(path.contains("/shop/") ? "/shop/" : "/"));
        switch (route) {
            case "GET /events": events(ex, d); return;
            case "GET /message": send(ex, 200, waiting(d)); return;
            case "PATCH /message": {
                List<Message> states = GSON.fromJson(body(ex, JsonElement.class), new TypeToken<List<Message>>() {}.getType());
                report(d, states);
                send(ex, 204, null);
                return;
            }
            case "GET /shop/profile": send(ex, 200, profileOf(d)); return;
            case "PUT /shop/profile": send(ex, 200, putProfile(d, GSON.fromJson(body(ex), Profile.class))); return;
            case "GET /shop/summary": send(ex, 200, summary(d, query(ex, "date"))); return;
            case "GET /shop/orders": send(ex, 200, orders(d, query(ex, "limit"))); return;
            default: send(ex, 404, error("not_found"));
        }
    }

    private void events(HttpExchange ex, Device d) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        Subscriber s = new Subscriber(ex.getResponseBody());
        s.send(": connected\n\n");
        synchronized (this) {
            if (d.linked) d.subscribers.add(s);
            else s.closed.countDown();
        }
        try {
            while (!s.closed.await(15, TimeUnit.SECONDS)) s.send(": ping\n\n");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            d.subscribers.remove(s);
            ex.close();
        }
    }

    private synchronized List<Map<String, Object>> waiting(Device d) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message m : d.messages) {
            if (!m.state.equals("Pending")) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", m.id);
            item.put("phoneNumber", m.phoneNumber);
            item.put("text", m.text);
            if (m.simNumber != null) item.put("simNumber", m.simNumber);
            out.add(item);
        }
        return out;
    }

    private synchronized void report(Device d, List<Message> states) {
        for (Message s : states) {
            for (Message m : d.messages) {
                if (m.id.equals(s.id)) {
                    m.state = s.state;
                    m.error = s.error;
                }
            }
        }
    }

    private synchronized Map<String, Object> profileOf(Device d) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("deviceId", d.id);
        if (d.agentRef != null || d.agentName != null) {
            Map<String, Object> agent = new LinkedHashMap<>();
            agent.put("ref", d.agentRef);
            agent.put("name", d.agentName);
            out.put("agent", agent);
        }
        out.put("partner", d.partner);
        if (d.pausedSince != null) {
            Map<String, Object> paused = new LinkedHashMap<>();
            paused.put("reason", d.pausedReason);
            paused.put("since", d.pausedSince);
            out.put("paused", paused);
        }
        return out;
    }

    private synchronized Map<String, Object> putProfile(Device d, Profile p) {
        d.profile.shopName = p.shopName;
        d.profile.shopNumber = p.shopNumber;
        d.profile.simNumber = p.simNumber;
        d.profile.carrier = p.carrier;
        return profileOf(d);
    }

    private synchronized Map<String, Object> summary(Device d, String date) {
        LocalDate day = date == null ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(date);
        int count = 0;
        double sales = 0;
        String currency = null;
        for (Order o : d.orders) {
            if (!OffsetDateTime.parse(o.createdAt).atZoneSameInstant(ZoneOffset.UTC).toLocalDate().equals(day)) continue;
            count++;
            if (!"failed".equalsIgnoreCase(o.status) && o.amount != null) sales += o.amount;
            if (currency == null) currency = o.currency;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("orders", count);
        out.put("sales", sales);
        out.put("currency", currency == null ? "GHS" : currency);
        return out;
    }

    private synchronized List<Order> orders(Device d, String limit) {
        List<Order> out = new ArrayList<>(d.orders);
        Collections.reverse(out);
        out.sort(Comparator.comparing((Order o) -> OffsetDateTime.parse(o.createdAt).toInstant()).reversed());
        return limit == null ? out : out.subList(0, Math.min(out.size(), Integer.parseInt(limit)));
    }

    private void updateInfo(HttpExchange ex, String path) throws IOException {
        Update u;
        synchronized (this) { u = update; }
        if (u == null) { send(ex, 204, null); return; }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port();
        JsonObject out = GSON.toJsonTree(u).getAsJsonObject();
        out.addProperty("url", "http://" + host + path + "/package");
        send(ex, 200, out);
    }

    private void updatePackage(HttpExchange ex) throws IOException {
        byte[] bytes;
        synchronized (this) { bytes = update == null ? null : update.bytes.clone(); }
        if (bytes == null) { send(ex, 404, error("no_update")); return; }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (body != null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static <T extends JsonElement> T body(HttpExchange ex, Class<T> type) {
        JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        return type.cast(e);
    }

    private static JsonObject body(HttpExchange ex) {
        JsonElement e = body(ex, JsonElement.class);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private static Map<String, String> error(String code) { return Map.of("error", code); }

    private static Instant now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS); }

    private static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
