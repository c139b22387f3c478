/*
 * Stand-in for the customer-service backend (a server that can't be had): a small working
 * replacement of the HTTP API the IM module reaches at BTR_IM.HOST (ApiUrl / ApiService). It runs
 * on the loopback address at a given or free port, keeps its state in memory, seeded from
 * seed.json (class path imserver/seed.json, else stubs/imserver/seed.json), and computes every
 * answer from that state and the request. Answers are {"status":200,"message":"success","model":...};
 * any other status carries a message. The remote side's messages and notifications (connect,
 * disconnect, queue, transfer tips) go to the app through the IM SDK stand-in (Nim).
 * Standalone: mvn -q compile exec:java -Dexec.mainClass=imserver.BackendServer -Dexec.args=8090
 */
package imserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class BackendServer {

    static class Agent {
        String accId, name, workingStatus;
        int capacity;
        boolean offline;
    }

    static class Group {
        long id, supplierId;
        String name, phone, refuse;
        int organizationType, organizationId, imOrganizationId;
        boolean serviceDesk;
        List<Agent> agents = new ArrayList<>();
    }

    static class Seed {
        JsonObject systemAccount;
        List<Group> groups;
        Map<String, String> users;
        List<JsonObject> questions, orders, notices;
        List<Long> contacts;
    }

    static class Session {
        long id, start, end;
        String user, entryId;
        Agent agent;
        Group group;
        Integer evaluation;
    }

    static class Queued {
        int id;
        long start;
        String user;
        Group group;
        JsonObject params;
    }

    /** A refused request: status and message of the answer (HTTP 200 but for 404 and 405). */
    static class Fail extends RuntimeException {
        final int http, status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
            http = status == 404 || status == 405 ? status : 200;
        }
    }

    /** One request: caller, query/form parameters, JSON body, and deliveries to make after answering. */
    static class Req {
        String method, path, user;
        Map<String, String> p = new HashMap<>();
        JsonObject body = new JsonObject();
        List<Runnable> after = new ArrayList<>();

        String s(String k) {
            if (p.containsKey(k)) return p.get(k);
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long l(String k) {
            return lng(s(k));
        }

        String caller() {
            String u = user != null && !user.isEmpty() ? user : s("accId") != null ? s("accId") : s("from");
            if (u == null || u.isEmpty()) throw new Fail(401, "未登录");
            return u;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final String systemAccount;
    private final boolean queueCachedOpen;
    private final List<Group> groups;
    private final Map<String, String> names = new HashMap<>();
    private final List<JsonObject> questions, orders, notices;
    private final List<Long> contacts;
    private final Set<String> read = new HashSet<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<Queued> queue = new ArrayList<>();
    private final Map<String, List<String>> forwards = new HashMap<>();
    private long nextSession = 1001;
    private int nextQueue = 1, nextForward = 1;

    private BackendServer(int port) throws IOException {
        Seed seed = gson.fromJson(readSeed(), Seed.class);
        systemAccount = seed.systemAccount.get("account").getAsString();
        queueCachedOpen = seed.systemAccount.get("queueCachedOpen").getAsBoolean();
        names.put(systemAccount, seed.systemAccount.get("name").getAsString());
        names.putAll(seed.users);
        groups = seed.groups;
        for (Group g : groups) for (Agent a : g.agents) names.put(a.accId, a.name);
        questions = seed.questions;
        orders = seed.orders;
        notices = seed.notices;
        contacts = seed.contacts;

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "imserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.createContext("/files/", this::file);
        http.start();
        String host = loopback.getHostAddress();
        url = "http://" + (loopback instanceof Inet6Address ? "[" + host + "]" : host) + ":" + port();
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("customer-service backend stand-in at " + server.url());
    }

    private static String readSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get("stubs", "imserver", "seed.json")), StandardCharsets.UTF_8);
    }

    // --- the agents' side (tests, example)

    /** The open session of user with the group, 0 when none. */
    public synchronized long sessionOf(String user, long groupId) {
        Session s = open(user, group(groupId, false));
        return s == null ? 0 : s.id;
    }

    /** The agent ends the session (timeout: the system does, after a silence). */
    public void endSession(long sessionId, boolean timeout) {
        act(after -> endByAgent(sessionId, timeout, after));
    }

    /** The agent hands the session over to another group. */
    public void transfer(long sessionId, long targetGroupId) {
        act(after -> transfer(sessionId, targetGroupId, after));
    }

    /** The session's agent writes a text message to the user. */
    public void say(long sessionId, String text) {
        act(after -> say(sessionId, text, after));
    }

    private void act(Consumer<List<Runnable>> action) {
        List<Runnable> after = new ArrayList<>();
        synchronized (this) {
            action.accept(after);
        }
        after.forEach(Runnable::run);
    }

    // --- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.user = ex.getRequestHeaders().getFirst("accId");
        parseParams(r.p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int code = 200;
        Map<String, Object> out;
        try {
            if (type.contains("x-www-form-urlencoded")) parseParams(r.p, body);
            else if (body.startsWith("{")) r.body = JsonParser.parseString(body).getAsJsonObject();
            Object model;
            synchronized (this) {
                model = route(r);
            }
            out = map("status", 200, "message", "success", "model", model);
        } catch (Fail f) {
            code = f.http;
            out = map("status", f.status, "message", f.getMessage());
            r.after.clear();
        } catch (RuntimeException e) {
            code = 500;
            out = map("status", 500, "message", "服务器错误: " + e);
            r.after.clear();
        }
        byte[] b = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        r.after.forEach(Runnable::run);
    }

    private static void parseParams(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Set<String> POSTS = Set.of("/api/session/queue/cancelQueue", "/api/sessionRoute/distributeToService",
            "/api/sessionRoute/distributeToSupplier", "/api/sessionRoute/distributeToGroup", "/api/sessionRoute/directRouting",
            "/api/session/establish", "/api/session/disconnect", "/api/session/evaluate", "/api/user/getMerchantPhone",
            "/api/sessionHistory/getMerchantNameByGroupIds", "/api/msg/createForwardMsg", "/stub/agent/end",
            "/stub/agent/transfer", "/stub/agent/say");

    private Object route(Req r) {
        if (!r.method.equals(POSTS.contains(r.path) ? "POST" : "GET")) throw new Fail(405, "请求方法不支持: " + r.method);
        switch (r.path) {
            case "/api/session/queue/getUserCurrentQueue":
                List<Object> list = new ArrayList<>();
                for (Queued q : queueOf(r.caller(), null)) list.add(currentQueue(q));
                return list;
            case "/api/session/queue/cancelQueue":
                return cancelQueue(r);
            case "/api/session/queue/getUserQueueByGroup": {
                Queued q = queued(r.caller(), group(r.l("groupId"), false));
                return q == null ? null : map("queueId", q.id, "groupId", q.group.id, "rank", rank(q), "tips", tips(q));
            }
            case "/api/order/getInquiryInfo":
                return order("inquiry", r.s("inquiryId"), null);
            case "/api/order/getOrderInfo":
                return order("order", r.s("orderId"), null);
            case "/api/order/getInquiryDetailInfo":
                return order("inquiry", r.s("inquiryId"), r.s("inquiryDetailId"));
            case "/api/order/getOrderDetailInfo":
                return order("order", null, r.s("orderDetailId"));
            case "/api/sessionRoute/distributeToService":
                return groupData(r.caller(), serviceDesk(), ext(r));
            case "/api/sessionRoute/distributeToSupplier":
                return groupData(r.caller(), supplierGroup(r, true), ext(r));
            case "/api/sessionRoute/distributeToGroup":
                return groupData(r.caller(), group(r.l("groupId"), true), null);
            case "/api/sessionRoute/directRouting": {
                Group g = supplierGroup(r, false);
                return groupData(r.caller(), g != null ? g : serviceDesk(), ext(r));
            }
            case "/api/session/establish":
                return establish(r);
            case "/api/session/disconnect":
                return disconnect(r);
            case "/api/question/client/query/list":
                return questions(r);
            case "/api/session/evaluate":
                return evaluate(r);
            case "/api/session/canEvaluateWithDisplayName": {
                Session s = session(r.l("sessionId"));
                String user = r.caller();
                return map("canEvaluate", s.end > 0 && s.evaluation == null && s.user.equals(user),
                        "evaluator", user, "displayName", s.agent.name);
            }
            case "/api/user/getMerchantPhone": {
                Group g = group(r.l("groupId"), true);
                return g.phone == null ? "" : g.phone;
            }
            case "/api/sessionHistory/getMerchantNameByGroupIds": {
                Map<String, String> m = new LinkedHashMap<>();
                JsonElement ids = r.body.get("groupIds");
                if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
                    Group g = group(lng(id.getAsString()), false);
                    if (g != null) m.put(id.getAsString(), g.name);
                }
                return m;
            }
            case "/api/sessionHistory/getClientRecentSession":
                return recent(r.caller(), false);
            case "/api/sessionHistory/getClientRecentSessionWithName":
                return recent(r.caller(), true);
            case "/api/sessionHistory/getByEntryId": {
                String user = r.caller(), entryId = r.s("entryId");
                Long id = null;
                for (Session s : sessions) if (s.user.equals(user) && s.entryId != null && s.entryId.equals(entryId)) id = s.id;
                return id;
            }
            case "/api/sessionHistory/getClientCurrentSession": {
                String user = r.caller();
                List<Object> current = new ArrayList<>();
                for (Session s : sessions) if (s.end == 0 && s.user.equals(user)) current.add(sessionsDate(s));
                return current;
            }
            case "/api/session/getUserDisplayNameMap": {
                Map<String, String> m = new LinkedHashMap<>();
                String ids = r.s("accIds");
                if (ids != null) for (String id : ids.split(",")) if (names.containsKey(id.trim())) m.put(id.trim(), names.get(id.trim()));
                return m;
            }
            case "/api/user/contacts/queryForClient":
            case "/api/user/contacts/queryForClientAndForward":
                return contacts(r.caller(), r.s("keyword"));
            case "/api/msg/createForwardMsg":
                return createForward(r);
            case "/api/msg/queryForwardMsg":
                return queryForward(r.s("forwardMsgId"));
            case "/api/user/querySystemAccount":
                return map("account", systemAccount, "queueCachedOpen", queueCachedOpen);
            case "/api/fulfillment/message/count": {
                String user = r.caller();
                int unread = 0;
                for (JsonObject n : noticesOf(user)) if (!read.contains(user + "/" + n.get("id").getAsString())) unread++;
                return unread;
            }
            case "/api/fulfillment/message/list":
                return noticePage(r.caller(), (int) Math.max(1, r.l("current")), (int) Math.max(1, r.l("size")));
            // the agents' side, for trying it by hand
            case "/stub/agent/end":
                endByAgent(r.l("sessionId"), "true".equals(r.s("timeout")), r.after);
                return null;
            case "/stub/agent/transfer":
                transfer(r.l("sessionId"), r.l("targetGroupId"), r.after);
                return null;
            case "/stub/agent/say":
                say(r.l("sessionId"), r.s("text"), r.after);
                return null;
            default:
                throw new Fail(404, "接口不存在: " + r.path);
        }
    }

    // --- routing and sessions

    private Group group(long id, boolean required) {
        for (Group g : groups) if (g.id == id) return g;
        if (required) throw new Fail(400, "客服组不存在: " + id);
        return null;
    }

    private Group serviceDesk() {
        for (Group g : groups) if (g.serviceDesk) return g;
        throw new Fail(400, "暂无平台客服");
    }

    /** The supplier's group: by supplierId, else by the supplier of the order / inquiry named. */
    private Group supplierGroup(Req r, boolean required) {
        long supplierId = r.l("supplierId");
        for (JsonObject o : orders) {
            if (supplierId != 0) break;
            boolean order = "order".equals(o.get("kind").getAsString());
            if (order && (eq(r.s("orderId"), o.get("id")) || has(o, r.s("orderDetailId")))
                    || !order && eq(r.s("inquiryId"), o.get("id"))) supplierId = o.get("supplierId").getAsLong();
        }
        for (Group g : groups) if (supplierId != 0 && g.supplierId == supplierId) return g;
        if (required) throw new Fail(400, "未找到对应的商家客服");
        return null;
    }

    /** The ids the routing went by, handed back by the client to establish. */
    private String ext(Req r) {
        Map<String, String> ext = new LinkedHashMap<>();
        for (String k : new String[]{"supplierId", "orderId", "orderDetailId", "inquiryId"}) {
            String v = r.s(k);
            if (v != null && !v.isEmpty()) ext.put(k, v);
        }
        return ext.isEmpty() ? null : gson.toJson(ext);
    }

    private Map<String, Object> groupData(String user, Group g, String ext) {
        Session s = open(user, g);
        Agent a = s != null ? s.agent : free(g);
        if (a == null) a = leastLoaded(g);
        return map("groupId", g.id, "accId", a == null ? "" : a.accId, "groupName", g.name,
                "organizationType", g.organizationType, "organizationId", g.organizationId, "ext", ext);
    }

    private int load(Agent a) {
        int n = 0;
        for (Session s : sessions) if (s.end == 0 && s.agent == a) n++;
        return n;
    }

    /** The least loaded agent with room, or null when all are full. */
    private Agent free(Group g) {
        Agent a = leastLoaded(g);
        return a != null && load(a) < a.capacity ? a : null;
    }

    private Agent leastLoaded(Group g) {
        Agent best = null;
        for (Agent a : g.agents) if (best == null || load(a) * best.capacity < load(best) * a.capacity) best = a;
        return best;
    }

    private Session open(String user, Group g) {
        for (Session s : sessions) if (s.end == 0 && s.group == g && s.user.equals(user)) return s;
        return null;
    }

    private Session session(long id) {
        for (Session s : sessions) if (s.id == id) return s;
        throw new Fail(400, "会话不存在");
    }

    private Session openSession(long id) {
        Session s = session(id);
        if (s.end != 0) throw new Fail(400, "会话已结束");
        return s;
    }

    private Object establish(Req r) {
        String user = r.caller();
        Group g = group(r.l("toGroupId"), false);
        if (g == null) return establishData(1, "客服组不存在", null, 0);
        if (g.refuse != null) return establishData(5, g.refuse, null, 0);
        if (g.agents.isEmpty()) return establishData(5, "当前暂无客服在线，请稍后再试", null, 0);
        if (open(user, g) != null) return establishData(0, "会话已连接", null, 0);
        Queued q = queued(user, g);
        if (q != null) {
            int rank = rank(q);
            return establishData(4, "您已在排队中", "您当前已在排队中，前面还有" + (rank - 1) + "个用户，是否要重新排队？", rank);
        }
        Agent a = null;
        for (Agent x : g.agents) if (x.accId.equals(r.s("to")) && load(x) < x.capacity) a = x;
        if (a == null) a = free(g);
        if (a != null) {
            openSession(user, a, g, r.body, true, r.after);
            return establishData(0, "会话已建立", null, 0);
        }
        q = new Queued();
        q.id = nextQueue++;
        q.start = System.currentTimeMillis();
        q.user = user;
        q.group = g;
        q.params = r.body;
        queue.add(q);
        int rank = rank(q);
        String from = r.s("to") != null && !r.s("to").isEmpty() ? r.s("to") : g.agents.get(0).accId;
        tip(r.after, user, from, map("type", "CACHED_QUEUE", "queueId", q.id, "groupId", g.id, "rank", rank));
        note(r.after, user, "SESSION_QUEUE");
        return establishData(3, "当前客服繁忙，您已进入排队", tips(q), rank);
    }

    private static Map<String, Object> establishData(int code, String msg, String tips, int rank) {
        return map("code", code, "msg", msg, "tips", tips, "rank", rank);
    }

    private Session openSession(String user, Agent a, Group g, JsonObject params, boolean connectTip, List<Runnable> after) {
        Session s = new Session();
        s.id = nextSession++;
        s.start = System.currentTimeMillis();
        s.user = user;
        s.agent = a;
        s.group = g;
        JsonElement entryId = params.get("entryId");
        s.entryId = entryId == null || entryId.isJsonNull() ? null : entryId.getAsString();
        sessions.add(s);
        queue.removeIf(q -> q.user.equals(user) && q.group == g);
        if (connectTip) tip(after, user, a.accId, map("type", "CONNECT", "fromInfo", info(a, g),
                "toInfo", map("accId", user, "nickName", names.getOrDefault(user, user)), "toStatus", status(a)));
        note(after, user, "USER_CURRENT_SESSION_CHANGE");
        return s;
    }

    /** Ends a session; queued users of its group take the freed places. */
    private void close(Session s, List<Runnable> after) {
        s.end = System.currentTimeMillis();
        note(after, s.user, "USER_CURRENT_SESSION_CHANGE");
        Group g = s.group;
        for (Agent a = free(g); a != null && !queueOf(null, g).isEmpty(); a = free(g)) {
            Queued q = queueOf(null, g).get(0);
            openSession(q.user, a, g, q.params, true, after);
            note(after, q.user, "SESSION_QUEUE");
        }
        for (Queued q : queueOf(null, g)) note(after, q.user, "SESSION_QUEUE");
    }

    private Object disconnect(Req r) {
        String user = r.caller(), to = r.s("to");
        for (Session s : sessions) {
            if (s.end == 0 && s.user.equals(user) && s.agent.accId.equals(to)) {
                close(s, r.after);
                return "会话已结束";
            }
        }
        throw new Fail(400, "会话已结束");
    }

    private void endByAgent(long sessionId, boolean timeout, List<Runnable> after) {
        Session s = openSession(sessionId);
        tip(after, s.user, s.agent.accId, timeout ? map("type", "TIMEOUT_DISCONNECT")
                : map("type", "DISCONNECT", "fromInfo", info(s.agent, s.group)));
        close(s, after);
    }

    private void transfer(long sessionId, long targetGroupId, List<Runnable> after) {
        Session s = openSession(sessionId);
        Group tg = group(targetGroupId, true);
        Agent ta = free(tg) != null ? free(tg) : leastLoaded(tg);
        if (ta == null || tg == s.group && ta == s.agent) throw new Fail(400, "没有可转接的客服");
        Map<String, Object> origin = info(s.agent, s.group), target = info(ta, tg), status = status(ta);
        tip(after, s.user, s.agent.accId, map("type", "TRANSFER_ORIGIN", "targetGroupId", tg.id,
                "originInfo", origin, "targetInfo", target));
        close(s, after);
        JsonObject params = new JsonObject();
        params.addProperty("entryId", s.entryId);
        openSession(s.user, ta, tg, params, false, after);
        tip(after, s.user, ta.accId, map("type", "TRANSFER_TARGET", "originSessionId", s.id,
                "targetGroupId", tg.id, "originGroupId", s.group.id, "fromInfo", origin, "originInfo", origin,
                "targetInfo", target, "targetStatus", status));
    }

    private void say(long sessionId, String text, List<Runnable> after) {
        Session s = openSession(sessionId);
        after.add(() -> Nim.text(s.user, s.agent.accId, text));
    }

    private Map<String, Object> info(Agent a, Group g) {
        return map("accId", a.accId, "nickName", a.name, "organizationName", g.name,
                "organizationId", g.organizationId, "organizationType", g.organizationType);
    }

    private Map<String, Object> status(Agent a) {
        return map("workingStatus", a.workingStatus == null ? "WORKING" : a.workingStatus,
                "onlineStatus", !a.offline, "isBusy", load(a) >= a.capacity);
    }

    private Map<String, Object> sessionsDate(Session s) {
        return map("sessionId", s.id, "from", s.user, "to", s.agent.accId, "toGroupId", s.group.id,
                "toGroupName", s.group.name, "toOrganizationId", String.valueOf(s.group.organizationId),
                "toOrganizationType", s.group.organizationType, "toImOrganizationId", s.group.imOrganizationId,
                "startTime", s.start, "endTime", s.end);
    }

    private Object recent(String user, boolean withName) {
        List<Object> current = new ArrayList<>(), history = new ArrayList<>();
        Map<String, String> nameMap = new LinkedHashMap<>();
        for (Session s : sessions) {
            if (!s.user.equals(user)) continue;
            (s.end == 0 ? current : history).add(sessionsDate(s));
            nameMap.put(String.valueOf(s.group.id), s.group.name);
        }
        return map("currentSessions", current, "historySessions", history, "targetNameMap", withName ? nameMap : null);
    }

    // --- queue

    /** Queue entries of user (null: anyone) in group (null: any), first come first. */
    private List<Queued> queueOf(String user, Group g) {
        List<Queued> list = new ArrayList<>();
        for (Queued q : queue) if ((user == null || q.user.equals(user)) && (g == null || q.group == g)) list.add(q);
        return list;
    }

    private Queued queued(String user, Group g) {
        List<Queued> list = queueOf(user, g);
        return g == null || list.isEmpty() ? null : list.get(0);
    }

    private int rank(Queued q) {
        return queueOf(null, q.group).indexOf(q) + 1;
    }

    private String tips(Queued q) {
        int ahead = rank(q) - 1;
        return ahead == 0 ? "您正在排队，下一位即为您服务" : "您正在排队，前面还有" + ahead + "位用户，请耐心等待";
    }

    private Map<String, Object> currentQueue(Queued q) {
        Group g = q.group;
        return map("queueId", q.id, "targetGroupId", g.id, "targetGroupName", g.name, "targetOrgId", g.organizationId,
                "targetImOrgId", g.imOrganizationId, "targetOrgName", g.name, "targetOrgType", g.organizationType,
                "rank", rank(q), "startQueueTime", time(q.start), "startQueueTimeMills", q.start);
    }

    private Object cancelQueue(Req r) {
        String user = r.caller();
        for (Queued q : queue) {
            if (q.id == r.l("queueId") && q.user.equals(user)) {
                queue.remove(q);
                note(r.after, user, "SESSION_QUEUE");
                for (Queued other : queueOf(null, q.group)) note(r.after, other.user, "SESSION_QUEUE");
                return "已取消排队";
            }
        }
        throw new Fail(400, "排队已结束");
    }

    // --- evaluation, questions, orders

    private Object evaluate(Req r) {
        Session s = session(r.l("sessionId"));
        if (!s.user.equals(r.caller())) throw new Fail(403, "无权评价该会话");
        if (s.end == 0) throw new Fail(400, "会话未结束");
        if (s.evaluation != null) throw new Fail(400, "该会话已评价");
        String solving = r.s("problemSolving"), attitude = r.s("attitude");
        boolean ignored = solving == null || solving.isEmpty();
        s.evaluation = ignored ? 1 : 2;
        String desc = ignored ? "" : ("1".equals(solving) ? "问题已解决" : "问题未解决")
                + "，" + ("1".equals(attitude) ? "服务满意" : "服务不满意");
        tip(r.after, s.user, s.agent.accId, map("type", "SESSION_EVALUATION", "evaluation", s.evaluation, "evaluationDesc", desc));
        return ignored ? "已忽略评价" : "评价成功";
    }

    private Object questions(Req r) {
        String type = r.s("questionType"), orgType = r.s("questionOrgType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : questions) {
            if (eq(type, q.get("questionType")) && (orgType == null || eq(orgType, q.get("questionOrganizationType")))) list.add(q);
        }
        return list;
    }

    /** An order or inquiry (kind) by its id, or by one of its detail ids. */
    private Object order(String kind, String id, String detailId) {
        for (JsonObject o : orders) {
            if (kind.equals(o.get("kind").getAsString()) && (id == null || eq(id, o.get("id")))
                    && (detailId == null || has(o, detailId))) {
                JsonObject data = o.getAsJsonObject("data").deepCopy();
                if (detailId != null) data.addProperty("orderDetailId", lng(detailId));
                return data;
            }
        }
        throw new Fail(400, "order".equals(kind) ? "订单不存在" : "采购单不存在");
    }

    private static boolean eq(String s, JsonElement e) {
        return s != null && e != null && !e.isJsonNull() && s.equals(e.getAsString());
    }

    private static boolean has(JsonObject order, String detailId) {
        for (JsonElement d : order.getAsJsonArray("details")) if (eq(detailId, d)) return true;
        return false;
    }

    // --- contacts and forwarding

    /** The groups the user talked with (latest first), then the seeded contacts; keyword filters names. */
    private Object contacts(String user, String keyword) {
        Map<Long, Map<String, Object>> out = new LinkedHashMap<>();
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Session s = sessions.get(i);
            if (s.user.equals(user) && !out.containsKey(s.group.id)) out.put(s.group.id, contact(s.group, s.agent, s.start));
        }
        for (long id : contacts) {
            Group g = group(id, false);
            if (g != null && !g.agents.isEmpty() && !out.containsKey(id)) out.put(id, contact(g, g.agents.get(0), 0));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : out.values()) {
            if (keyword == null || keyword.isEmpty() || String.valueOf(c.get("otherNickname")).contains(keyword)
                    || String.valueOf(c.get("otherOrganizationName")).contains(keyword)) list.add(c);
        }
        return list;
    }

    private Map<String, Object> contact(Group g, Agent a, long time) {
        return map("otherAccId", a.accId, "otherGroupId", String.valueOf(g.id), "avatar", "",
                "otherImOrganizationId", String.valueOf(g.imOrganizationId),
                "otherOrganizationType", String.valueOf(g.organizationType), "otherOrganizationName", g.name,
                "otherNickname", a.name, "lastContactTime", time == 0 ? "" : time(time), "privacy", "0");
    }

    private Object createForward(Req r) {
        String user = r.caller();
        JsonElement ids = r.body.get("msgIds"), targets = r.body.get("targetGroupIds"), abbreviated = r.body.get("abbreviatedMsg");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new Fail(400, "请选择消息");
        if (targets == null || !targets.isJsonArray() || targets.getAsJsonArray().size() == 0) throw new Fail(400, "请选择联系人");
        String id = String.valueOf(nextForward++);
        List<String> msgIds = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) msgIds.add(e.getAsString());
        forwards.put(id, msgIds);
        StringBuilder summary = new StringBuilder();
        if (abbreviated != null && abbreviated.isJsonArray()) for (JsonElement e : abbreviated.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            summary.append(summary.length() == 0 ? "" : "\n").append(str(o, "fromNick")).append("：").append(str(o, "summary"));
        }
        for (JsonElement t : targets.getAsJsonArray()) {
            Group g = group(lng(t.getAsString()), true);
            Session s = open(user, g);
            Agent a = s != null ? s.agent : leastLoaded(g);
            if (a != null) tip(r.after, user, a.accId, map("type", "FORWARD", "forwardMsgId", id, "abbreviatedMsg", summary.toString()));
        }
        return id;
    }

    /** The record's messages as the IM SDK stand-in archived them (none when it is absent), oldest first. */
    private Object queryForward(String id) {
        List<String> msgIds = forwards.get(id);
        if (msgIds == null) throw new Fail(400, "转发记录不存在");
        List<Map<String, Object>> records = new ArrayList<>();
        for (String msgId : msgIds) {
            Object msg = Nim.find(lng(msgId));
            if (msg != null) records.add(record(msg, msgId));
        }
        records.sort((a, b) -> Long.compare((Long) a.get("msgTimestamp"), (Long) b.get("msgTimestamp")));
        return records;
    }

    private Map<String, Object> record(Object msg, String serverId) {
        String type = String.valueOf(Nim.get(msg, "getMsgType"));
        String wire = "image".equals(type) ? "PICTURE" : type.matches("text|audio|video|location|file|custom")
                ? type.toUpperCase(Locale.ROOT) : "UNDEF";
        String account = (String) Nim.get(msg, "getFromAccount"), nick = (String) Nim.get(msg, "getFromNick");
        nick = names.getOrDefault(account, nick == null || nick.isEmpty() ? account : nick);
        Object att = Nim.get(msg, "getAttachment"), attach = null;
        if (att != null && type.matches("image|video|file")) {
            Object path = Nim.get(att, "getPath"), name = Nim.get(att, "getDisplayName"), link = Nim.get(att, "getUrl");
            if ((link == null || "".equals(link)) && path != null) link = url + "/files/" + serverId;
            if ((name == null || "".equals(name)) && path != null) name = new File(path.toString()).getName();
            attach = gson.toJson(map("url", link, "name", name, "ext", Nim.get(att, "getExtension"),
                    "size", num(Nim.get(att, "getSize")), "md5", Nim.get(att, "getMd5"), "w", num(Nim.get(att, "getWidth")),
                    "h", num(Nim.get(att, "getHeight")), "dur", num(Nim.get(att, "getDuration"))));
        } else if (att != null) {
            attach = Nim.deliveredAttach(lng(serverId)); // received ones as delivered, sent ones as the app packs them
            if (attach == null) attach = Nim.get(att, "toJson", false);
        }
        Object time = Nim.get(msg, "getTime");
        return map("msgIdClient", Nim.get(msg, "getUuid"), "msgType", wire, "fromNick", nick,
                "msgTimestamp", time instanceof Long ? time : 0L, "body", Nim.get(msg, "getContent"), "attach", attach);
    }

    private static Object num(Object o) {
        return o instanceof Number ? o : 0;
    }

    // --- notices

    private List<JsonObject> noticesOf(String user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notices) if (!n.has("to") || eq(user, n.get("to"))) list.add(n);
        return list;
    }

    /** One page (newest first) of the user's notices; the page shown counts as read. */
    private Object noticePage(String user, int current, int size) {
        List<JsonObject> all = noticesOf(user);
        List<Object> records = new ArrayList<>();
        for (int i = all.size() - 1 - (current - 1) * size; i >= 0 && records.size() < size; i--) {
            JsonObject n = all.get(i).deepCopy();
            n.remove("to");
            n.addProperty("read", !read.add(user + "/" + n.get("id").getAsString()));
            records.add(n);
        }
        return map("records", records, "total", all.size(), "size", size, "current", current,
                "pages", (all.size() + size - 1) / size);
    }

    // --- files

    /** An archived message's attachment file, with Range support (the resumable downloader asks for it). */
    private void file(HttpExchange ex) throws IOException {
        File f = null;
        try {
            Object path = Nim.get(Nim.get(Nim.find(Long.parseLong(ex.getRequestURI().getPath().substring(7))), "getAttachment"), "getPath");
            if (path != null) f = new File(path.toString());
        } catch (NumberFormatException ignored) {
        }
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long length = f.length(), from = 0;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-.*")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(code, length == from ? -1 : length - from);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    // --- helpers

    private void tip(List<Runnable> after, String user, String from, Map<String, Object> attach) {
        String json = gson.toJson(attach);
        after.add(() -> Nim.custom(user, from, json));
    }

    private void note(List<Runnable> after, String user, String type) {
        String json = gson.toJson(map("type", type));
        after.add(() -> Nim.notification(user, systemAccount, json));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static long lng(String s) {
        try {
            return new BigDecimal(s.trim()).longValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }
}
