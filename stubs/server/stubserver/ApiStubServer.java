/*
 * Stand-in for the app's backend API server (the host behind GlobalConstants.API), which cannot be
 * had here. A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) answering the
 * ApiService endpoints that the app's jobs call, with data held in memory and seeded from
 * stubs/server/data.json. Not part of the app: compiled for the start and the tests only.
 *
 * Placeholders in the data: "{oss}" becomes the OSS stub's base URL when the data is loaded,
 * "{api}" becomes this server's base URL when an answer is sent. A "create_at" below 0 in the
 * seed means "that many seconds before the load".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApiStubServer {
    /** Default seed file, relative to the project root. */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");

    private final JsonObject db;
    private final List<String> ossPaths = new ArrayList<>();
    /** mobile -> the last SMS code issued for it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(90000);
    private final Random random = new Random();
    private HttpServer server;
    private String apiBase = "";
    private String currentUserId;

    /** Loads the seed JSON; "{oss}" in it becomes ossBase (e.g. "http://127.0.0.1:8124"). */
    public ApiStubServer(String json, String ossBase) {
        String base = ossBase == null ? "" : (ossBase.endsWith("/") ? ossBase.substring(0, ossBase.length() - 1) : ossBase);
        JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
        collectOssPaths(seed);
        db = JsonParser.parseString(seed.toString().replace("{oss}", base)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (String list : new String[]{"topics", "comments", "supports"}) {
            for (JsonElement e : arr(circle(), list)) {
                JsonObject o = e.getAsJsonObject();
                long t = o.has("create_at") ? o.get("create_at").getAsLong() : 0;
                if (t <= 0) o.addProperty("create_at", now + t * 1000);
            }
        }
    }

    public ApiStubServer(Path data, String ossBase) throws IOException {
        this(new String(Files.readAllBytes(data), StandardCharsets.UTF_8), ossBase);
    }

    /** Reads the default data file (stubs/server/data.json under the working directory). */
    public static ApiStubServer load(String ossBase) throws IOException {
        return new ApiStubServer(DEFAULT_DATA, ossBase);
    }

    /** The in-memory data, for a test that wants to look at or change it. */
    public JsonObject data() {
        return db;
    }

    /** "/bucket/key" paths of the seeded pictures, for OssStubServer.seedPngs. */
    public List<String> ossPaths() {
        return ossPaths;
    }

    /** The last SMS code issued for a number, or null. */
    public synchronized String issuedCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The sign that sendsms expects, as the app's Api builds it: md5 hex (lower case) of mobile + type. */
    public static String sign(String mobile, String type) {
        return md5((mobile == null ? "" : mobile) + (type == null ? "" : type));
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        int bound = server.getAddress().getPort();
        apiBase = "http://127.0.0.1:" + bound;
        return bound;
    }

    /** The base URL for GlobalConstants.API, ending with "/". */
    public String baseUrl() {
        return apiBase + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
            Map<String, List<String>> form = parseForm(ex);
            JsonObject answer;
            synchronized (this) {
                answer = route(path, form, ex);
            }
            if (answer == null) {
                if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                    page(ex, path);
                } else {
                    send(ex, 404, "application/json", "{\"status\":404,\"msg\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            int code = answer.has("http") ? answer.remove("http").getAsInt() : 200;
            String text = answer.toString().replace("{api}", apiBase);
            send(ex, code, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"status\":500,\"msg\":" + new JsonPrimitive(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, Map<String, List<String>> f, HttpExchange ex) {
        if (!"POST".equals(ex.getRequestMethod())) return null;
        switch (path) {
            case "api/public/initmobile": return initMobile(ex);
            case "api/public/upgrade": return upgrade();
            case "api/public/sendsms": return sendSms(f);
            case "api/public/login": return login(f);
            case "api/public/applyac": return applyAuthCode(f);
            case "api/public/mobileauth": return mobileAuth(f);
            case "api/public/dreddot": return listAnswer(arr(db, "dreddot"));
            case "api/me/mymenu": return myMenu(ex);
            case "api/home/index": return homeIndex(f);
            case "api/im/contacts": return contacts(ex);
            case "api/friend/server": return friend(f, ex);
            case "api/ke/index": return keIndex(f);
            case "api/ke/resources_new": return keResourcesNew(f);
            case "api/ke/resources": return keResources(f);
            case "api/ke/folder": return keFolder(f);
            case "api/tu/data": return listAnswer(filter(arr(db, "gallery_sorts"), "cid", v(f, "cid"), true));
            case "api/tu/item": return tuItem(f);
            case "api/yuan/list": return listAnswer(filter(arr(db, "colleges"), "cid", v(f, "cid"), true));
            case "api/im/courseware": return groupCourseware(f, ex);
            case "api/course/courseware": return classCourseware(f);
            case "api/me/user": return meUser(f, ex);
            case "api/me/study": return study(f);
            case "api/im/group": return group(f);
            case "api/im/user": return imUser(f);
            case "api/public/collectn": return collect(f, ex);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ login

    private JsonObject initMobile(HttpExchange ex) {
        JsonObject r = ok();
        merge(r, db.getAsJsonObject("init"));
        JsonObject user = userByToken(ex.getRequestHeaders().getFirst("token"));
        if (user != null) loginFields(r, user);
        return r;
    }

    private JsonObject upgrade() {
        JsonObject r = ok();
        r.add("upgrade", db.get("upgrade").deepCopy());
        return r;
    }

    private JsonObject sendSms(Map<String, List<String>> f) {
        String mobile = v(f, "mobile");
        if (mobile.isEmpty()) return err("请输入手机号");
        if (!sign(mobile, v(f, "type")).equalsIgnoreCase(v(f, "sign"))) return err("签名错误");
        if (find(arr(db, "users"), "mobile", mobile) == null) return err("该手机号未注册");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[api stub] sms code for " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private JsonObject login(Map<String, List<String>> f) {
        String mobile = v(f, "mobile"), code = v(f, "code"), type = v(f, "type");
        JsonObject user;
        if (mobile.isEmpty() && code.isEmpty()) {
            user = find(arr(db, "users"), "type", type);
            if (user == null) return err("没有该角色的用户");
        } else {
            if (mobile.isEmpty() || code.isEmpty()) return err("请输入手机号和验证码");
            if (!code.equals(smsCodes.get(mobile))) return err("验证码错误");
            user = find(arr(db, "users"), "mobile", mobile);
            if (user == null) return err("该手机号未注册");
            if (!type.isEmpty() && !type.equals(s(user, "type"))) return err("账号与所选角色不符");
            smsCodes.remove(mobile);
        }
        return loginAnswer(user);
    }

    private JsonObject applyAuthCode(Map<String, List<String>> f) {
        String mobile = v(f, "mobile");
        if (mobile.isEmpty()) return err("请输入手机号");
        JsonObject user = find(arr(db, "users"), "mobile", mobile);
        if (user == null) return err("该手机号未注册");
        JsonObject code = find(arr(db, "authcodes"), "userid", s(user, "id"));
        if (code == null) return err("该手机号没有认证码");
        System.out.println("[api stub] auth code for " + mobile + ": " + s(code, "code"));
        return ok("认证码已发送");
    }

    private JsonObject mobileAuth(Map<String, List<String>> f) {
        String number = v(f, "number").replace("-", "").replace(" ", "");
        if (number.isEmpty()) return err("请输入认证码");
        JsonObject code = find(arr(db, "authcodes"), "code", number);
        if (code == null) return err("认证码错误");
        JsonObject user = find(arr(db, "users"), "id", s(code, "userid"));
        if (user == null) return err("认证码错误");
        String type = v(f, "type");
        if (!type.isEmpty() && !"-1".equals(type) && !type.equals(s(user, "type"))) return err("认证码与所选角色不符");
        String name = v(f, "username");
        if (!name.isEmpty() && !name.equals(s(user, "username")) && !name.equals(s(user, "realname")))
            return err("姓名与认证码不符");
        return loginAnswer(user);
    }

    private JsonObject loginAnswer(JsonObject user) {
        currentUserId = s(user, "id");
        JsonObject r = ok("登录成功");
        merge(r, db.getAsJsonObject("init"));
        loginFields(r, user);
        return r;
    }

    private void loginFields(JsonObject r, JsonObject user) {
        r.add("user", user.deepCopy());
        r.addProperty("token", "token-" + s(user, "id"));
        JsonObject im = new JsonObject();
        im.addProperty("im_user_id", s(user, "id"));
        im.addProperty("im_user_sig", "sig-" + s(user, "id"));
        r.add("im_token", im);
    }

    private JsonObject userByToken(String token) {
        if (token == null || !token.startsWith("token-")) return null;
        return find(arr(db, "users"), "id", token.substring(6));
    }

    /** The user a request acts for: its token or userid header, else the last login, else default_user. */
    private JsonObject me(HttpExchange ex) {
        JsonObject u = userByToken(ex.getRequestHeaders().getFirst("token"));
        if (u == null) u = userByToken(ex.getRequestHeaders().getFirst("auth_token"));
        if (u == null) u = find(arr(db, "users"), "id", nz(ex.getRequestHeaders().getFirst("userid")));
        if (u == null) u = find(arr(db, "users"), "id", nz(ex.getRequestHeaders().getFirst("uid")));
        if (u == null && currentUserId != null) u = find(arr(db, "users"), "id", currentUserId);
        if (u == null) u = find(arr(db, "users"), "id", s(db, "default_user"));
        if (u != null) currentUserId = s(u, "id");
        return u;
    }

    private JsonObject myMenu(HttpExchange ex) {
        JsonObject r = ok();
        JsonObject u = me(ex);
        if (u != null) r.add("info", u.deepCopy());
        r.add("list", arr(db, "mymenu").deepCopy());
        return r;
    }

    // ------------------------------------------------------------------ home, contacts, IM

    private JsonObject homeIndex(Map<String, List<String>> f) {
        List<JsonObject> items = sorted(arr(db, "home"), "create_at", true);
        return listAnswer(toArray(page(items, i(f, "page", 1), i(f, "count", 20))));
    }

    private JsonObject contacts(HttpExchange ex) {
        JsonObject r = ok();
        JsonObject u = me(ex);
        r.addProperty("valid", s(db, "contacts_valid"));
        JsonArray users = new JsonArray();
        for (JsonElement e : arr(db, "users")) {
            if (u == null || !s(e.getAsJsonObject(), "id").equals(s(u, "id"))) users.add(userEntity(e.getAsJsonObject()));
        }
        JsonArray groups = new JsonArray();
        for (JsonElement e : arr(db, "groups")) {
            JsonObject g = e.getAsJsonObject();
            if (u == null || contains(g.getAsJsonArray("members"), s(u, "id"))) groups.add(groupEntity(g));
        }
        r.add("users", users);
        r.add("groups", groups);
        return r;
    }

    private JsonObject imUser(Map<String, List<String>> f) {
        JsonArray list = new JsonArray();
        for (String id : v(f, "users").split(",")) {
            JsonObject u = find(arr(db, "users"), "id", id.trim());
            if (u != null) list.add(userEntity(u));
        }
        JsonObject r = listAnswer(list);
        r.add("users", list.deepCopy());
        return r;
    }

    private JsonObject group(Map<String, List<String>> f) {
        String act = v(f, "act");
        JsonObject g = find(arr(db, "groups"), "id", v(f, "group_id"));
        if (g == null) {
            if (f.containsKey("password")) return listAnswer(filter(arr(db, "groups"), "password", v(f, "password"), false));
            return err("群组不存在");
        }
        for (String k : new String[]{"forbid_all", "forbid_stu", "name"}) {
            if (f.containsKey(k)) g.addProperty(k, v(f, k));
        }
        JsonObject r = ok();
        JsonObject entity = groupEntity(g);
        r.add("group", entity);
        r.add("list", entity.getAsJsonArray("members").deepCopy());
        r.add("users", entity.getAsJsonArray("members").deepCopy());
        if (act.contains("enter") || act.contains("join") || act.contains("exit") || act.contains("quit")) {
            JsonArray members = g.getAsJsonArray("members");
            for (String id : v(f, "users").split(",")) {
                if (id.trim().isEmpty()) continue;
                remove(members, id.trim());
                if (act.contains("enter") || act.contains("join")) members.add(id.trim());
            }
            g.addProperty("total", members.size());
        }
        return r;
    }

    private JsonObject userEntity(JsonObject u) {
        JsonObject e = new JsonObject();
        for (String k : new String[]{"id", "username", "realname", "icon", "type", "sex", "label", "active", "remark", "in_school", "mobile", "city", "school", "class_", "studio"}) {
            if (u.has(k)) e.add(k, u.get(k).deepCopy());
        }
        return e;
    }

    private JsonObject groupEntity(JsonObject g) {
        JsonObject e = g.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("members")) {
            JsonObject u = find(arr(db, "users"), "id", id.getAsString());
            if (u != null) members.add(userEntity(u));
        }
        e.add("members", members);
        e.addProperty("total", members.size());
        e.remove("password");
        return e;
    }

    private JsonObject collect(Map<String, List<String>> f, HttpExchange ex) {
        String act = v(f, "act");
        JsonArray collects = arr(db, "collects");
        if (act.contains("cancel") || act.contains("del") || act.equals("no") || (f.containsKey("id") && f.size() <= 2 && !act.contains("add"))) {
            String id = v(f, "id").isEmpty() ? v(f, "collectId") : v(f, "id");
            JsonObject c = find(collects, "id", id);
            if (c == null) return err("收藏不存在");
            collects.remove(c);
            return ok("已取消收藏");
        }
        JsonObject c = new JsonObject();
        for (Map.Entry<String, List<String>> e : f.entrySet()) c.addProperty(e.getKey(), e.getValue().get(0));
        String id = String.valueOf(ids.incrementAndGet());
        c.addProperty("id", id);
        JsonObject u = me(ex);
        c.addProperty("userid", u == null ? "" : s(u, "id"));
        collects.add(c);
        JsonObject r = ok("收藏成功");
        r.addProperty("id", id);
        r.addProperty("collectId", id);
        return r;
    }

    // ------------------------------------------------------------------ friend circle

    private JsonObject circle() {
        return db.getAsJsonObject("circle");
    }

    private JsonObject friend(Map<String, List<String>> f, HttpExchange ex) {
        String act = v(f, "act");
        JsonObject u = me(ex);
        String uid = u == null ? "" : s(u, "id");
        int right = u == null || !u.has("fri_right") ? 0 : u.get("fri_right").getAsInt();
        boolean closed = u != null && u.has("circle_closed") && u.get("circle_closed").getAsBoolean();
        JsonArray topics = arr(circle(), "topics"), comments = arr(circle(), "comments"), supports = arr(circle(), "supports");
        switch (act) {
            case "getFriend": {
                JsonObject who = find(arr(db, "users"), "id", v(f, "uid"));
                if (who == null) who = u;
                JsonObject r = ok();
                r.addProperty("fri_right", who == null || !who.has("fri_right") ? 0 : who.get("fri_right").getAsInt());
                r.addProperty("cover", who == null ? "" : s(who, "cover"));
                return r;
            }
            case "allTimeLine": {
                JsonObject r = ok();
                r.addProperty("fri_status", s(circle(), "fri_status"));
                r.addProperty("picsuffix_big", s(circle(), "picsuffix_big"));
                r.addProperty("picsuffix_thumbnail", s(circle(), "picsuffix_thumbnail"));
                r.addProperty("cover", u == null ? "" : s(u, "cover"));
                r.addProperty("fri_right", right);
                if (closed) {
                    r.addProperty("closeUrl", s(circle(), "closeUrl"));
                    r.add("list", new JsonArray());
                    r.add("users", new JsonArray());
                    return r;
                }
                long time = l(f, "time");
                List<JsonObject> all = sorted(topics, "create_at", true);
                List<JsonObject> out = new ArrayList<>();
                if ("gt".equals(v(f, "op"))) {
                    Set<String> nin = new LinkedHashSet<>();
                    for (String s : v(f, "ninUids").split(",")) nin.add(s.trim());
                    for (JsonObject t : all) {
                        if (t.get("create_at").getAsLong() > time && !nin.contains(s(t, "uid"))) out.add(t);
                    }
                } else {
                    if (time <= 0) {
                        for (JsonObject t : all) if (i(t, "is_top") == 1) out.add(t);
                    }
                    int n = 0;
                    for (JsonObject t : all) {
                        if (i(t, "is_top") == 1) continue;
                        if (time > 0 && t.get("create_at").getAsLong() >= time) continue;
                        if (n++ >= 20) break;
                        out.add(t);
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject t : out) list.add(circleData(t));
                r.add("list", list);
                r.add("users", circleUsers(list));
                return r;
            }
            case "support":
            case "pubComment": {
                JsonObject r = barred(right, closed);
                if (r != null) return r;
                JsonObject t = find(topics, "mid", v(f, "tid"));
                if (t == null) return err("该动态已删除");
                r = ok();
                if (act.equals("support")) {
                    JsonObject mine = null;
                    for (JsonElement e : supports) {
                        JsonObject c = e.getAsJsonObject();
                        if (s(c, "tid").equals(s(t, "mid")) && s(c, "uid").equals(uid)) mine = c;
                    }
                    if ("1".equals(v(f, "type"))) {
                        if (mine == null) {
                            mine = comment(s(t, "mid"), uid, "", "");
                            supports.add(mine);
                        }
                        r.addProperty("supStatus", 1);
                        r.addProperty("mid", s(mine, "mid"));
                        r.add("detail", circleData(t));
                    } else {
                        if (mine != null) supports.remove(mine);
                        r.addProperty("supStatus", 0);
                    }
                } else {
                    String text = v(f, "text");
                    if (text.trim().isEmpty()) return err("评论内容不能为空");
                    String puid = "";
                    if (!v(f, "cid").isEmpty()) {
                        JsonObject parent = find(comments, "mid", v(f, "cid"));
                        if (parent == null) return err("该评论已删除");
                        puid = s(parent, "uid");
                    }
                    JsonObject c = comment(s(t, "mid"), uid, puid, text);
                    comments.add(c);
                    r.addProperty("mid", s(c, "mid"));
                }
                r.add("users", circleUsers(jsonArray(circleData(t))));
                return r;
            }
            case "delComment": {
                JsonObject c = find(comments, "mid", v(f, "mid"));
                if (c == null) return err("该评论已删除");
                if (!s(c, "uid").equals(uid)) return err("只能删除自己的评论");
                comments.remove(c);
                return ok("删除成功");
            }
            case "delTopic": {
                JsonObject t = find(topics, "mid", v(f, "mid"));
                if (t == null) return err("该动态已删除");
                if (!s(t, "uid").equals(uid)) return err("只能删除自己的动态");
                topics.remove(t);
                removeWhere(comments, "tid", s(t, "mid"));
                removeWhere(supports, "tid", s(t, "mid"));
                return ok("删除成功");
            }
            case "setTop": {
                JsonObject t = find(topics, "mid", v(f, "tid"));
                if (t == null) return err("该动态已删除");
                JsonObject r = ok();
                r.addProperty("mid", s(t, "mid"));
                if ((right & 8) == 0) {
                    r.addProperty("top_status", 1);
                    r.addProperty("msg", "您没有置顶的权限");
                    return r;
                }
                boolean pin = "1".equals(v(f, "type"));
                t.addProperty("is_top", pin ? 1 : 0);
                t.addProperty("set_top_time", pin ? (int) (System.currentTimeMillis() / 1000) : 0);
                r.addProperty("top_status", 0);
                r.addProperty("setTopStatus", pin ? "1" : "0");
                r.addProperty("create_at", t.get("create_at").getAsLong());
                r.addProperty("msg", pin ? "置顶成功" : "已取消置顶");
                return r;
            }
            case "setUser": {
                if (u == null) return err("未登录");
                if (f.containsKey("cover")) u.addProperty("cover", v(f, "cover"));
                JsonObject r = ok("更新成功");
                r.addProperty("cover", s(u, "cover"));
                return r;
            }
            default:
                break;
        }
        String tid = v(f, "tid").isEmpty() ? v(f, "mid") : v(f, "tid");
        if (!tid.isEmpty() && !f.containsKey("text") && !f.containsKey("pic[]")) {
            // the detail of one post (getCircleDetail / getIncreaseCircleDetail)
            JsonObject t = find(topics, "mid", tid);
            if (t == null) return err("该动态已删除");
            JsonObject r = ok();
            JsonObject data = circleData(t);
            r.add("detail", data);
            r.add("info", data.deepCopy());
            r.add("users", circleUsers(jsonArray(data)));
            return r;
        }
        if (f.containsKey("text") || f.containsKey("pic[]") || f.containsKey("video") || f.containsKey("url")) {
            // a new post (postFriend)
            JsonObject r = barred(right, closed);
            if (r != null) return r;
            JsonObject t = new JsonObject();
            t.addProperty("mid", String.valueOf(ids.incrementAndGet()));
            t.addProperty("uid", uid);
            t.addProperty("text", v(f, "text"));
            t.addProperty("type", v(f, "url").isEmpty() ? "NORMAL" : "URL");
            t.addProperty("status", 1);
            t.addProperty("create_at", System.currentTimeMillis());
            t.addProperty("is_top", 0);
            t.addProperty("set_top_time", 0);
            JsonObject ext = new JsonObject();
            List<String> pics = f.get("pic[]");
            if (pics != null && !pics.isEmpty()) {
                JsonArray pa = new JsonArray();
                for (String p : pics) {
                    if (p.isEmpty()) continue;
                    JsonObject po = new JsonObject();
                    String[] parts = p.split("\\$\\$");
                    po.addProperty("url", parts[0]);
                    po.addProperty("width", parts.length > 1 ? parts[1] : "0");
                    po.addProperty("height", parts.length > 2 ? parts[2] : "0");
                    pa.add(po);
                }
                if (pa.size() > 0) ext.add("pic", pa);
            }
            if (!v(f, "video").isEmpty()) {
                JsonObject vo = new JsonObject();
                vo.addProperty("url", v(f, "video"));
                vo.addProperty("cover", v(f, "cover"));
                vo.addProperty("thumb", v(f, "cover"));
                vo.addProperty("width", i(f, "width", 0));
                vo.addProperty("height", i(f, "height", 0));
                vo.addProperty("second", i(f, "second", 0));
                ext.add("video", vo);
            }
            if (!v(f, "url").isEmpty()) {
                JsonObject uo = new JsonObject();
                uo.addProperty("url", v(f, "url"));
                uo.addProperty("title", v(f, "title"));
                uo.addProperty("pic", v(f, "pic"));
                uo.addProperty("from", v(f, "from"));
                ext.add("url", uo);
            }
            t.add("ext", ext);
            topics.add(t);
            r = ok("发布成功");
            JsonObject data = circleData(t);
            r.addProperty("mid", s(t, "mid"));
            r.add("topic", t.deepCopy());
            r.add("detail", data);
            r.add("info", data.deepCopy());
            r.add("users", circleUsers(jsonArray(data)));
            return r;
        }
        return err("未知操作: " + act);
    }

    private JsonObject barred(int right, boolean closed) {
        if (right != 4 && !closed) return null;
        JsonObject r = ok(""); // no msg: the app shows its own notice
        r.addProperty("fri_right", right);
        if (closed) r.addProperty("closeUrl", s(circle(), "closeUrl"));
        return r;
    }

    private JsonObject comment(String tid, String uid, String puid, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("mid", String.valueOf(ids.incrementAndGet()));
        c.addProperty("tid", tid);
        c.addProperty("uid", uid);
        if (!puid.isEmpty()) c.addProperty("puid", puid);
        c.addProperty("text", text);
        c.addProperty("create_at", System.currentTimeMillis());
        return c;
    }

    private JsonObject circleData(JsonObject topic) {
        JsonObject d = new JsonObject();
        d.addProperty("mid", s(topic, "mid"));
        d.add("topic", topic.deepCopy());
        d.add("comment", toArray(sorted(filter(arr(circle(), "comments"), "tid", s(topic, "mid"), false), "create_at", false)));
        d.add("support", toArray(sorted(filter(arr(circle(), "supports"), "tid", s(topic, "mid"), false), "create_at", false)));
        return d;
    }

    private JsonArray circleUsers(JsonArray datas) {
        Set<String> uids = new LinkedHashSet<>();
        for (JsonElement e : datas) {
            JsonObject d = e.getAsJsonObject();
            uids.add(s(d.getAsJsonObject("topic"), "uid"));
            for (String k : new String[]{"comment", "support"}) {
                for (JsonElement c : d.getAsJsonArray(k)) {
                    uids.add(s(c.getAsJsonObject(), "uid"));
                    if (c.getAsJsonObject().has("puid")) uids.add(s(c.getAsJsonObject(), "puid"));
                }
            }
        }
        JsonArray users = new JsonArray();
        for (String id : uids) {
            JsonObject u = find(arr(db, "users"), "id", id);
            if (u != null) users.add(userEntity(u));
        }
        return users;
    }

    // ------------------------------------------------------------------ found: courseware, gallery, colleges

    private JsonObject keIndex(Map<String, List<String>> f) {
        String pid = v(f, "pid").isEmpty() ? "0" : v(f, "pid");
        return listAnswer(sortTree(pid));
    }

    private JsonArray sortTree(String pid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(db, "ke_sorts")) {
            JsonObject s = e.getAsJsonObject();
            if (!s(s, "pid").equals(pid)) continue;
            JsonObject c = s.deepCopy();
            c.add("child", sortTree(s(s, "id")));
            out.add(c);
        }
        return out;
    }

    private JsonObject keResourcesNew(Map<String, List<String>> f) {
        long created = l(f, "created");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : sorted(arr(db, "ke_resources"), "created", true)) {
            if (created > 0 && r.get("created").getAsLong() >= created) continue;
            out.add(r);
        }
        return pagedAnswer(out, 1, i(f, "count", 20));
    }

    private JsonObject keResources(Map<String, List<String>> f) {
        JsonArray all = arr(db, "ke_resources");
        JsonArray list = !v(f, "folderid").isEmpty() ? filter(all, "folderid", v(f, "folderid"), false)
                : filter(all, "sortid", v(f, "classid"), true);
        String resType = v(f, "res_type");
        if (!resType.isEmpty() && !"0".equals(resType)) list = filter(list, "res_type", resType, false);
        return pagedAnswer(sorted(list, "created", true), i(f, "page", 1), i(f, "count", 20));
    }

    private JsonObject keFolder(Map<String, List<String>> f) {
        String sort = v(f, "pid").isEmpty() ? v(f, "classid") : v(f, "pid");
        return pagedAnswer(sorted(filter(arr(db, "ke_folders"), "sortid", sort, true), "created", true), i(f, "page", 1), i(f, "count", 20));
    }

    private JsonObject tuItem(Map<String, List<String>> f) {
        return pagedAnswer(sorted(filter(arr(db, "gallery_items"), "sortid", v(f, "id"), false), "id", false), i(f, "page", 1), i(f, "count", 20));
    }

    // ------------------------------------------------------------------ class courseware

    private JsonObject groupCourseware(Map<String, List<String>> f, HttpExchange ex) {
        JsonArray all = arr(db, "group_courseware");
        String groupId = v(f, "group_id");
        if (f.containsKey("pic") || f.containsKey("video")) {
            JsonObject u = me(ex);
            JsonObject item = new JsonObject();
            item.addProperty("mid", String.valueOf(ids.incrementAndGet()));
            item.addProperty("group_id", groupId);
            item.addProperty("username", u == null ? "" : s(u, "username"));
            item.addProperty("realname", u == null ? "" : s(u, "realname"));
            item.addProperty("create_at", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject ext = new JsonObject(), pic = new JsonObject(), video = new JsonObject();
            String[] p = v(f, "pic").split("\\$\\$", -1);
            String[] vd = v(f, "video").split("\\$\\$", -1);
            if (!v(f, "pic").isEmpty()) {
                if (p.length < 5 || p[0].isEmpty()) return err("图片参数错误");
                pic.addProperty("url", p[0]);
                pic.addProperty("thumb", p[0]);
                pic.addProperty("width", p[1]);
                pic.addProperty("size", num(p[2]));
                pic.addProperty("height", p[3]);
                pic.addProperty("filename", p[4]);
            } else if (!v(f, "video").isEmpty()) {
                if (vd.length < 7 || vd[0].isEmpty()) return err("视频参数错误");
                video.addProperty("url", vd[0]);
                video.addProperty("second", vd[1]);
                video.addProperty("size", num(vd[2]));
                video.addProperty("thumb", vd[3]);
                video.addProperty("tbWidth", vd[4]);
                video.addProperty("tbHeight", vd[5]);
                video.addProperty("filename", vd[6]);
                pic.addProperty("url", vd[3]);
                pic.addProperty("thumb", vd[3]);
                pic.addProperty("width", vd[4]);
                pic.addProperty("height", vd[5]);
            } else {
                return err("没有上传的文件");
            }
            ext.add("pic", pic);
            ext.add("video", video);
            item.add("ext", ext);
            all.add(item);
            JsonObject r = ok("添加成功");
            r.addProperty("mid", s(item, "mid"));
            return r;
        }
        if (f.containsKey("mid")) {
            JsonObject item = find(all, "mid", v(f, "mid"));
            if (item == null || !s(item, "group_id").equals(groupId)) {
                // The app takes any answer to this delete as done, so a refusal is an HTTP error.
                JsonObject r = err("课件不存在");
                r.addProperty("http", 404);
                return r;
            }
            all.remove(item);
            return ok("删除成功");
        }
        List<JsonObject> list = sorted(filter(all, "group_id", groupId, false), "create_at", true);
        int size = i(f, "size", 20);
        JsonObject r = pagedAnswer(list, i(f, "page", 1), size);
        int pos = (Math.max(1, i(f, "page", 1)) - 1) * size;
        for (JsonElement e : r.getAsJsonArray("list")) e.getAsJsonObject().addProperty("position", pos++);
        return r;
    }

    private JsonObject classCourseware(Map<String, List<String>> f) {
        List<JsonObject> entries = sorted(filter(arr(db, "class_courseware"), "classid", v(f, "classid"), false), "date", true);
        int size = 10, page = Math.max(1, i(f, "page", 1));
        List<JsonObject> part = page(entries, page, size);
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonObject e : part) {
            JsonObject info = new JsonObject();
            info.add("id_info", e.get("id_info").deepCopy());
            info.add("images", e.get("images").deepCopy());
            byDate.computeIfAbsent(s(e, "date"), k -> new JsonArray()).add(info);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDate.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("date", e.getKey());
            d.add("info", e.getValue());
            list.add(d);
        }
        JsonObject r = ok();
        r.add("list", list);
        r.addProperty("is_more", page * size < entries.size() ? "1" : "0");
        r.addProperty("total_info", String.valueOf(entries.size()));
        return r;
    }

    // ------------------------------------------------------------------ me

    private JsonObject meUser(Map<String, List<String>> f, HttpExchange ex) {
        String act = v(f, "act");
        if (act.toLowerCase().contains("province") || (act.toLowerCase().contains("city") && !f.containsKey("city"))) {
            if (f.containsKey("pid")) return listAnswer(filter(arr(db, "cities"), "pid", v(f, "pid"), false));
            if (act.toLowerCase().contains("province"))
                return arr(db, "provinces").size() == 0 ? err("暂无省份") : listAnswer(arr(db, "provinces"));
        }
        JsonObject u = me(ex);
        if (u == null) return err("未登录");
        for (String k : new String[]{"icon", "username", "sex", "sign", "province", "city", "school", "examyear", "mobile"}) {
            if (!f.containsKey(k)) continue;
            String val = v(f, k);
            if ((k.equals("province") || k.equals("city")) && !val.isEmpty()) {
                JsonObject place = find(arr(db, k.equals("province") ? "provinces" : "cities"), "id", val);
                if (place != null) val = s(place, "name");
            }
            u.addProperty(k, val);
        }
        JsonObject r = ok("修改成功");
        r.add("datas", u.deepCopy());
        return r;
    }

    private JsonObject study(Map<String, List<String>> f) {
        JsonArray all = arr(db, "study");
        if ("delById".equals(v(f, "act"))) {
            JsonObject item = find(all, "id", v(f, "id"));
            if (item == null) return err("作品不存在");
            all.remove(item);
            return ok("删除成功");
        }
        return pagedAnswer(sorted(filter(all, "userid", v(f, "userid"), true), "id", true), i(f, "page", 1), i(f, "pagesize", 20));
    }

    // ------------------------------------------------------------------ H5 pages

    private void page(HttpExchange ex, String path) throws IOException {
        if (path.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", ("stub apk " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = path.isEmpty() ? "home" : path;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1><p>" + esc(ex.getRequestURI().toString()) + "</p></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject ok() {
        return ok("ok");
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject err(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject listAnswer(JsonArray list) {
        JsonObject r = ok();
        r.add("list", list.deepCopy());
        return r;
    }

    private static JsonObject pagedAnswer(List<JsonObject> all, int page, int size) {
        page = Math.max(1, page);
        JsonObject r = listAnswer(toArray(page(all, page, size)));
        r.addProperty("is_more", page * size < all.size() ? "1" : "0");
        r.addProperty("total", all.size());
        r.addProperty("total_info", String.valueOf(all.size()));
        return r;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page, int size) {
        int from = Math.max(0, (Math.max(1, page) - 1) * Math.max(1, size));
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, size))));
    }

    private static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            if (e.isJsonObject() && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Copies of the objects whose key equals value; with ifGiven, an empty value keeps them all. */
    private static JsonArray filter(JsonArray a, String key, String value, boolean ifGiven) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            if ((ifGiven && (value == null || value.isEmpty() || "0".equals(value))) || s(e.getAsJsonObject(), key).equals(value)) out.add(e.deepCopy());
        }
        return out;
    }

    private static void removeWhere(JsonArray a, String key, String value) {
        for (int k = a.size() - 1; k >= 0; k--) {
            if (s(a.get(k).getAsJsonObject(), key).equals(value)) a.remove(k);
        }
    }

    private static boolean contains(JsonArray a, String value) {
        if (a == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static void remove(JsonArray a, String value) {
        for (int k = a.size() - 1; k >= 0; k--) if (a.get(k).getAsString().equals(value)) a.remove(k);
    }

    private static List<JsonObject> sorted(JsonArray a, final String key, final boolean desc) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                String a1 = s(x, key), b1 = s(y, key);
                int c;
                try {
                    c = Double.compare(Double.parseDouble(a1), Double.parseDouble(b1));
                } catch (NumberFormatException e) {
                    c = a1.compareTo(b1);
                }
                return desc ? -c : c;
            }
        });
        return list;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o.deepCopy());
        return a;
    }

    private static JsonArray jsonArray(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static void merge(JsonObject into, JsonObject from) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue().deepCopy());
    }

    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String key) {
        try {
            return Integer.parseInt(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String v(Map<String, List<String>> f, String key) {
        List<String> l = f.get(key);
        return l == null || l.isEmpty() ? "" : l.get(0);
    }

    private static int i(Map<String, List<String>> f, String key, int dflt) {
        try {
            return Integer.parseInt(v(f, key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long l(Map<String, List<String>> f, String key) {
        try {
            return Long.parseLong(v(f, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void collectOssPaths(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) collectOssPaths(c.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectOssPaths(c);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("{oss}/")) {
            String p = e.getAsString().substring(5);
            int q = p.indexOf('?');
            if (q >= 0) p = p.substring(0, q);
            if (p.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)$") && !ossPaths.contains(p)) ossPaths.add(p);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, List<String>> parseForm(HttpExchange ex) throws IOException {
        Map<String, List<String>> f = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parsePairs(query, f);
        byte[] body = readAll(ex.getRequestBody());
        String ct = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length > 0 && (ct.isEmpty() || ct.contains("x-www-form-urlencoded"))) {
            parsePairs(new String(body, StandardCharsets.UTF_8), f);
        }
        return f;
    }

    private static void parsePairs(String s, Map<String, List<String>> f) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            f.computeIfAbsent(k, x -> new ArrayList<>()).add(val);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
    }

    /** Runs the server alone: java stubserver.ApiStubServer [port] [ossBase]. */
    public static void main(String[] args) throws Exception {
        ApiStubServer s = load(args.length > 1 ? args[1] : "http://127.0.0.1:0");
        System.out.println("api stub on " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }
}
