// Stand-in for the app's backend server (not available here): in-memory, on the JDK HTTP server,
// answering the paths that zzw.library.http.BpService calls. Reports, music and seed accounts come
// from a JSON data file (see sample-data.json: reports per bed MAC for a "date" or "daysAgo", clock
// times "HH:mm"; music by type with a file beside the data file; seed users; "offline" MACs). Calls
// other than the account ones and the music list need the login token ("Authorization: Bearer <token>").
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    interface Handler { Object on(Req r) throws Exception; }

    static class Part { String fileName; byte[] data; }

    static class Req {
        Map<String, String> params = new HashMap<>();
        Map<String, Part> parts = new HashMap<>();
        JsonObject json = new JsonObject();
        String arg, base;
        Long me;

        String p(String k) { return params.containsKey(k) ? params.get(k) : json.has(k) && !json.get(k).isJsonNull() ? json.get(k).getAsString() : null; }

        Long l(String k) {
            try { return Long.valueOf(p(k)); } catch (Exception e) { return null; }
        }
    }

    static class User { long userId; String phone, password, nickName, avatar; }

    static class Post { long postId, userId; String postContent, postTitle, postImgs, createTime; Set<Long> praises = new LinkedHashSet<>(); }

    static class Comment { long commentId, postId, userId; String content, createTime; Set<Long> praises = new HashSet<>(); }

    static class Family { long id, userId, familyId; String status = "1"; }

    static class Device {
        long deviceId; String mac, blueName, friendlyName, deviceType, deviceVersion;
        Map<String, String> state = new LinkedHashMap<>();
    }

    private static final Gson GSON = new Gson();
    private static final List<String> PUBLIC = Arrays.asList("yzm/code/sendSms", "app/login", "app/oneKeyLogin",
            "app/user/register", "app/user/recoverPassword", "yzm/music/list");

    private final Map<String, Handler> api = new HashMap<>();
    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;
    private final Random random = new Random();
    private long seq = 100;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> follows = new HashMap<>();
    private final List<Family> families = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Set<String> bindings = new LinkedHashSet<>();
    private final Map<String, Map<String, Object>> autoAdapts = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static BackendServer start(int port, String dataFile) {
        try {
            return new BackendServer(port, dataFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The code last "sent" to phone for type ("2" register, "3" recover password, "5" SMS login), or null. */
    public synchronized String lastSmsCode(String phone, String type) { return smsCodes.get(phone + "/" + type); }

    /** Stored feedback entries: userId, content, img, type, createTime. */
    public synchronized List<Map<String, Object>> feedbacks() { return new ArrayList<>(feedbacks); }

    private BackendServer(int port, String dataFile) throws IOException {
        File f = dataFile == null ? null : new File(dataFile);
        dataDir = f == null ? new File(".") : f.getAbsoluteFile().getParentFile();
        data = f == null ? new JsonObject()
                : JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : arr("users")) {
            JsonObject o = e.getAsJsonObject();
            newUser(o.get("phone").getAsString(), o.get("password").getAsString()).nickName = o.get("nickName").getAsString();
        }
        for (JsonElement e : arr("reports")) {
            JsonObject o = e.getAsJsonObject();
            LocalDate day = o.has("date") ? date(o.get("date").getAsString()) : LocalDate.now().minusDays(o.get("daysAgo").getAsLong());
            o.addProperty("date", day.toString());
            for (String side : new String[]{"left", "right"}) {
                JsonObject s = o.getAsJsonObject(side);
                s.addProperty("sleepReportId", ++seq);
                s.addProperty("bedPosition", side.equals("left") ? 1 : 2);
                fullTimes(s, day);
                for (JsonElement p : s.has("periods") ? s.getAsJsonArray("periods") : new JsonArray()) fullTimes(p.getAsJsonObject(), day);
            }
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** "HH:mm" times of a report become "yyyy-MM-dd HH:mm:ss": from noon on, the evening before the report's day. */
    private static void fullTimes(JsonObject o, LocalDate day) {
        for (Map.Entry<String, JsonElement> t : o.entrySet()) {
            String v = t.getValue().isJsonPrimitive() ? t.getValue().getAsString() : "";
            if (v.matches("\\d{1,2}:\\d{2}")) {
                LocalDate d = Integer.parseInt(v.substring(0, v.indexOf(':'))) >= 12 ? day.minusDays(1) : day;
                t.setValue(new JsonPrimitive(d + " " + (v.length() == 4 ? "0" : "") + v + ":00"));
            }
        }
    }

    private JsonArray arr(String key) { return data.has(key) ? data.getAsJsonArray(key) : new JsonArray(); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("profile/")) {
                out = files.get("/" + path);
                File music = new File(dataDir, path.substring(path.lastIndexOf('/') + 1));
                if (out == null && path.equals("profile/music/" + music.getName()) && music.isFile()) out = Files.readAllBytes(music.toPath());
                type = URLConnection.guessContentTypeFromName(path);
                if (out == null) { status = 404; out = new byte[0]; }
                if (type == null) type = "application/octet-stream";
            } else {
                Req r = read(ex);
                int slash = path.lastIndexOf('/');
                Handler h = api.get(path);
                if (h == null && slash > 0 && (h = api.get(path.substring(0, slash) + "/{}")) != null) r.arg = path.substring(slash + 1);
                Object res;
                if (h == null) { status = 404; res = fail(404, "接口不存在"); }
                else if (r.me == null && !PUBLIC.contains(path)) res = fail(401, "登录状态已过期，请重新登录");
                else res = h.on(r);
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = GSON.toJson(fail(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) r.me = tokens.get(auth.replace("Bearer ", "").trim());
        if (r.me != null && !users.containsKey(r.me)) r.me = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        }
        byte[] body = bos.toByteArray();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery(), r.params);
        if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.params);
        if (ct.startsWith("application/json") && body.length > 0) r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (ct.startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r.parts);
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, Part> into) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(body, sep, 0), next; i >= 0; i = next) {
            int start = i + sep.length + 2;
            next = indexOf(body, sep, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.fileName = attr(head, "filename");
            p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            into.put(attr(head, "name"), p);
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) { return map("code", 200, "msg", msg, "data", data); }

    static Map<String, Object> fail(int code, String msg) { return map("code", code, "msg", msg); }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User newUser(String phone, String password) {
        User u = new User();
        u.userId = ++seq;
        u.phone = phone;
        u.password = password;
        u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(u.userId, u);
        return u;
    }

    private boolean useCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        if (code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    private Object token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.userId);
        return ok("登录成功", t);
    }

    private Set<Long> follows(long userId) { return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()); }

    private Map<String, Object> userInfo(User u) { return map("userId", u.userId, "avatar", u.avatar, "phonenumber", u.phone, "nickName", u.nickName); }

    private Map<String, Object> post(Post p, long viewer) {
        User u = users.get(p.userId);
        int count = 0;
        for (Comment c : comments.values()) if (c.postId == p.postId) count++;
        return map("postId", p.postId, "userId", p.userId, "avatar", u.avatar, "nickName", u.nickName, "createTime", p.createTime,
                "postContent", p.postContent, "postTitle", p.postTitle, "postImgs", p.postImgs,
                "isPraise", p.praises.contains(viewer) ? "1" : "0", "isAlreadyAttention", follows(viewer).contains(p.userId) ? "1" : "0",
                "commentCount", count, "praiseCount", p.praises.size());
    }

    private List<Object> praisedPosts(long userId, long viewer) {
        List<Object> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.praises.contains(userId)) list.add(0, post(p, viewer));
        return list;
    }

    private Device device(String mac) {
        return devices.computeIfAbsent(mac, m -> {
            Device d = new Device();
            d.deviceId = ++seq;
            d.mac = m;
            for (String k : new String[]{"ms1", "ms2", "ms3", "ms4", "psbl", "pswl", "psbr", "pswr"}) d.state.put(k, "0");
            return d;
        });
    }

    private Device deviceById(Long id) {
        for (Device d : devices.values()) if (id != null && d.deviceId == id) return d;
        return null;
    }

    private boolean reachable(Device d) {
        for (JsonElement e : arr("offline")) if (e.getAsString().equalsIgnoreCase(d.mac)) return false;
        return true;
    }

    /** The device command rules shared by setPressure and setMotorStrength. */
    private Object command(Req r, String... keys) {
        Device d = deviceById(r.l("deviceId"));
        if (d == null) return fail(500, "设备不存在");
        if (!bindings.contains(r.me + ">" + d.deviceId)) return fail(500, "您未绑定该设备");
        if (!reachable(d)) return fail(500, "设备不在线，指令发送失败");
        for (String k : keys) if (r.p(k) != null) d.state.put(k, r.p(k));
        return ok("指令发送成功", null);
    }

    private static LocalDate date(String s) { return LocalDate.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d")); }

    private JsonObject report(String mac, LocalDate day) {
        for (JsonElement e : arr("reports")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("mac").getAsString().equalsIgnoreCase(mac) && date(o.get("date").getAsString()).equals(day)) return o;
        }
        return null;
    }

    private Object side(JsonObject rec, String side) {
        JsonObject s = rec.getAsJsonObject(side).deepCopy();
        s.remove("periods");
        s.addProperty("mac", rec.get("mac").getAsString());
        s.addProperty("deviceId", device(rec.get("mac").getAsString()).deviceId);
        return s;
    }

    private Object periods(JsonObject rec, String side) {
        JsonObject s = rec.getAsJsonObject(side);
        return s.has("periods") ? s.get("periods") : new JsonArray();
    }

    private String store(String dir, Part p) {
        String name = p.fileName == null ? "" : p.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        String path = "/profile/" + dir + "/" + (++seq) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(path, p.data);
        return path;
    }

    private Family family(Long id) {
        for (Family f : families) if (id != null && f.id == id) return f;
        return null;
    }

    private Map<String, Object> family(Family f, User shown) {
        return map("id", f.id, "userId", f.userId, "familyId", f.familyId, "avatar", shown.avatar, "nickName", shown.nickName, "status", f.status);
    }

    private void routes() {
        // accounts
        api.put("yzm/code/sendSms", r -> {
            String phone = r.p("phone"), type = r.p("type");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(500, "请输入正确的手机号");
            if (!Arrays.asList("2", "3", "5").contains(type)) return fail(500, "验证码类型错误");
            if ("2".equals(type) && byPhone(phone) != null) return fail(500, "该手机号已注册");
            if ("3".equals(type) && byPhone(phone) == null) return fail(500, "该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone + "/" + type, code);
            System.out.println("[短信] " + phone + " 类型" + type + " 验证码: " + code);
            return ok("验证码已发送", null);
        });
        api.put("app/user/register", r -> {
            String phone = r.p("phone");
            if (phone == null || byPhone(phone) != null) return fail(500, "该手机号已注册");
            if (empty(r.p("password"))) return fail(500, "密码不能为空");
            if (!useCode(phone, "2", r.p("code"))) return fail(500, "验证码错误");
            newUser(phone, r.p("password"));
            return ok("注册成功", null);
        });
        api.put("app/login", r -> {
            User u = byPhone(String.valueOf(r.p("username")));
            if (u == null) return fail(500, "用户不存在");
            if (u.password == null || !u.password.equals(r.p("password"))) return fail(500, "密码错误");
            return token(u);
        });
        api.put("app/oneKeyLogin", r -> {
            String phone = String.valueOf(r.p("phone"));
            if (!useCode(phone, "5", r.p("code"))) return fail(500, "验证码错误");
            User u = byPhone(phone);
            return token(u != null ? u : newUser(phone, null));
        });
        api.put("app/user/recoverPassword", r -> {
            User u = byPhone(String.valueOf(r.p("phone")));
            if (u == null) return fail(500, "该手机号未注册");
            if (empty(r.p("password"))) return fail(500, "密码不能为空");
            if (!useCode(u.phone, "3", r.p("code"))) return fail(500, "验证码错误");
            u.password = r.p("password");
            return ok("密码重置成功", null);
        });
        api.put("system/user/profile", r -> ok("操作成功", userInfo(users.get(r.me))));
        api.put("system/user/profile/updateUser", r -> {
            if (empty(r.p("nickName"))) return fail(500, "昵称不能为空");
            users.get(r.me).nickName = r.p("nickName");
            return ok("修改成功", null);
        });
        api.put("system/user/profile/avatar", r -> {
            Part p = r.parts.get("avatarfile");
            if (p == null || p.data.length == 0) return fail(500, "请选择头像图片");
            Map<String, Object> m = ok("头像修改成功", null);
            m.put("imgUrl", users.get(r.me).avatar = store("avatar", p));
            return m;
        });
        api.put("common/upload", r -> {
            Part p = r.parts.get("file");
            if (p == null || p.data.length == 0) return fail(500, "上传文件不能为空");
            String path = store("upload", p);
            return ok("上传成功", map("fileName", path, "url", r.base + path));
        });
        api.put("business/feedback", r -> {
            if (empty(r.p("content"))) return fail(500, "反馈内容不能为空");
            feedbacks.add(map("userId", r.me, "content", r.p("content"), "img", r.p("img"), "type", r.p("type"), "createTime", now()));
            return ok("提交成功，感谢您的反馈", null);
        });
        // devices
        api.put("business/device/getUserDevices", r -> {
            Long uid = r.l("userId") != null ? r.l("userId") : r.me;
            List<Object> list = new ArrayList<>();
            for (Device d : devices.values()) {
                if (bindings.contains(uid + ">" + d.deviceId)) {
                    list.add(map("deviceId", d.deviceId, "mac", d.mac, "blueName", d.blueName, "friendlyName", d.friendlyName,
                            "isReachable", reachable(d) ? "1" : "0", "state", d.state));
                }
            }
            return ok("查询成功", list);
        });
        api.put("business/userDevice/userBindDeviceVO", r -> {
            if (empty(r.p("mac"))) return fail(500, "设备MAC地址不能为空");
            Device d = device(r.p("mac"));
            if (!bindings.add(r.me + ">" + d.deviceId)) return fail(500, "您已绑定该设备");
            d.blueName = r.p("blueName");
            d.friendlyName = r.p("friendlyName");
            d.deviceType = r.p("deviceType");
            d.deviceVersion = r.p("deviceVersion");
            return ok("绑定成功", d.deviceId);
        });
        api.put("business/userDevice/unbind", r -> bindings.remove(r.me + ">" + r.l("deviceId"))
                ? ok("解绑成功", null) : fail(500, "您未绑定该设备"));
        api.put("hardware/device/setPressure", r -> command(r, "psbl", "psbr", "pswl", "pswr"));
        api.put("hardware/device/setMotorStrength", r -> command(r, "ms1", "ms2", "ms3", "ms4"));
        api.put("yzm/autoAdapt/m/{}", r -> ok("查询成功", new LinkedHashMap<>(autoAdapts.computeIfAbsent(r.arg.toUpperCase(),
                m -> new LinkedHashMap<>(map("autoAdaptId", String.valueOf(++seq), "open", "N", "mode", "A"))))));
        api.put("yzm/autoAdapt", r -> {
            for (Map<String, Object> a : autoAdapts.values()) {
                if (a.get("autoAdaptId").equals(r.p("autoAdaptId"))) {
                    if (r.p("open") != null) a.put("open", r.p("open"));
                    if (r.p("mode") != null) a.put("mode", r.p("mode"));
                    return ok("设置成功", null);
                }
            }
            return fail(500, "设备设置不存在");
        });
        // sleep reports and music
        api.put("business/sleepReport/getSleepReport", r -> {
            JsonObject rec = report(String.valueOf(r.p("mac")), date(r.p("date")));
            if (rec == null) return ok("暂无睡眠报告", null);
            return ok("查询成功", map("date", date(r.p("date")).toString(), "left", side(rec, "left"), "right", side(rec, "right")));
        });
        api.put("business/sleepReport/getStatisticsData", r -> {
            for (JsonElement e : arr("reports")) {
                JsonObject rec = e.getAsJsonObject();
                for (String s : new String[]{"left", "right"}) {
                    if (rec.getAsJsonObject(s).get("sleepReportId").getAsString().equals(r.p("sleepReportId"))) {
                        return ok("查询成功", map("leftTimePeriods", periods(rec, "left"), "rightTimePeriods", periods(rec, "right")));
                    }
                }
            }
            return fail(500, "睡眠报告不存在");
        });
        api.put("business/sleepReport/getAWeekReport", r -> {
            Device d = deviceById(r.l("deviceId"));
            if (d == null) return fail(500, "设备不存在");
            List<Object> week = new ArrayList<>();
            LocalDate monday = date(r.p("date")).with(DayOfWeek.MONDAY);
            for (int i = 0; i < 7; i++) {
                JsonObject rec = report(d.mac, monday.plusDays(i));
                Map<String, Object> day = new LinkedHashMap<>();
                for (String s : new String[]{"left", "right"}) {
                    JsonObject o = rec == null ? new JsonObject() : rec.getAsJsonObject(s);
                    day.put(s, map("deepSleep", o.has("deepSleep") ? o.get("deepSleep").getAsString() : "0",
                            "lightSleep", o.has("lightSleep") ? o.get("lightSleep").getAsString() : "0",
                            "toBedtime", o.has("toBedTime") ? o.get("toBedTime").getAsString() : null,
                            "fallAsleepTime", o.has("fallAsleepTime") ? o.get("fallAsleepTime").getAsString() : null));
                }
                week.add(day);
            }
            return ok("查询成功", week);
        });
        api.put("yzm/music/list", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : arr("music")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("type").getAsString().equals(r.p("type"))) {
                    list.add(map("musicName", o.get("musicName").getAsString(), "musicLength", o.get("musicLength").getAsString(),
                            "musicUrl", r.base + "/profile/music/" + o.get("file").getAsString()));
                }
            }
            return ok("查询成功", map("postBeanList", list));
        });
        // community
        api.put("yzm/post/list", r -> {
            Long a = r.l("attentionUserId");
            List<Object> list = new ArrayList<>();
            for (Post p : posts.values()) if (a == null || follows(a).contains(p.userId)) list.add(0, post(p, r.me));
            return ok("查询成功", map("postBeanList", list, "total", list.size()));
        });
        api.put("yzm/post/{}", r -> {
            Post p = posts.get(Long.valueOf(r.arg));
            return p == null ? fail(500, "帖子不存在") : ok("查询成功", post(p, r.me));
        });
        api.put("yzm/post", r -> {
            if (empty(r.p("postContent"))) return fail(500, "帖子内容不能为空");
            Post p = new Post();
            p.postId = ++seq;
            p.userId = r.me;
            p.postContent = r.p("postContent");
            p.postTitle = r.p("postTitle");
            p.postImgs = r.p("postImgs");
            p.createTime = now();
            posts.put(p.postId, p);
            return ok("发布成功", null);
        });
        api.put("yzm/postComment/list", r -> {
            if (!posts.containsKey(r.l("postId"))) return fail(500, "帖子不存在");
            List<Object> list = new ArrayList<>();
            for (Comment c : comments.values()) {
                if (c.postId != r.l("postId")) continue;
                User u = users.get(c.userId);
                list.add(0, map("commentId", c.commentId, "postId", c.postId, "userId", c.userId, "commentContent", c.content,
                        "avatar", u.avatar, "nickName", u.nickName, "createTime", c.createTime,
                        "isPraise", c.praises.contains(r.me) ? "1" : "0", "praiseCount", c.praises.size()));
            }
            return ok("查询成功", map("postBeanList", list));
        });
        api.put("yzm/postComment", r -> {
            if (!posts.containsKey(r.l("postId"))) return fail(500, "帖子不存在");
            if (empty(r.p("commentContent"))) return fail(500, "评论内容不能为空");
            Comment c = new Comment();
            c.commentId = ++seq;
            c.postId = r.l("postId");
            c.userId = r.me;
            c.content = r.p("commentContent");
            c.createTime = now();
            comments.put(c.commentId, c);
            return ok("评论成功", null);
        });
        api.put("yzm/postPraise/addOrCancelPraise", r -> {
            Post p = posts.get(r.l("postId"));
            if (p == null) return fail(500, "帖子不存在");
            if (p.praises.remove(r.me)) return ok("已取消点赞", null);
            p.praises.add(r.me);
            return ok("点赞成功", null);
        });
        api.put("yzm/postCommentPraise/addOrCancelPraise", r -> {
            Comment c = comments.get(r.l("postCommentId"));
            if (c == null) return fail(500, "评论不存在");
            if (c.praises.remove(r.me)) return ok("已取消点赞", null);
            c.praises.add(r.me);
            return ok("点赞成功", null);
        });
        api.put("yzm/postPraise/getMyCollectionPost", r -> {
            List<Object> list = praisedPosts(r.l("userId") != null ? r.l("userId") : r.me, r.me);
            return ok("查询成功", map("postBeanList", list, "total", list.size()));
        });
        api.put("yzm/postPraise/getMyPraises", r -> ok("查询成功", praisedPosts(r.l("userId") != null ? r.l("userId") : r.me, r.me)));
        api.put("yzm/postPraise/getMyPraiseCount", r -> ok("查询成功", praisedPosts(r.l("userId") != null ? r.l("userId") : r.me, r.me).size()));
        api.put("yzm/userFriend/getMyFriend", r -> {
            long uid = r.l("userId") != null ? r.l("userId") : r.me;
            List<Object> list = new ArrayList<>();
            for (long f : follows(uid)) {
                User u = users.get(f);
                list.add(map("userId", uid, "friendId", f, "avatar", u.avatar, "nickName", u.nickName, "eachAttention", follows(f).contains(uid) ? "1" : "0"));
            }
            return ok("查询成功", list);
        });
        api.put("yzm/userFriend/getMyFans", r -> {
            long uid = r.l("userId") != null ? r.l("userId") : r.me;
            List<Object> list = new ArrayList<>();
            for (User u : users.values()) {
                if (follows(u.userId).contains(uid)) {
                    list.add(map("userId", u.userId, "friendId", uid, "avatar", u.avatar, "nickName", u.nickName, "eachAttention", follows(uid).contains(u.userId) ? "1" : "0"));
                }
            }
            return ok("查询成功", list);
        });
        api.put("yzm/userFriend/addUserFriend", r -> {
            Long f = r.l("friendId");
            if (f == null || !users.containsKey(f)) return fail(500, "用户不存在");
            if (f.equals(r.me)) return fail(500, "不能关注自己");
            return follows(r.me).add(f) ? ok("关注成功", null) : fail(500, "已关注该用户");
        });
        api.put("yzm/userFriend/cancelUserFriend", r -> follows(r.me).remove(r.l("friendId")) ? ok("已取消关注", null) : fail(500, "未关注该用户"));
        // family
        api.put("yzm/userFamily/getMyFamilyList", r -> {
            long uid = r.l("userId") != null ? r.l("userId") : r.me;
            List<Object> list = new ArrayList<>();
            for (Family f : families) if (f.userId == uid) list.add(family(f, users.get(f.familyId)));
            return ok("查询成功", list);
        });
        api.put("yzm/userFamily/getApplyFamilyList", r -> {
            long uid = r.l("userId") != null ? r.l("userId") : r.me;
            List<Object> list = new ArrayList<>();
            for (Family f : families) if (f.familyId == uid && f.status.equals("1")) list.add(family(f, users.get(f.userId)));
            return ok("查询成功", list);
        });
        api.put("yzm/userFamily/searchFamilyById", r -> {
            Long id = r.l("userId");
            String q = r.p("param");
            if (id == null && empty(q)) return fail(500, "请输入搜索内容");
            List<Object> list = new ArrayList<>();
            for (User u : users.values()) {
                if (id != null ? u.userId == id : u.nickName.contains(q.trim()) || u.phone.contains(q.trim()) || String.valueOf(u.userId).equals(q.trim())) {
                    list.add(userInfo(u));
                }
            }
            return ok("查询成功", list);
        });
        api.put("yzm/userFamily/addFamily", r -> {
            Long fid = r.l("familyId");
            if (fid == null || !users.containsKey(fid)) return fail(500, "用户不存在");
            if (fid.equals(r.me)) return fail(500, "不能添加自己");
            for (Family f : families) {
                if (f.userId == r.me && f.familyId == fid) return fail(500, f.status.equals("2") ? "对方已是您的家人" : "已发送过申请，请等待对方同意");
            }
            Family f = new Family();
            f.id = ++seq;
            f.userId = r.me;
            f.familyId = fid;
            families.add(f);
            return ok("申请已发送", null);
        });
        api.put("yzm/userFamily/handleAddFamily", r -> {
            Family f = family(r.l("userFamilyId"));
            if (f == null || f.familyId != r.me) return fail(500, "申请不存在");
            if (!f.status.equals("1")) return fail(500, "该申请已处理");
            if (!"1".equals(r.p("isAgree"))) {
                families.remove(f);
                return ok("已拒绝", null);
            }
            f.status = "2";
            return ok("已同意", null);
        });
    }
}
