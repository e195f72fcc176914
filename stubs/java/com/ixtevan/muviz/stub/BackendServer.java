package com.ixtevan.muviz.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the app's backend API (the real server is outside code that
 * can't be had). It answers the calls of ApiUtil.Service on 127.0.0.1 from what it has stored in
 * memory: designs shared by users (with their tags and the shapes of their layers), loves per
 * user, the creations each user syncs, FCM tokens and how often each design was applied.
 * The caller is the user in the header X-User-Id. Feeds are pages of PAGE_SIZE design ids, newest
 * first, counted from page 1; a page past the end is empty.
 * <p>
 * Run: {@code java ... com.ixtevan.muviz.stub.BackendServer [port]} (default 8080); tests call
 * {@link #start(int)} with 0 for a free port.
 */
public class BackendServer {

    public static final int PAGE_SIZE = 10;
    private static final String USER_HEADER = "X-User-Id";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final ExecutorService executor;

    // Every map below is guarded by this object's lock.
    private final List<String> designOrder = new ArrayList<>();
    private final Map<String, ObjectNode> designs = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> lovesByUser = new HashMap<>();
    private final Map<String, Long> appliedCounts = new HashMap<>();
    private final Map<String, LinkedHashMap<String, ObjectNode>> creationsByUser = new HashMap<>();
    private final Map<String, String> userByFcmToken = new HashMap<>();
    private int lastDesignNo;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("Backend listening at http://127.0.0.1:" + backend.getPort() + "/");
    }

    /**
     * The FCM tokens registered for a user.
     */
    public synchronized List<String> getFcmTokens(String userId) {
        List<String> tokens = new ArrayList<>();
        for (Map.Entry<String, String> e : userByFcmToken.entrySet()) {
            if (e.getValue().equals(userId)) tokens.add(e.getKey());
        }
        return tokens;
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            answer = route(ex);
            if (answer == null) code = 204;
        } catch (HttpError e) {
            code = e.code;
            answer = Collections.singletonMap("error", e.getMessage());
        } catch (Exception e) {
            code = 500;
            answer = Collections.singletonMap("error", String.valueOf(e));
        }
        if (code == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = mapper.writeValueAsBytes(answer);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /**
     * Answers the request: an object to send as JSON, or null for "204 No Content".
     */
    private Object route(HttpExchange ex) throws Exception {
        List<String> path = new ArrayList<>();
        for (String part : ex.getRequestURI().getRawPath().split("/")) {
            if (!part.isEmpty()) path.add(URLDecoder.decode(part, "UTF-8"));
        }
        String call = ex.getRequestMethod() + " " + String.join("/", path);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String user = ex.getRequestHeaders().getFirst(USER_HEADER);

        if (matches(call, "GET feed/similar/*")) return similarFeed(path.get(2), page(query));
        if (matches(call, "GET feed/tag")) return tagFeed(query.get("tag"), query.get("shape"), page(query));
        if (matches(call, "GET feed/shared/*")) return sharedFeed(path.get(2), page(query));
        if (matches(call, "GET feed/loved")) return lovedFeed(need(user), page(query));
        if (matches(call, "GET designs/*")) return getDesign(path.get(1));
        if (matches(call, "GET designs/*/loves")) return loveCount(path.get(1));
        if (matches(call, "GET designs/*/loved")) return isLoved(need(user), path.get(1));
        if (matches(call, "POST designs/*/love")) return love(need(user), path.get(1), true);
        if (matches(call, "POST designs/*/unlove")) return love(need(user), path.get(1), false);
        if (matches(call, "POST designs/*/applied")) return recordApplied(path.get(1));
        if (matches(call, "POST designs")) return shareDesign(need(user), body(ex), ex);
        if (matches(call, "POST users/*/convert")) return convertUser(path.get(1), need(user));
        if (matches(call, "GET creations")) return creations(need(user));
        if (matches(call, "DELETE creations")) return deleteCreations(need(user));
        if (matches(call, "POST creations/sync")) return syncCreations(need(user), body(ex));
        if (matches(call, "POST fcm")) return addFcm(user, body(ex));
        throw new HttpError(404, "no such call: " + call);
    }

    /** "*" in the pattern stands for one path segment. */
    private static boolean matches(String call, String pattern) {
        String[] c = call.split("/", -1), p = pattern.split("/", -1);
        if (c.length != p.length) return false;
        for (int i = 0; i < c.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(c[i])) return false;
        }
        return true;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static long page(Map<String, String> query) throws HttpError {
        try {
            long page = Long.parseLong(query.get("page"));
            if (page >= 1) return page;
        } catch (NumberFormatException ignored) {
        }
        throw new HttpError(400, "page must be a number from 1");
    }

    private static String need(String user) throws HttpError {
        if (user == null || user.isEmpty()) throw new HttpError(401, USER_HEADER + " missing");
        return user;
    }

    private JsonNode body(HttpExchange ex) throws HttpError {
        try {
            return mapper.readTree(ex.getRequestBody());
        } catch (IOException e) {
            throw new HttpError(400, "unreadable body: " + e.getMessage());
        }
    }

    private ObjectNode design(String designId) throws HttpError {
        ObjectNode design = designs.get(designId);
        if (design == null) throw new HttpError(404, "no design " + designId);
        return design;
    }

    /** One page of the given ids as FeedIds ({"key": id}). */
    private List<Map<String, String>> pageOf(List<String> ids, long page) {
        List<Map<String, String>> out = new ArrayList<>();
        long from = (page - 1) * PAGE_SIZE;
        for (long i = from; i < ids.size() && i < from + PAGE_SIZE; i++) {
            out.add(Collections.singletonMap("key", ids.get((int) i)));
        }
        return out;
    }

    private List<String> newestFirst() {
        List<String> ids = new ArrayList<>(designOrder);
        Collections.reverse(ids);
        return ids;
    }

    private static Set<Integer> shapes(JsonNode design) {
        Set<Integer> shapes = new HashSet<>();
        for (JsonNode layer : design.path("renderData")) {
            if (layer.has("shape")) shapes.add(layer.get("shape").asInt());
        }
        return shapes;
    }

    private synchronized Object similarFeed(String designId, long page) throws HttpError {
        Set<Integer> shapes = shapes(design(designId));
        List<String> ids = new ArrayList<>();
        for (String id : newestFirst()) {
            if (id.equals(designId)) continue;
            if (!Collections.disjoint(shapes, shapes(designs.get(id)))) ids.add(id);
        }
        return pageOf(ids, page);
    }

    /** The designs with the tag (all without one) and, given a shape id, a layer of that shape. */
    private synchronized Object tagFeed(String tag, String shape, long page) {
        List<String> ids = new ArrayList<>();
        for (String id : newestFirst()) {
            boolean tagged = tag == null;
            for (JsonNode t : designs.get(id).path("tags")) tagged |= t.asText().equalsIgnoreCase(tag);
            if (tagged && (shape == null || shapes(designs.get(id)).contains(Integer.valueOf(shape)))) {
                ids.add(id);
            }
        }
        return pageOf(ids, page);
    }

    private synchronized Object sharedFeed(String userId, long page) {
        List<String> ids = new ArrayList<>();
        for (String id : newestFirst()) {
            if (userId.equals(designs.get(id).path("userId").asText())) ids.add(id);
        }
        return pageOf(ids, page);
    }

    /** The latest loved first. */
    private synchronized Object lovedFeed(String user, long page) {
        List<String> ids = new ArrayList<>(lovesOf(user));
        Collections.reverse(ids);
        return pageOf(ids, page);
    }

    private LinkedHashSet<String> lovesOf(String user) {
        return lovesByUser.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    private long countLoves(ObjectNode design) {
        String id = design.get("designId").asText();
        long count = 0;
        for (Set<String> loves : lovesByUser.values()) {
            if (loves.contains(id)) count++;
        }
        return count;
    }

    private synchronized Object getDesign(String designId) throws HttpError {
        ObjectNode answer = design(designId).deepCopy();
        answer.put("loves", countLoves(answer));
        return answer;
    }

    private synchronized Object loveCount(String designId) throws HttpError {
        return countLoves(design(designId));
    }

    private synchronized Object isLoved(String user, String designId) throws HttpError {
        design(designId);
        return lovesOf(user).contains(designId);
    }

    private synchronized Object love(String user, String designId, boolean love) throws HttpError {
        design(designId);
        if (love) {
            lovesOf(user).add(designId);
        } else {
            lovesOf(user).remove(designId);
        }
        return null;
    }

    private synchronized Object recordApplied(String designId) throws HttpError {
        design(designId);
        appliedCounts.merge(designId, 1L, Long::sum);
        return null;
    }

    /**
     * Stores the design as a new one of the user, with its own id and a link to it; the answer is
     * the stored design.
     */
    private synchronized Object shareDesign(String user, JsonNode body, HttpExchange ex)
            throws HttpError {
        if (!body.isObject() || !body.path("renderData").isArray()) {
            throw new HttpError(400, "a design with renderData expected");
        }
        ObjectNode design = ((ObjectNode) body).deepCopy();
        String id = "d" + (++lastDesignNo);
        design.put("designId", id);
        design.put("userId", user);
        design.put("inAppUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/designs/" + id);
        design.remove("loves");
        designs.put(id, design);
        designOrder.add(id);
        return getDesign(id);
    }

    /**
     * The loves and creations of oldUser move to user; a creation both have keeps the newer copy.
     */
    private synchronized Object convertUser(String oldUser, String user) {
        if (!oldUser.equals(user)) {
            LinkedHashSet<String> oldLoves = lovesByUser.remove(oldUser);
            if (oldLoves != null) lovesOf(user).addAll(oldLoves);
            LinkedHashMap<String, ObjectNode> oldCreations = creationsByUser.remove(oldUser);
            if (oldCreations != null) {
                for (ObjectNode creation : oldCreations.values()) putCreation(user, creation);
            }
        }
        return null;
    }

    private LinkedHashMap<String, ObjectNode> creationsOf(String user) {
        return creationsByUser.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private void putCreation(String user, ObjectNode creation) {
        String id = creation.path("creationId").asText();
        ObjectNode stored = creationsOf(user).get(id);
        if (stored == null || stored.path("updatedTime").asLong()
                <= creation.path("updatedTime").asLong()) {
            creationsOf(user).put(id, creation);
        }
    }

    private synchronized Object creations(String user) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode creation : creationsOf(user).values()) {
            if (!creation.path("deleted").asBoolean()) list.add(creation);
        }
        return list;
    }

    private synchronized Object deleteCreations(String user) {
        creationsByUser.remove(user);
        return null;
    }

    /**
     * Stores the creations the user changed (a deleted one is kept as deleted, so an older copy
     * can't bring it back) and answers all the user's creations that aren't deleted.
     */
    private synchronized Object syncCreations(String user, JsonNode body) throws HttpError {
        if (!body.isArray()) throw new HttpError(400, "a list of creations expected");
        for (JsonNode node : body) {
            ObjectNode creation = ((ObjectNode) node).deepCopy();
            creation.remove("localId");
            if (creation.path("creationId").asText().isEmpty()) {
                creation.put("creationId", UUID.randomUUID().toString());
            }
            putCreation(user, creation);
        }
        return creations(user);
    }

    /** The token belongs to the user in the header, else to the userId in the body. */
    private synchronized Object addFcm(String user, JsonNode body) throws HttpError {
        String token = body.path("token").asText();
        if (user == null || user.isEmpty()) user = body.path("userId").asText();
        if (token.isEmpty() || user.isEmpty()) throw new HttpError(400, "token and user expected");
        userByFcmToken.put(token, user);
        return null;
    }
}
