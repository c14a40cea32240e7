package net.taldelia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import b3.AppConfig;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the app's server, which is not part of this project. It answers over HTTPS on this machine every
 * endpoint that the project's own code calls (CircleApi, RegionApi, ArticleApi, FollowApi, WebApi and the
 * login stand-in's user/login), keeps what it is sent in memory and computes each answer from it. Every answer is
 * {code, msg, data}: 200 is success, 400 bad input, 401 not logged in, 403 not allowed, 404 an unknown id; an
 * unknown path gets HTTP 404. The caller is the user whose login token comes in the "token" header.
 * <p>
 * start() serves it with a certificate of its own, makes this JVM trust that certificate (javax.net.ssl.trustStore)
 * and points AppConfig's host at it; add(table, field, value, ...) puts a record into its store.
 */
public class StandInServer extends Dispatcher {
    private static final String PREFIX = "/culturaltourism/api/";
    /** Kept so that its level (no line per request) stays set. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    /** Records by table: user, region, circle, theme, comment (of posts), article, articleComment. */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** like/themeId/userId, follow/userId/followerId, approve/articleId/userId. */
    private final Set<String> marks = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private int nextId = 1;
    private final FileStore files = new FileStore(this);

    /** A server answer other than success. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static StandInServer start() throws IOException, GeneralSecurityException {
        String hostName = InetAddress.getLoopbackAddress().getHostName();
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(hostName).signedBy(root).build();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", root.certificate());
        File file = File.createTempFile("stand-in-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "stand-in".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");

        LOG.setLevel(Level.WARNING);
        StandInServer standIn = new StandInServer();
        standIn.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        standIn.server.setDispatcher(standIn);
        standIn.server.start(InetAddress.getLoopbackAddress(), 0);
        AppConfig.getInstance().setHost(hostName + ":" + standIn.server.getPort());
        return standIn;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Stores a record (fields as name, value pairs; a List becomes a JSON array) and returns its id.
     */
    public synchronized String add(String table, Object... fields) {
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(nextId++));
        record.addProperty("divcol", table);
        record.addProperty("createTime", System.currentTimeMillis());
        for (int i = 0; i < fields.length; i += 2) {
            record.add((String) fields[i], json(fields[i + 1]));
        }
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(record);
        return record.get("id").getAsString();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (FileStore.handles(request)) {
            return files.dispatch(request, sessions.get(request.getHeader("token")));
        }
        HttpUrl url = request.getRequestUrl();
        if (url.encodedPath().equals(SOCKET)) {
            return socket(url.queryParameter("token"));
        }
        String body = request.getBody().readUtf8();
        JsonObject params = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        for (String name : url.queryParameterNames()) {
            params.addProperty(name, url.queryParameter(name));
        }
        JsonObject result = new JsonObject();
        try {
            result.add("data", answer(url.encodedPath().replace(PREFIX, ""), params, sessions.get(request.getHeader("token"))));
            result.addProperty("code", 200);
            result.addProperty("msg", "成功");
        } catch (Fail fail) {
            if (fail.code == 0) {
                return new MockResponse().setResponseCode(404);
            }
            result.addProperty("code", fail.code);
            result.addProperty("msg", fail.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(result.toString());
    }

    private JsonElement answer(String path, JsonObject p, String me) {
        switch (path) {
            // The circle page (tabs, pages, shop, live preview) and its page modules (articles with elements,
            // article search, live messages).
            case "circle/tabs":
                return array(rows("tab"));
            case "page/list":
                return array(rows("page").filter(page -> text(page, "style").equals(text(p, "style"))));
            case "shop/configure":
                return shop(login(me), p);
            case "article/search":
                return page(p, newest("article").filter(a -> text(a, "title").contains(text(p, "keyword"))).map(a -> article(a, me)));
            case "page/elements":
                return elements(p, me);
            case "live/messages": {
                JsonObject out = new JsonObject();
                for (String kind : new String[]{"lt", "zb"}) {
                    out.add(kind, array(rows("liveMessage").filter(m -> text(m, "liveId").equals(text(p, "liveId")) && text(m, "kind").equals(kind))));
                }
                return out;
            }
            case "live/preview/save": {
                login(me);
                if (text(p, "title").trim().isEmpty()) {
                    throw new Fail(400, "请填写预告标题");
                }
                tables.getOrDefault("preview", new ArrayList<>()).removeIf(preview -> text(preview, "id").equals(text(p, "id")));
                add("preview", "anchorId", text(p, "anchorId"), "userId", me, "title", text(p, "title"), "startTime", text(p, "startTime"));
                return null;
            }
            case "user/login": {
                JsonObject user = rows("user").filter(u -> text(u, "name").equals(text(p, "username"))).findFirst().orElse(null);
                if (user == null || !text(user, "password").equals(text(p, "password"))) {
                    throw new Fail(401, "用户名或密码错误");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, text(user, "id"));
                JsonObject out = new JsonObject();
                out.addProperty("id", text(user, "id"));
                out.addProperty("token", token);
                out.add("photo", user.get("photo"));
                out.add("anchor", user.get("anchor"));
                return out;
            }
            case "tenant/cityRegion":
                return array(rows("region"));
            case "circle/all":
                return array(rows("circle"));
            case "theme/list": {
                String city = text(p, "cityId");
                String keyword = text(p, "keyword");
                return page(p, newest("theme")
                        .filter(t -> city.isEmpty() || city.equals(text(find("circle", text(t, "circleId"), ""), "cityId")))
                        .filter(t -> text(t, "name").contains(keyword) || text(t, "content").contains(keyword))
                        .filter(t -> !"true".equals(text(p, "follow")) || marks.contains("follow/" + text(t, "userId") + "/" + login(me)))
                        .map(t -> theme(t, me)));
            }
            case "theme/one":
                return theme(find("theme", text(p, "id"), text(p, "divcol")), me);
            case "theme/commentListApp": {
                String themeId = text(find("theme", text(p, "id"), text(p, "divcol")), "id");
                return page(p, rows("comment").filter(c -> text(c, "themeId").equals(themeId) && text(c, "parentId").isEmpty())
                        .map(this::commentItem));
            }
            case "theme/getCommentChild": {
                String parentId = text(find("comment", text(p, "id"), text(p, "divcol")), "id");
                return page(p, rows("comment").filter(c -> text(c, "parentId").equals(parentId)).map(this::commentItem));
            }
            case "theme/save": {
                login(me);
                find("circle", text(p, "circleId"), "");
                if (text(p, "title").isEmpty() && text(p, "content").isEmpty()) {
                    throw new Fail(400, "标题和内容不能都为空");
                }
                List<String> images = text(p, "images").isEmpty() ? new ArrayList<>() : List.of(text(p, "images").split(","));
                add("theme", "circleId", text(p, "circleId"), "userId", me, "name", text(p, "title"), "content", text(p, "content"),
                        "type", text(p, "videoUrl").isEmpty() ? 1 : 2, "textType", p.get("textType"), "imgBean", images,
                        "imgMsg", text(p, "imageSizes"), "video", text(p, "videoUrl"), "videoCover", text(p, "videoCover"),
                        "videoMsg", text(p, "videoInfo"));
                return null;
            }
            case "theme/comment": {
                login(me);
                JsonObject theme = find("theme", text(p, "themeId"), text(p, "divcol"));
                if (text(p, "content").trim().isEmpty()) {
                    throw new Fail(400, "评论内容不能为空");
                }
                if (!text(p, "parentId").isEmpty()) {
                    JsonObject parent = find("comment", text(p, "parentId"), text(p, "parentDivcol"));
                    if (!text(parent, "themeId").equals(text(theme, "id")) || !text(parent, "parentId").isEmpty()) {
                        throw new Fail(400, "所回复的评论不属于该帖子");
                    }
                }
                if (!text(p, "replyId").isEmpty()) {
                    find("comment", text(p, "replyId"), text(p, "replyDivcol"));
                }
                add("comment", "themeId", text(theme, "id"), "userId", me, "content", text(p, "content"),
                        "parentId", p.get("parentId"), "parentDivcol", p.get("parentDivcol"), "replyId", text(p, "replyId"));
                return null;
            }
            case "theme/like":
                toggle("like/" + text(find("theme", text(p, "id"), text(p, "divcol")), "id") + "/" + login(me));
                return null;
            case "theme/delete": {
                JsonObject theme = find("theme", text(p, "themeId"), text(p, "divcol"));
                if (!text(theme, "userId").equals(login(me))) {
                    throw new Fail(403, "只能删除自己的帖子");
                }
                tables.get("theme").remove(theme);
                tables.getOrDefault("comment", new ArrayList<>()).removeIf(c -> text(c, "themeId").equals(text(theme, "id")));
                return null;
            }
            case "user/follow":
                toggle("follow/" + text(find("user", text(p, "userId"), ""), "id") + "/" + login(me));
                return null;
            case "report/save": {
                // The reported content must exist: type 1 an article, 2 an article's comment, 5 a post, 6 a post's comment.
                String table = Map.of(1, "article", 2, "articleComment", 5, "theme", 6, "comment").get(number(p, "type"));
                if (table == null || text(p, "reason").isEmpty()) {
                    throw new Fail(400, "举报参数错误");
                }
                find(table, text(p, "contentId"), text(p, "divcol"));
                add("report", "sysId", text(p, "sysId"), "type", number(p, "type"), "contentId", text(p, "contentId"),
                        "reason", text(p, "reason"), "userId", me);
                return null;
            }
            case "article/one":
                return article(find("article", text(p, "id"), ""), me);
            case "article/commentList": {
                String articleId = text(find("article", text(p, "id"), ""), "id");
                return page(p, newest("articleComment").filter(c -> text(c, "articleId").equals(articleId)).map(c -> {
                    JsonObject user = find("user", text(c, "userId"), "");
                    JsonObject out = c.deepCopy();
                    out.add("uname", user.get("name"));
                    out.add("headpic", user.get("photo"));
                    return out;
                }));
            }
            case "article/list": {
                String city = text(p, "cityId");
                return page(p, newest("article")
                        .filter(a -> text(a, "channelId").equals(text(p, "channelId")))
                        .filter(a -> city.isEmpty() || city.equals(text(a, "cityId")))
                        .filter(a -> text(a, "title").contains(text(p, "title")))
                        .map(a -> article(a, me)));
            }
            case "article/comment": {
                login(me);
                String articleId = text(find("article", text(p, "articleId"), ""), "id");
                if (text(p, "content").trim().isEmpty()) {
                    throw new Fail(400, "评论内容不能为空");
                }
                add("articleComment", "articleId", articleId, "userId", me, "content", text(p, "content"),
                        "createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return null;
            }
            case "article/toggleApprove": {
                String mark = "approve/" + text(find("article", text(p, "id"), ""), "id") + "/" + login(me);
                if ("1".equals(text(p, "currentVote"))) {
                    marks.remove(mark);
                } else {
                    marks.add(mark);
                }
                return null;
            }
            case "article/approve": {
                JsonObject article = find("article", text(p, "id"), "");
                if (me == null) {
                    count(article, "anonymousApprovals");
                } else {
                    marks.add("approve/" + text(article, "id") + "/" + me);
                }
                return null;
            }
            case "article/read":
            case "article/play":
                count(find("article", text(p, "id"), ""), "readedNum");
                return null;
            case "web/whitelist": {
                // site records: host, bridge (its pages get the app's commands), users (who may open it; absent: all)
                JsonObject out = new JsonObject();
                out.add("list", hosts(rows("site").filter(site -> site.has("bridge") && site.get("bridge").getAsBoolean())));
                out.addProperty("hasApplist", rows("site").anyMatch(site -> site.has("users")));
                return out;
            }
            case "web/applist": {
                String user = login(me);
                return hosts(rows("site").filter(site -> !site.has("users") || site.getAsJsonArray("users").contains(new JsonPrimitive(user))));
            }
            case "file/get": {
                // Files are served as uploaded: the original address is the file's own.
                JsonObject file = find("file", text(p, "id"), text(p, "divcol")).deepCopy();
                if (!file.has("oldUrl")) {
                    file.add("oldUrl", file.get("url"));
                }
                return file;
            }
            case "app/version":
                return newest("release").findFirst().orElseThrow(() -> new Fail(404, "没有发布的版本"));
            default:
                return recruitAndCert(path, p, me);
        }
    }

    // Recruit messages (recruit/api) and their socket (SOCKET?token=USER_ID: every message sent is pushed to the
    // recipient's open sockets as a text frame), and identity certification (xsd/api).

    private static final String SOCKET = "/cloud/apis/nettywebsocket/rms";
    private static final Pattern RECIPIENT = Pattern.compile("data-to=\"([^\"]*)\"");
    /** The open message sockets by user id (the socket's token). */
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();

    private JsonElement recruitAndCert(String path, JsonObject p, String me) {
        switch (path) {
            case "/recruit/api/message/rooms": {
                // One room per other party, with the latest message between the two; unread are the other
                // party's messages since the user last wrote to them.
                String uid = text(p, "uid");
                Map<String, JsonObject> rooms = new LinkedHashMap<>();
                newest("message").filter(m -> text(m, "senderUid").equals(uid) || text(m, "recipientUid").equals(uid))
                        .forEach(m -> rooms.putIfAbsent(text(m, text(m, "senderUid").equals(uid) ? "recipientUid" : "senderUid"), m));
                return array(rooms.entrySet().stream().map(room -> {
                    String other = room.getKey();
                    JsonObject user = find("user", other, "");
                    JsonObject out = room.getValue().deepCopy();
                    out.addProperty("id", other);
                    out.add("name", user.get("name"));
                    out.add("companyName", user.get("companyName"));
                    out.addProperty("count", newest("message")
                            .filter(m -> text(m, "senderUid").equals(other) && text(m, "recipientUid").equals(uid)
                                    || text(m, "senderUid").equals(uid) && text(m, "recipientUid").equals(other))
                            .takeWhile(m -> text(m, "senderUid").equals(other)).count());
                    return out;
                }));
            }
            case "/recruit/api/message/send":
                if (!text(p, "uid").equals(login(me))) {
                    throw new Fail(403, "只能以自己的身份发送");
                }
                return new JsonPrimitive(send(me, text(p, "html")));
            case "/recruit/api/user/photo":
                return find("user", text(p, "uid"), "").get("photo");
            case "/xsd/api/ocr/secret": {
                JsonObject secret = newest("ocrSecret").findFirst().orElseThrow(() -> new Fail(403, "未开通文字识别"));
                JsonObject out = new JsonObject();
                out.add("decodeId", secret.get("decodeId"));
                out.add("decodeKey", secret.get("decodeKey"));
                return out;
            }
            case "/xsd/api/cert/submit":
                if (!text(p, "uid").equals(login(me))) {
                    throw new Fail(403, "只能认证自己的身份");
                }
                if (Stream.of("name", "cardNum", "front", "back").anyMatch(f -> text(p, f).isEmpty())) {
                    throw new Fail(400, "身份信息不完整");
                }
                add("cert", "userId", me, "name", text(p, "name"), "cardNum", text(p, "cardNum"), "sex", p.get("sex"),
                        "front", text(p, "front"), "back", text(p, "back"));
                return null;
            default:
                // Code 0: no such path, answered with HTTP 404.
                throw new Fail(0, "");
        }
    }

    /**
     * Stores a message from the sender to the user that its data-to attribute names, pushes it to that user's
     * open sockets and returns it.
     */
    public synchronized String send(String senderUid, String html) {
        Matcher to = RECIPIENT.matcher(html);
        if (!to.find() || html.replaceAll("<[^>]*>", "").trim().isEmpty()) {
            throw new Fail(400, "消息没有收信人或内容");
        }
        String recipientUid = text(find("user", to.group(1), ""), "id");
        add("message", "senderUid", senderUid, "recipientUid", recipientUid, "message", html,
                "sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        sockets.getOrDefault(recipientUid, Collections.emptyList()).forEach(socket -> socket.send(html));
        return html;
    }

    /** Whether the user has a message socket open. */
    public synchronized boolean connected(String userId) {
        return !sockets.getOrDefault(userId, Collections.emptyList()).isEmpty();
    }

    /** Closes the user's message sockets from the server's side. */
    public synchronized void closeSockets(String userId) {
        List<WebSocket> open = sockets.remove(userId);
        if (open != null) {
            open.forEach(socket -> socket.close(1001, "closed by the server"));
        }
    }

    private MockResponse socket(String userId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (StandInServer.this) {
                    sockets.computeIfAbsent(userId, u -> new ArrayList<>()).add(socket);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                forget(userId, socket);
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                forget(userId, socket);
            }
        });
    }

    private synchronized void forget(String userId, WebSocket socket) {
        sockets.getOrDefault(userId, new ArrayList<>()).remove(socket);
    }

    /** A post as the app shows it: with its circle, its author, its counts and the caller's like and follow. */
    private JsonObject theme(JsonObject theme, String me) {
        JsonObject out = theme.deepCopy();
        JsonObject user = find("user", text(theme, "userId"), "");
        out.add("circleName", find("circle", text(theme, "circleId"), "").get("name"));
        out.add("userName", user.get("name"));
        out.add("userPhoto", user.get("photo"));
        out.addProperty("likes", marks("like/" + text(theme, "id") + "/"));
        out.addProperty("comment", rows("comment").filter(c -> text(c, "themeId").equals(text(theme, "id"))).count());
        out.addProperty("myLike", marks.contains("like/" + text(theme, "id") + "/" + me) ? 1 : 0);
        out.addProperty("follow", marks.contains("follow/" + text(theme, "userId") + "/" + me) ? 1 : 0);
        return out;
    }

    private JsonObject commentItem(JsonObject comment) {
        JsonObject out = comment.deepCopy();
        JsonObject user = find("user", text(comment, "userId"), "");
        out.add("userName", user.get("name"));
        out.add("userPhoto", user.get("photo"));
        out.addProperty("childNum", rows("comment").filter(c -> text(c, "parentId").equals(text(comment, "id"))).count());
        if (text(comment, "parentId").isEmpty()) {
            // A top-level comment carries the first page of its replies (5, the page the comment sheet pages by).
            out.add("children", array(rows("comment").filter(c -> text(c, "parentId").equals(text(comment, "id"))).limit(5).map(this::commentItem)));
        }
        return out;
    }

    /** An article with its counts and whether the caller approved it. */
    private JsonObject article(JsonObject article, String me) {
        JsonObject out = article.deepCopy();
        String id = text(article, "id");
        out.addProperty("approveNum", marks("approve/" + id + "/") + (article.has("anonymousApprovals") ? article.get("anonymousApprovals").getAsLong() : 0));
        out.addProperty("approved", marks.contains("approve/" + id + "/" + me));
        out.addProperty("readedNum", article.has("readedNum") ? article.get("readedNum").getAsLong() : 0);
        out.addProperty("commentNum", rows("articleComment").filter(c -> text(c, "articleId").equals(id)).count());
        return out;
    }

    private static JsonArray hosts(Stream<JsonObject> sites) {
        JsonArray hosts = new JsonArray();
        sites.forEach(site -> hosts.add(site.get("host")));
        return hosts;
    }

    private JsonObject page(JsonObject p, Stream<JsonObject> rows) {
        int pageNum = number(p, "pageNum");
        int pageSize = number(p, "pageSize");
        if (pageNum < 1 || pageSize < 1) {
            throw new Fail(400, "分页参数错误");
        }
        List<JsonObject> all = rows.collect(Collectors.toList());
        JsonObject page = new JsonObject();
        page.add("records", array(all.stream().skip((long) (pageNum - 1) * pageSize).limit(pageSize)));
        page.addProperty("total", all.size());
        return page;
    }

    /** The record of that id (and divcol, unless "" or not given), or a 404 answer. */
    private JsonObject find(String table, String id, String divcol) {
        Predicate<JsonObject> match = r -> text(r, "id").equals(id) && (divcol.isEmpty() || text(r, "divcol").equals(divcol));
        return rows(table).filter(match).findFirst().orElseThrow(() -> new Fail(404, "数据不存在：" + table + " " + id));
    }

    private String login(String me) {
        if (me == null) {
            throw new Fail(401, "请先登录");
        }
        return me;
    }

    private void toggle(String mark) {
        if (!marks.remove(mark)) {
            marks.add(mark);
        }
    }

    private long marks(String prefix) {
        return marks.stream().filter(m -> m.startsWith(prefix)).count();
    }

    private void count(JsonObject record, String field) {
        record.addProperty(field, (record.has(field) ? record.get(field).getAsLong() : 0) + 1);
    }

    private Stream<JsonObject> rows(String table) {
        return tables.getOrDefault(table, Collections.emptyList()).stream();
    }

    private Stream<JsonObject> newest(String table) {
        List<JsonObject> rows = new ArrayList<>(tables.getOrDefault(table, Collections.emptyList()));
        Collections.reverse(rows);
        return rows.stream();
    }

    private static JsonArray array(Stream<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** A field as text, "" when absent or null. */
    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(JsonObject record, String field) {
        try {
            return Integer.parseInt(text(record, field));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误：" + field);
        }
    }

    /** The caller's shop, opened now if the caller has none (named as asked, else after the user). */
    private JsonObject shop(String me, JsonObject p) {
        JsonObject shop = rows("shop").filter(s -> text(s, "userId").equals(me)).findFirst().orElse(null);
        if (shop == null) {
            String name = text(p, "name").isEmpty() ? text(find("user", me, ""), "name") : text(p, "name");
            shop = find("shop", add("shop", "userId", me, "name", name, "logo", text(p, "logo")), "");
        }
        JsonObject out = shop.deepCopy();
        out.addProperty("shop_front", "https://" + AppConfig.getInstance().getHost() + "/shop/" + text(shop, "id"));
        return out;
    }

    /**
     * A batch of a page's list: on the first load the page's elements, then the channel's articles (channel "id")
     * ordered before lastOrderTime (-1: the newest), latest first, 10 at a time; next tells whether more follow.
     */
    private JsonObject elements(JsonObject p, String me) {
        long before = Long.parseLong(text(p, "lastOrderTime"));
        List<JsonObject> records = new ArrayList<>();
        if ("true".equals(text(p, "first"))) {
            rows("element").filter(e -> text(e, "pageId").equals(text(p, "pageId"))).forEach(records::add);
        }
        List<JsonObject> articles = rows("article").filter(a -> text(a, "channelId").equals(text(p, "id")))
                .filter(a -> before < 0 || orderTime(a) < before)
                .sorted((a, b) -> Long.compare(orderTime(b), orderTime(a)))
                .collect(Collectors.toList());
        articles.stream().limit(10).map(a -> article(a, me)).forEach(records::add);
        JsonObject out = new JsonObject();
        out.add("records", array(records.stream()));
        out.addProperty("next", articles.size() > 10);
        return out;
    }

    /** An article stored without an order time is ordered as the oldest. */
    private static long orderTime(JsonObject article) {
        return article.has("ordertime") ? article.get("ordertime").getAsLong() : 0;
    }

    private static JsonElement json(Object value) {
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            ((List<?>) value).forEach(v -> array.add(String.valueOf(v)));
            return array;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return value == null ? null : new JsonPrimitive(value.toString());
    }
}
