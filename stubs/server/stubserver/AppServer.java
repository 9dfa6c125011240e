// Stand-in for the app's server: its API host (Cfg's addresses), qiniu's upload host (Zone.zone1) and the image/media hosts
// the catalogue names. The app reaches it through the JVM's HTTP proxy setting; the store lives in memory while it runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class AppServer {
    private static final Gson G = new Gson();
    /** Answered without a session: what the app calls before anyone is logged in. */
    private static final Set<String> OPEN = Set.of("start", "login", "register", "sms", "easy_login");
    private static final Set<String> API_HOSTS = Set.of("api.app.example", "back.app.example", "192.168.10.120", "10.0.207.134", "10.0.201.145");
    private static final String FILES = "http://files.app.example/", WEB = "http://web.app.example/";
    /** Works on one page of a list; a test may make it smaller to reach the end marker. */
    public int pageSize = 20;

    interface Api { Object run(Req q) throws Exception; }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    record Session(long uid, boolean learning) {}
    record Sms(String code, long until) {}

    final class Req {
        final Map<String, String> a;
        final String token;
        JsonObject me;
        boolean learning;
        Req(Map<String, String> a, String token) { this.a = a; this.token = token; }
        String s(String k) { return a.getOrDefault(k, ""); }
        long l(String k) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { return 0; } }
        int i(String k) { return (int) l(k); }
        long uid() { return me.get("uid").getAsLong(); }
    }

    private final HttpServer http;
    private final JsonObject cat, org;
    private final Map<String, Api> api = new HashMap<>();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>(), things = new HashMap<>(), works = new LinkedHashMap<>(),
            exams = new LinkedHashMap<>(), commands = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Long> sns = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Set<Long>> likes = new HashMap<>(), online = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Integer> practice = new HashMap<>();
    private final Map<Long, Set<Long>> days = new HashMap<>();
    private final Map<String, String> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> ranges = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>(), received = new ArrayList<>();
    private final Set<Long> paid = new HashSet<>();
    private JsonObject update;
    private final Random random = new Random();
    private int seq;
    /** How long an SMS code stays good. */
    public long smsTtlMillis = 10 * 60 * 1000L;

    public AppServer() throws IOException { this(Paths.get("stubs/server/catalogue.json")); }

    public AppServer(Path catalogue) throws IOException {
        cat = JsonParser.parseString(Files.readString(catalogue)).getAsJsonObject();
        org = cat.getAsJsonObject("organization");
        for (JsonElement e : cat.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("uid").getAsLong(), defaults(u, org.get("id").getAsString()));
        }
        for (JsonElement e : cat.getAsJsonArray("classrooms")) {
            JsonObject r = e.getAsJsonObject();
            rooms.put(r.get("id").getAsString(), r);
            indexThings(r.get("data"));
        }
        long t = now() - 7200;
        for (JsonElement e : cat.getAsJsonArray("works")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            w.addProperty("id", "w" + (++seq));
            w.addProperty("type", "works");
            w.addProperty("timestamp", t += 600);
            works.put(w.get("id").getAsString(), w);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "stand-in server"); th.setDaemon(true); return th; }));
    }

    public AppServer start() { http.start(); return this; }
    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }

    /** Points the JVM's HTTP proxy (OkHttp, HttpURLConnection) at this server. */
    public AppServer proxyOn() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public static void proxyOff() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The last SMS code sent to a phone (never sent anywhere else), or null. */
    public synchronized String lastSms(String phone) { Sms s = sms.get(phone); return s == null ? null : s.code; }

    /** Only a test may mark a user's after-class service paid. */
    public synchronized void setPaid(long uid, boolean isPaid) { if (isPaid) paid.add(uid); else paid.remove(uid); }

    /** The Range header of the last request for a media path (e.g. "/video/pick.mp4"), or null. */
    public synchronized String lastRange(String path) { return ranges.get(path); }

    /** The works a user has sent on a piece, oldest first. */
    public synchronized List<JsonObject> worksOf(long uid, String thingId) {
        return filter(works.values(), w -> w.get("uid").getAsLong() == uid && thingId.equals(str(w, "thing_id")));
    }

    /** Who likes a work, as the server has it. */
    public synchronized Set<Long> likesOf(String workId) { return new HashSet<>(likes.getOrDefault(workId, Set.of())); }

    /** Seconds of practice a user has reported (hard_working) in a classroom. */
    public synchronized int practiceTime(long uid, String room) { return practice.getOrDefault(uid + "|" + room, 0); }

    /** What the app has sent of one kind (game_log, feedback, apply, easemob_log, notification), oldest first. */
    public synchronized List<JsonObject> received(String kind) { return filter(received, r -> kind.equals(str(r, "kind"))); }

    /** How many of the next POST works fail (busy), as a test sets it. */
    public volatile int worksFailures;

    /** A student's score in an open exam, as their POST examine_detail sends it. */
    public synchronized void addExamScore(String examId, long uid, int score) throws Exception {
        JsonObject e = exams.get(examId);
        Req q = new Req(new HashMap<>(Map.of("examine_id", examId, "classroom_id", str(e, "classroom_id"),
                "thing_id", str(e, "thing_id"), "score", String.valueOf(score), "grade", "A")), "");
        q.me = user(uid);
        api.get("POST examine_detail").run(q);
    }

    /** Whether an exam is open (start_examine, until its DELETE). */
    public synchronized boolean examOpen(String id) { return exams.containsKey(id) && exams.get(id).get("open").getAsBoolean(); }

    /** Whether a file was uploaded (qiniu) under this key. */
    public synchronized boolean uploaded(String key) { return files.containsKey(key); }

    /** Offers a new app version in start's answer from now on. */
    public synchronized void offerUpdate(String title, String releaseLog, String apkUrl) {
        update = o("new_version", true, "new_version_title", title, "new_version_release_log", releaseLog, "apk_url", apkUrl);
    }

    /** Marks a student online in a classroom, as its easy log-in on a class tablet does. */
    public synchronized void setOnline(String room, long uid) throws Exception {
        Req q = new Req(new HashMap<>(Map.of("id", room)), "");
        q.me = user(uid);
        api.get("PUT start_class").run(q);
    }

    /** Moves a user to another organisation ("" for none). */
    public synchronized void setOrganization(long uid, String orgId) { user(uid).addProperty("organization", orgId); }

    /** The last teacher command of a classroom for its students (what last_command answers them), or null. */
    public synchronized JsonObject lastCommand(String room) { return commands.get(room); }

    /** An exam of a piece that the classroom's teacher has started; its id. */
    public synchronized String addExam(String room, String thing) {
        JsonObject e = o("id", "e" + (++seq), "classroom_id", room, "thing_id", thing, "courseware_id", "", "material_id", "", "open", true,
                "timestamp", now());
        exams.put(str(e, "id"), e);
        return str(e, "id");
    }

    /** The same, started that many days ago; its id. */
    public synchronized String addExam(String room, String thing, int daysAgo) {
        String id = addExam(room, thing);
        exams.get(id).addProperty("timestamp", now() - daysAgo * 86400L);
        return id;
    }

    /** Stores a command of the classroom's teacher (fields over the defaults), as lock_screen, sync_screen, start_examine... do. */
    public synchronized void teacherCommand(String room, String action, Object... fields) {
        JsonObject r = rooms.get(room);
        Req q = new Req(Map.of(), "");
        q.me = teacher(r);
        command(r, action, q, o(fields));
    }

    /** Whether the classroom's class is on (start_class, finish_class). */
    public synchronized boolean inClass(String room) { return rooms.get(room).get("in_class").getAsBoolean(); }

    /** Whether a student has told the server (PUT start_class) that they are in the classroom. */
    public synchronized boolean isOnline(String roomId, long uid) { return online.getOrDefault(roomId, Set.of()).contains(uid); }

    /** What the classroom's teacher does with POST kick_out. */
    public synchronized void kickOut(String roomId, long uid) throws Exception {
        Req q = new Req(new HashMap<>(Map.of("classroom_id", roomId, "uid", String.valueOf(uid))), "");
        q.me = teacher(taught(roomId));
        api.get("POST kick_out").run(q);
    }

    /** Adds n works of a user on a piece, newest last, as a long list for paging tests. */
    public synchronized void addWorks(long uid, String thingId, int n) {
        for (int k = 0; k < n; k++) {
            String id = "w" + (++seq);
            works.put(id, o("id", id, "type", "works", "uid", uid, "thing_id", thingId, "classroom_id", "", "score", 60 + k % 40,
                    "grade", "B", "audio", "http://media.app.example/works/" + id + ".mp3", "timestamp", now()));
        }
    }

    // ---------------------------------------------------------------- API

    private void on(String key, Api a) { api.put(key, a); }

    private void routes() {
        on("GET start", q -> withUpdate(o("ad", cat.getAsJsonObject("start").get("ad"),
                "custom_backgroud", cat.getAsJsonObject("start").get("custom_backgroud"),
                "custom_class_menu", cat.getAsJsonObject("start").get("custom_class_menu"),
                "classroom_info", q.me == null ? new JsonArray() : arr(roomsOf(q.me), r -> o("classroom_id", id(r),
                        "status", r.get("in_class").getAsBoolean(), "login_token", teaches(q.me, r) ? r.get("code").getAsString() : "")),
                "new_version", false)));
        on("POST login", q -> {
            JsonObject u = byPhone(phone(q.s("openid")));
            if (u == null) throw new Fail(3, "phone not registered");
            if (!u.get("password").getAsString().equals(q.s("access_token"))) throw new Fail(4, "wrong password");
            return session(u, false);
        });
        on("POST register", this::register);
        on("POST sms", q -> {
            String phone = phone(q.s("access_token"));
            if (!phone.matches("\\d{11}")) throw new Fail(2, "bad phone");
            sms.put(phone, new Sms(String.format("%04d", random.nextInt(10000)), System.currentTimeMillis() + smsTtlMillis));
            return null;
        });
        on("GET profile", q -> userInfo(q.l("uid") == 0 ? q.me : user(q.l("uid"))));
        on("POST profile", q -> {
            for (String k : List.of("nickname", "parent", "address", "cover"))
                if (q.a.containsKey(k)) q.me.addProperty(k, q.s(k));
            for (String k : List.of("sex", "birth"))   // -1: left as it is
                if (q.a.containsKey(k) && q.l(k) != -1) q.me.addProperty(k, q.l(k));
            if (q.a.containsKey("avatar")) q.me.addProperty("avatar", url(q.s("avatar")));
            if (!q.s("orgCode").isEmpty()) joinOrg(q.me, q.s("orgCode"));
            return loginData(q.me, q.token, q.learning);
        });
        on("GET easy_login", q -> {
            JsonObject r = roomByCode(q.s("login_token"));
            return o("id", id(r), "students_info", arr(students(r), u -> o("id", u.get("uid"), "name", u.get("nickname"), "avatar", u.get("avatar"))));
        });
        on("POST easy_login", q -> {
            JsonObject r = roomByCode(q.s("login_token"));
            if (!isStudent(r, q.l("uid"))) throw new Fail(1, "not in this class");
            return session(users.get(q.l("uid")), true);
        });
        on("PUT start_class", q -> { online(mine(q, "id")).add(q.uid()); return command(mine(q, "id"), "ONLINE", q, o()); });
        on("DELETE start_class", q -> { online(mine(q, "id")).remove(q.uid()); return null; });
        on("GET start_class", q -> {
            JsonObject r = mine(q, "id");
            return o("list", arr(students(r), u -> {
                JsonObject b = baseUser(u);
                b.addProperty("online", online(r).contains(u.get("uid").getAsLong()));
                return b;
            }), "teachers_info", arr(List.of(teacher(r)), this::baseUser));
        });
        on("POST start_class", q -> {
            JsonObject r = taught(q, "id");
            r.addProperty("in_class", true);
            return o("login_token", r.get("code"));
        });
        on("POST finish_class", q -> {
            JsonObject r = taught(q, "id");
            r.addProperty("in_class", false);
            online(r).clear();
            return command(r, "FINISH", q, o());
        });
        on("POST kick_out", q -> {
            JsonObject r = taught(q, "classroom_id");
            online(r).remove(q.l("uid"));
            return command(r, "KICK", q, o("uid", q.s("uid")));
        });
        on("POST lock_screen", q -> command(taught(q, "classroom_id"), "LOCK", q, o()));
        on("DELETE lock_screen", q -> command(taught(q, "classroom_id"), "UNLOCK", q, o()));
        on("POST sync_screen", q -> command(taught(q, "classroom_id"), "SYNC", q, o("thing_id", q.s("thing_id"),
                "courseware_id", q.s("courseware_id"), "material_id", q.s("material_id"), "is_entry", "1".equals(q.s("is_entry")))));
        on("DELETE sync_screen", q -> command(taught(q, "classroom_id"), "UNSYNC", q, o()));
        on("GET sync_screen", q -> {
            JsonObject c = commands.get(id(mine(q, "classroom_id")));
            return c != null && "SYNC".equals(c.get("action").getAsString()) ? c : null;
        });
        on("GET last_command", q -> {
            JsonObject r = mine(q, "classroom_id");
            return o("last_command", commands.get(id(r) + (teaches(q.me, r) ? "@teacher" : "")));
        });
        on("GET my_teaches", q -> arr(filter(rooms.values(), r -> teaches(q.me, r)), this::roomInfo));
        on("GET my_classrooms", q -> arr(filter(rooms.values(), r -> isStudent(r, q.uid())), this::roomInfo));
        on("GET classroom", q -> {
            JsonObject r = rooms.get(q.s("id"));
            if (r == null) r = roomsOf(q.me).stream().findFirst().orElse(rooms.values().iterator().next());
            return o("background", r.get("background"), "teachers_info", arr(List.of(teacher(r)), this::baseUser), "data", r.get("data"));
        });
        on("GET after_class_info", q -> {
            JsonObject r = rooms.getOrDefault(q.s("id"), rooms.values().iterator().next());
            boolean p = paid.contains(q.uid());
            return o("has_paid", p, "after_class_charge", true, "price_0", 30, "price_1", 150, "price_2", 280,
                    "left_days", p ? 30 : 0, "expire_at", p ? now() + 30 * 86400 : 0, "left_percent", p ? 1.0 : 0.0,
                    "teachers", List.of(String.valueOf(teacher(r).get("uid"))), "teachers_info", arr(List.of(teacher(r)), this::baseUser));
        });
        on("GET current_class_score", q -> {
            String room = id(mine(q, "classroom_id"));
            List<JsonObject> list = filter(exams.values(), e -> room.equals(str(e, "classroom_id")));
            Collections.reverse(list);
            return o("list", arr(list, e -> o("examine_id", e.get("id"), "name", thing(str(e, "thing_id")).get("name"),
                    "cover", thing(str(e, "thing_id")).get("cover"))), "last_id", ":");
        });
        on("GET history_class_score", q -> {   // the classroom's exams, a group per day, newest first
            String room = id(mine(q, "classroom_id"));
            List<JsonObject> list = filter(exams.values(), e -> room.equals(str(e, "classroom_id")));
            Collections.reverse(list);
            list.sort(Comparator.comparingLong((JsonObject e) -> -e.get("timestamp").getAsLong()));
            Map<String, List<JsonObject>> byDay = new LinkedHashMap<>();
            for (JsonObject e : list) byDay.computeIfAbsent(String.format("%tF", e.get("timestamp").getAsLong() * 1000), k -> new ArrayList<>()).add(e);
            return arr(byDay.entrySet(), d -> o("title", d.getKey(), "classHistory", arr(d.getValue(), e -> o("examine_id", e.get("id"),
                    "name", thing(str(e, "thing_id")).get("name"), "cover", thing(str(e, "thing_id")).get("cover")))));
        });
        on("GET things/detail", q -> thing(q.s("id")));
        on("POST works", q -> {
            if (worksFailures > 0 && worksFailures-- > 0) throw new Fail(500, "busy, try again");
            return addWork(q, "works", "");
        });
        on("POST examine_detail", q -> {
            JsonObject e = exams.get(q.s("examine_id"));
            if (e == null || !e.get("open").getAsBoolean()) throw new Fail(2, "no such exam, or it is over");
            JsonObject added = addWork(q, "examine", q.s("examine_id"));
            command(taught(str(e, "classroom_id")), "GET_EXAM_RANK", q, o("examine_id", e.get("id")));
            return added;
        });
        on("GET works_detail", q -> feed(work(q.s("id")), q.me));
        on("POST hard_working", q -> {
            practice.merge(q.uid() + "|" + q.s("classroom_id"), Math.max(0, q.i("practice_time")), Integer::sum);
            day(q.uid());
            return null;
        });
        on("GET hard_working", q -> {
            JsonObject r = mine(q, "id");
            List<JsonObject> list = new ArrayList<>(students(r));
            list.sort(Comparator.comparingInt((JsonObject u) -> -practiced(u, id(r))));
            return o("list", arr(list, u -> o("uid", u.get("uid"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                    "practice_time", practiced(u, id(r)))), "last_id", ":", "share_url", WEB + "rank/" + id(r),
                    "share_title", r.get("name").getAsString() + ": who practised most", "share_desc", "Practice time this term");
        });
        on("POST game_log", q -> { received.add(o("kind", "game_log", "uid", q.uid(), "log", q.a)); day(q.uid()); return null; });
        on("POST start_examine", q -> {
            JsonObject old = exams.get(q.s("examine_id"));
            Function<String, String> v = k -> !q.s(k).isEmpty() || old == null ? q.s(k) : str(old, k);
            JsonObject r = taught(v.apply("classroom_id"));
            thing(v.apply("thing_id"));
            if (!teaches(q.me, r)) throw new Fail(2, "not this classroom's teacher");
            JsonObject e = o("id", "e" + (++seq), "classroom_id", id(r), "thing_id", v.apply("thing_id"),
                    "courseware_id", v.apply("courseware_id"), "material_id", v.apply("material_id"), "open", true, "timestamp", now());
            exams.put(str(e, "id"), e);
            command(r, "EXAM", q, o("examine_id", e.get("id"), "thing_id", e.get("thing_id"), "courseware_id", e.get("courseware_id"),
                    "material_id", e.get("material_id"), "start_time", System.currentTimeMillis() + 5000));
            return o("examine_id", e.get("id"));
        });
        on("DELETE start_examine", q -> {
            JsonObject e = exams.get(q.s("examine_id"));
            if (e == null) throw new Fail(2, "no such exam");
            if (!teaches(q.me, taught(str(e, "classroom_id")))) throw new Fail(2, "not this classroom's teacher");
            e.addProperty("open", false);
            return null;
        });
        on("GET examine_rank", q -> {
            if (!q.a.containsKey("examine_id"))   // the score tab of a piece: its works by score
                return page(sorted(filter(works.values(), w -> q.s("thing_id").equals(str(w, "thing_id"))), "score"), q, q.me);
            Map<Long, JsonObject> best = new LinkedHashMap<>();
            for (JsonObject w : sorted(filter(works.values(), w -> q.s("examine_id").equals(str(w, "examine_id"))), "score"))
                best.putIfAbsent(w.get("uid").getAsLong(), w);
            return arr(best.values(), w -> o("score", w.get("score"), "pass", w.get("score").getAsInt() >= 60, "user_info", userInfo(user(w.get("uid").getAsLong()))));
        });
        on("GET rank_list/examine", q -> page(sorted(filter(works.values(), w -> q.s("thing_id").equals(str(w, "thing_id"))
                && w.get("score").getAsInt() >= 60), "score"), q, q.me));
        on("GET rank_list/my_works", q -> page(newest(w -> q.s("uid").equals(str(w, "uid")) && q.s("thing_id").equals(str(w, "thing_id"))), q, q.me));
        on("GET rank_list/my_hard_working", q -> {
            Map<Long, Integer> count = new HashMap<>();
            for (JsonObject w : filter(works.values(), w -> q.s("thing_id").equals(str(w, "thing_id")))) count.merge(w.get("uid").getAsLong(), 1, Integer::sum);
            List<Long> uids = new ArrayList<>(count.keySet());
            uids.sort(Comparator.comparingInt(u -> -count.get(u)));
            return o("list", arr(uids, u -> { JsonObject x = userInfo(user(u)); return o("uid", x.get("uid"), "avatar", x.get("avatar"),
                    "nickname", x.get("nickname"), "exp_level", x.get("exp_level"), "count", count.get(u)); }), "last_id", ":");
        });
        on("GET likes_rank/classroom", q -> page(sorted(filter(works.values(), w -> q.s("classroom_id").equals(str(w, "classroom_id"))), "likes"), q, q.me));
        on("GET likes_rank/thing", q -> page(sorted(filter(works.values(), w -> q.s("thing_id").equals(str(w, "thing_id"))), "likes"), q, q.me));
        on("GET likes_rank/examine", q -> page(sorted(filter(works.values(), w -> "examine".equals(str(w, "type"))
                && (q.s("examine_id").isEmpty() ? q.s("thing_id").equals(str(w, "thing_id")) : q.s("examine_id").equals(str(w, "examine_id")))), "likes"), q, q.me));
        for (String kind : List.of("works", "examine")) {
            on("GET likes/" + kind, q -> o("list", arr(likes(work(q.s("id"))), u -> o("uid", u, "avatar", user(u).get("avatar"),
                    "nickname", user(u).get("nickname"), "gid", user(u).get("gid")))));
            on("POST likes/" + kind, q -> {
                JsonObject w = work(q.s("id"));
                if (likes(w).add(q.uid())) notify(w, q.me, 1, "liked your work");
                return null;
            });
            on("DELETE likes/" + kind, q -> { likes(work(q.s("id"))).remove(q.uid()); return null; });
            on("GET comments/" + kind, q -> {
                JsonObject w = work(q.s("id"));
                return o("comments", arr(comments.getOrDefault(str(w, "id"), List.of()), c -> {
                    JsonObject x = c.deepCopy();
                    x.addProperty("allow_delete", q.uid() == c.get("uid").getAsLong() || q.uid() == w.get("uid").getAsLong());
                    x.add("author", baseUser(user(c.get("uid").getAsLong())));
                    return x;
                }));
            });
            on("POST comments/" + kind, q -> {
                JsonObject w = work(q.s("id"));
                if (q.s("content").isBlank()) throw new Fail(2, "empty comment");
                List<JsonObject> list = comments.computeIfAbsent(str(w, "id"), k -> new ArrayList<>());
                int index = list.isEmpty() ? 1 : list.get(list.size() - 1).get("index").getAsInt() + 1;
                list.add(o("index", index, "uid", q.uid(), "content", q.s("content"), "timestamp", now()));
                notify(w, q.me, 2, "commented: " + q.s("content"));
                return o("comment", o("index", index));
            });
            on("DELETE comments/" + kind, q -> {
                JsonObject w = work(q.s("id"));
                List<JsonObject> list = comments.getOrDefault(str(w, "id"), new ArrayList<>());
                JsonObject c = list.stream().filter(x -> x.get("index").getAsInt() == q.i("index")).findFirst()
                        .orElseThrow(() -> new Fail(2, "no such comment"));
                if (q.uid() != c.get("uid").getAsLong() && q.uid() != w.get("uid").getAsLong()) throw new Fail(2, "not your comment");
                list.remove(c);
                return o("comment", o("index", c.get("index")));
            });
        }
        on("GET feeds/all", q -> page(newest(w -> true), q, q.me));
        on("GET feeds/his", q -> page(newest(w -> (q.s("uid").isEmpty() ? String.valueOf(q.uid()) : q.s("uid")).equals(str(w, "uid"))), q, q.me));
        on("GET feeds/favorite", q -> page(newest(w -> likes(w).contains(q.l("uid") == 0 ? q.uid() : q.l("uid"))), q, q.me));
        on("POST feedback", q -> { received.add(o("kind", "feedback", "uid", q.uid(), "form", q.a)); return null; });
        on("POST set_password", q -> {
            if (!q.me.has("password") || !q.me.get("password").getAsString().equals(q.s("old_token"))) throw new Fail(4, "wrong password");
            if (!q.s("access_token").matches("\\w{6,16}")) throw new Fail(2, "bad password");
            q.me.addProperty("password", q.s("access_token"));
            return null;
        });
        on("POST bind_sns", q -> {
            String k = q.i("login_type") + "|" + q.s("openid");
            if (q.s("openid").isEmpty() || q.i("login_type") < 2 || sns.getOrDefault(k, q.uid()) != q.uid()) throw new Fail(2, "account bound elsewhere");
            sns.put(k, q.uid());
            q.me.getAsJsonArray("bind").set(q.i("login_type"), G.toJsonTree(true));
            return userInfo(q.me);
        });
        on("POST activation", q -> { throw new Fail(2, "activation code not accepted"); });   // no key is ever made for it
        on("GET organization/short_id", q -> {
            if (!org.get("sid").getAsString().equals(q.s("sid"))) throw new Fail(2, "no such organisation");
            return o("name", org.get("name"));
        });
        on("POST organization/short_id", q -> { joinOrg(q.me, q.s("sid")); return null; });
        Api orgInfo = q -> o("count1", "1", "count2", String.valueOf(filter(users.values(), u -> u.get("gid").getAsInt() > 0).size()),
                "count3", String.valueOf(filter(users.values(), u -> u.get("gid").getAsInt() > 0).size()), "list", org.get("showcase"));
        on("GET apply/teacher", orgInfo);
        on("GET apply/organization", orgInfo);
        Api apply = q -> {
            if (q.s("name").isBlank() || !q.s("phone").matches("\\d{11}")) throw new Fail(2, "name and phone needed");
            received.add(o("kind", "apply", "uid", q.uid(), "form", q.a));
            return null;
        };
        on("POST apply/teacher", apply);
        on("POST apply/organization", apply);
        on("POST upload_token", q -> {
            String ext = new String[]{".jpg", ".gtp", ".mp4", ".mp3"}[Math.max(0, Math.min(3, q.i("type")))];
            List<JsonObject> list = new ArrayList<>();
            for (int n = 0; n < Math.max(1, q.i("count")); n++) {
                String key = "u/" + q.uid() + "/" + (++seq) + ext;
                list.add(o("key", key, "token", uploadToken(key)));
            }
            return o("tokens", list);
        });
        on("POST exam_audio_callback", q -> {
            if (!files.containsKey(q.s("key"))) throw new Fail(2, "nothing uploaded under this key");
            return o("tokens", new JsonArray());
        });
        on("POST setting/notification", q -> {
            received.add(o("kind", "notification", "mask", q.i("mask")));
            q.me.addProperty("mask", q.i("mask"));
            return userInfo(q.me);
        });
        on("POST easemob_log", q -> { received.add(o("kind", "easemob_log", "uid", q.uid(), "form", q.a)); return null; });
        on("GET system_message", q -> {
            List<JsonObject> mine = filter(messages, m -> m.get("to").getAsLong() == q.uid());
            Collections.reverse(mine);
            return o("data", mine);
        });
    }

    private Object register(Req q) {
        int type = q.i("login_type");
        if (type != 0) {   // WeChat 2, QQ 3, Weibo 4: signs in, making the account on first use
            if (q.s("openid").isEmpty()) throw new Fail(2, "no openid");
            JsonObject u = users.get(sns.get(type + "|" + q.s("openid")));
            if (u == null) {
                u = newUser("", q.s("nickname"), q.s("avatar"), q.l("sex"), q.s("sid"));
                sns.put(type + "|" + q.s("openid"), u.get("uid").getAsLong());
                u.getAsJsonArray("bind").set(type, G.toJsonTree(true));
            }
            return session(u, false);
        }
        String phone = phone(q.s("openid")), ct = q.s("access_token");
        int bar = ct.indexOf('|');
        String code = bar < 0 ? "" : ct.substring(0, bar), pwd = ct.substring(bar + 1);
        boolean reg = !"0".equals(q.s("is_register"));
        JsonObject u = byPhone(phone);
        if (reg && u != null) throw new Fail(5, "phone already registered");
        if (!reg && u == null) throw new Fail(3, "phone not registered");
        Sms s = sms.get(phone);
        if (s == null || !s.code.equals(code) || s.until < System.currentTimeMillis()) throw new Fail(2, "wrong or expired SMS code");
        if (!pwd.matches("\\w{6,16}")) throw new Fail(2, "bad password");
        sms.remove(phone);
        if (reg) {
            u = newUser(phone, "", "", -1, q.s("sid"));
            u.getAsJsonArray("bind").set(0, G.toJsonTree(true));
        }
        u.addProperty("password", pwd);
        return session(u, false);
    }

    private JsonObject addWork(Req q, String type, String examineId) {
        JsonObject t = thing(q.s("thing_id"));
        long uid = q.uid();
        int before = expLevel(uid), score = q.i("score"), best = -1;
        for (JsonObject w : works.values())
            if (w.get("uid").getAsLong() == uid && str(t, "id").equals(str(w, "thing_id"))) best = Math.max(best, w.get("score").getAsInt());
        String id = "w" + (++seq), key = "works/" + id + ".mp3";
        works.put(id, o("id", id, "type", type, "uid", uid, "thing_id", str(t, "id"), "classroom_id", q.s("classroom_id"),
                "examine_id", examineId, "score", score, "grade", q.s("grade"), "audio", FILES + key, "timestamp", now(), "broke", best >= 0 && score > best));
        day(uid);
        Map<Long, Integer> bests = new HashMap<>();
        for (JsonObject w : works.values())
            if (str(t, "id").equals(str(w, "thing_id"))) bests.merge(w.get("uid").getAsLong(), w.get("score").getAsInt(), Math::max);
        long rank = 1 + bests.values().stream().filter(v -> v > bests.get(uid)).count();
        return o("exp_level", expLevel(uid), "is_upgrade", expLevel(uid) > before, "my_rank", rank,
                "is_break_record", best >= 0 && score > best, "key", key, "token", uploadToken(key), "works_id", id);
    }

    private Object command(JsonObject r, String action, Req q, JsonObject fields) {
        JsonObject c = o("action", action, "login_token", r.get("code"), "classroom_id", id(r), "uid", String.valueOf(q.uid()),
                "thing_id", "", "material_id", "", "examine_id", "", "courseware_id", "", "start_time", 0, "is_entry", false);
        fields.entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
        // the teacher's own (ONLINE, GET_EXAM_RANK) are kept apart from the students', so a join keeps the class's command
        boolean forTeacher = Set.of("ONLINE", "GET_EXAM_RANK").contains(action);
        commands.put(id(r) + (forTeacher ? "@teacher" : ""), c);
        // pushed through the chat service to each user it concerns, as the real server does
        List<String> to = forTeacher ? List.of(str(teacher(r), "uid")) : students(r).stream().map(u -> str(u, "uid")).toList();
        to.forEach(u -> EMClient.getInstance().chatManager().sendMessage(EMMessage.createCmdSendMessage(action, u)));
        return null;
    }

    // ---------------------------------------------------------------- store helpers

    private static JsonObject defaults(JsonObject u, String orgId) {
        JsonObject d = o("cover", "", "address", "", "parent", "", "birth", 0, "sex", -1, "mask", 31, "organization", orgId,
                "gid", 0, "avatar", "", "nickname", "", "bind", new boolean[8]);
        u.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
        return d;
    }

    private JsonObject newUser(String phone, String nickname, String avatar, long sex, String sid) {
        long uid = users.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
        boolean member = org.get("sid").getAsString().equals(sid);
        JsonObject u = defaults(o("uid", uid, "phone", phone, "nickname", nickname, "avatar", avatar, "sex", sex,
                "gid", member ? 0 : -1), member ? org.get("id").getAsString() : "");
        users.put(uid, u);
        messages.add(o("to", uid, "author", "10000", "nickname", "Fruit Box", "avatar", "http://img.app.example/avatar/system.png",
                "content", "Welcome! Ask your teacher for the class code to join a class.", "timestamp", now()));
        return u;
    }

    private void joinOrg(JsonObject u, String sid) {
        if (!org.get("sid").getAsString().equals(sid)) throw new Fail(2, "no such organisation");
        u.addProperty("organization", org.get("id").getAsString());
        if (u.get("gid").getAsInt() < 0) u.addProperty("gid", 0);
    }

    private JsonObject session(JsonObject u, boolean learning) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(u.get("uid").getAsLong(), learning));
        return loginData(u, token, learning);
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject d = u.deepCopy();
        d.remove("password");
        d.remove("phone");
        long uid = u.get("uid").getAsLong();
        List<JsonObject> mine = filter(works.values(), w -> w.get("uid").getAsLong() == uid);
        int seconds = practice.entrySet().stream().filter(e -> e.getKey().startsWith(uid + "|")).mapToInt(Map.Entry::getValue).sum();
        long streak = 0, today = now() / 86400;
        while (days.getOrDefault(uid, Set.of()).contains(today - streak)) streak++;
        d.addProperty("avatar_origin", str(u, "avatar"));
        d.addProperty("level", expLevel(uid));
        d.addProperty("exp_level", expLevel(uid));
        d.addProperty("age", -1);
        d.addProperty("active", false);
        d.add("classrooms", arr(filter(rooms.values(), r -> isStudent(r, uid)), r -> r.get("id")));
        d.add("my_teaches", arr(filter(rooms.values(), r -> teaches(u, r)), r -> r.get("id")));
        d.add("extra", o("practice_time", seconds, "nonstop_days", streak, "practice_total_count", mine.size(),
                "got_a_count", filter(mine, w -> "A".equals(str(w, "grade"))).size(),
                "pass_count", filter(mine, w -> w.get("score").getAsInt() >= 60).size(),
                "break_record", filter(mine, w -> w.get("broke") != null && w.get("broke").getAsBoolean()).size()));
        d.addProperty("timestamp", now());
        return d;
    }

    private JsonObject loginData(JsonObject u, String token, boolean learning) {
        JsonObject d = userInfo(u);
        d.addProperty("token", token);
        d.addProperty("is_learning", learning);
        d.addProperty("username", str(u, "phone"));
        d.addProperty("organization_name", str(u, "organization").isEmpty() ? "" : org.get("name").getAsString());
        d.add("classrooms_info", arr(roomsOf(u), this::roomInfo));
        d.add("my_teaches_info", arr(roomsOf(u).stream().map(this::teacher).distinct().collect(Collectors.toList()), this::baseUser));
        return d;
    }

    private JsonObject feed(JsonObject w, JsonObject viewer) {
        JsonObject u = userInfo(user(w.get("uid").getAsLong())), t = thing(str(w, "thing_id"));
        return o("id", w.get("id"), "works_id", w.get("id"), "type", w.get("type"), "uid", u.get("uid"), "nickname", u.get("nickname"),
                "avatar", u.get("avatar"), "sex", u.get("sex"), "level", u.get("level"), "exp_level", u.get("exp_level"),
                "score", w.get("score"), "grade", w.get("grade"), "audio", w.get("audio"), "timestamp", w.get("timestamp"),
                "likes_count", likes(w).size(), "has_liked", viewer != null && likes(w).contains(viewer.get("uid").getAsLong()),
                "share_counts", 0, "share_url", WEB + "works/" + str(w, "id"), "share_title", str(u, "nickname") + " plays " + str(t, "name"),
                "share_desc", "Score " + w.get("score") + ", grade " + str(w, "grade"), "thing_info", t, "save_type", 0);
    }

    /** One page of works as APIListData/FeedListData: after last_id, then ":" once nothing is left. */
    private JsonObject page(List<JsonObject> list, Req q, JsonObject viewer) {
        int from = ":".equals(q.s("last_id")) ? list.size() : 0;   // past the end marker: an empty page
        for (int n = 0; n < list.size(); n++) if (str(list.get(n), "id").equals(q.s("last_id"))) from = n + 1;
        List<JsonObject> part = list.subList(from, Math.min(list.size(), from + pageSize));
        String last = from + pageSize >= list.size() ? ":" : str(part.get(part.size() - 1), "id");
        return o("list", arr(part, w -> feed(w, viewer)), "last_id", last);
    }

    private List<JsonObject> newest(Predicate<JsonObject> p) {
        List<JsonObject> list = filter(works.values(), p);
        Collections.reverse(list);
        return list;
    }

    private List<JsonObject> sorted(List<JsonObject> list, String by) {
        list.sort(Comparator.comparingInt((JsonObject w) -> "likes".equals(by) ? -likes(w).size() : -w.get("score").getAsInt()));
        return list;
    }

    private void notify(JsonObject w, JsonObject from, int bit, String text) {
        JsonObject owner = user(w.get("uid").getAsLong());
        if (owner == from || (owner.get("mask").getAsInt() & bit) == 0) return;
        messages.add(o("to", owner.get("uid"), "author", String.valueOf(from.get("uid")), "nickname", from.get("nickname"),
                "avatar", from.get("avatar"), "content", text, "timestamp", now()));
    }

    private JsonObject withUpdate(JsonObject start) {
        if (update != null) update.entrySet().forEach(e -> start.add(e.getKey(), e.getValue()));
        return start;
    }

    private int expLevel(long uid) { return 1 + filter(works.values(), w -> w.get("uid").getAsLong() == uid).size() / 5; }
    private int practiced(JsonObject u, String room) { return practice.getOrDefault(u.get("uid") + "|" + room, 0); }
    private void day(long uid) { days.computeIfAbsent(uid, k -> new HashSet<>()).add(now() / 86400); }
    private Set<Long> likes(JsonObject w) { return likes.computeIfAbsent(str(w, "id"), k -> new LinkedHashSet<>()); }
    private Set<Long> online(JsonObject r) { return online.computeIfAbsent(id(r), k -> new HashSet<>()); }

    private String uploadToken(String key) {
        String policy = Base64.getUrlEncoder().encodeToString(G.toJson(o("scope", "app:" + key, "deadline", now() + 3600)).getBytes(StandardCharsets.UTF_8));
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":" + policy;
        uploads.put(token, key);
        return token;
    }

    private JsonObject byPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(str(u, "phone")) && !phone.isEmpty()).findFirst().orElse(null);
    }

    private JsonObject user(long uid) { JsonObject u = users.get(uid); if (u == null) throw new Fail(2, "no such user"); return u; }
    private JsonObject thing(String id) { JsonObject t = things.get(id); if (t == null) throw new Fail(2, "no such thing"); return t; }
    private JsonObject work(String id) { JsonObject w = works.get(id); if (w == null) throw new Fail(2, "no such work"); return w; }
    private JsonObject teacher(JsonObject r) { return user(r.get("teacher").getAsLong()); }
    private boolean teaches(JsonObject u, JsonObject r) { return u != null && r.get("teacher").getAsLong() == u.get("uid").getAsLong(); }
    private static boolean isStudent(JsonObject r, long uid) { for (JsonElement e : r.getAsJsonArray("students")) if (e.getAsLong() == uid) return true; return false; }
    private List<JsonObject> students(JsonObject r) { List<JsonObject> l = new ArrayList<>(); for (JsonElement e : r.getAsJsonArray("students")) l.add(user(e.getAsLong())); return l; }
    private List<JsonObject> roomsOf(JsonObject u) { return filter(rooms.values(), r -> teaches(u, r) || isStudent(r, u.get("uid").getAsLong())); }
    private JsonObject roomInfo(JsonObject r) { return o("id", r.get("id"), "name", r.get("name"), "material_id", r.get("material_id"), "instrument", r.get("instrument")); }

    /** A classroom the caller teaches or learns in. */
    private JsonObject mine(Req q, String param) {
        JsonObject r = rooms.get(q.s(param));
        if (r == null || !(teaches(q.me, r) || isStudent(r, q.uid()))) throw new Fail(2, "not your classroom");
        return r;
    }

    /** A classroom the caller teaches: teacher commands need it. */
    private JsonObject taught(Req q, String param) {
        JsonObject r = taught(q.s(param));
        if (!teaches(q.me, r)) throw new Fail(2, "not this classroom's teacher");
        return r;
    }

    private JsonObject taught(String id) { JsonObject r = rooms.get(id); if (r == null) throw new Fail(2, "no such classroom"); return r; }

    private JsonObject roomByCode(String code) {
        return rooms.values().stream().filter(r -> r.get("in_class").getAsBoolean() && code.equals(str(r, "code"))).findFirst()
                .orElseThrow(() -> new Fail(1, "wrong class code"));
    }

    private void indexThings(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::indexThings);
        else if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> {
            if (en.getKey().equals("thing")) things.put(str(en.getValue().getAsJsonObject(), "id"), en.getValue().getAsJsonObject());
            indexThings(en.getValue());
        });
    }

    /** A BaseUser / BaseUserInfo. */
    private JsonObject baseUser(JsonObject u) {
        return o("uid", String.valueOf(u.get("uid")), "id", String.valueOf(u.get("uid")), "nickname", u.get("nickname"),
                "name", u.get("nickname"), "avatar", u.get("avatar"), "gid", u.get("gid"));
    }

    private static String url(String keyOrUrl) { return keyOrUrl.startsWith("http") || keyOrUrl.isEmpty() ? keyOrUrl : FILES + keyOrUrl; }
    private static String phone(String openid) { return openid.substring(openid.indexOf('|') + 1); }
    private static String id(JsonObject o) { return str(o, "id"); }
    private static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    private static long now() { return System.currentTimeMillis() / 1000; }

    private static <T> List<T> filter(Collection<T> c, Predicate<T> p) { return c.stream().filter(p).collect(Collectors.toCollection(ArrayList::new)); }

    private static <T> JsonArray arr(Collection<T> c, Function<T, Object> f) {
        JsonArray a = new JsonArray();
        for (T t : c) a.add(G.toJsonTree(f.apply(t)));
        return a;
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) j.add((String) kv[n], kv[n + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[n + 1]));
        return j;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (host.endsWith("qiniu.com")) upload(x, path, body);
            else if (API_HOSTS.contains(host)) apiCall(x, path.substring(1), body);
            else media(x, host, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private void apiCall(HttpExchange x, String name, byte[] body) throws IOException {
        Map<String, String> a = form(x.getRequestURI().getRawQuery());
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart")) a.putAll(form(new String(body, StandardCharsets.UTF_8)));
        Req q = new Req(a, String.valueOf(x.getRequestHeaders().getFirst("token")));
        JsonObject reply;
        int status = 200;
        synchronized (this) {
            Session s = sessions.get(q.token);
            if (s != null && String.valueOf(s.uid).equals(x.getRequestHeaders().getFirst("uid"))) {
                q.me = users.get(s.uid);
                q.learning = s.learning;
            }
            Api h = api.get(x.getRequestMethod() + " " + name);
            try {
                if (h == null) { status = 404; throw new Fail(404, "no such endpoint"); }
                if (q.me == null && !OPEN.contains(name)) { status = 401; throw new Fail(401, "token invalid or expired"); }
                reply = o("error", 0, "msg", "ok", "data", h.run(q));
            } catch (Fail f) {
                reply = o("error", f.code, "msg", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = o("error", 500, "msg", String.valueOf(e));
            }
        }
        send(x, status, "application/json; charset=utf-8", G.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** qiniu form upload (fields file, key, token); the resumable endpoints get an error, never a stall. */
    private void upload(HttpExchange x, String path, byte[] body) throws IOException {
        x.getResponseHeaders().add("X-Reqid", "standin" + System.nanoTime());
        if (!path.equals("/")) {
            send(x, 400, "application/json", "{\"error\":\"resumable upload is not offered here\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, byte[]> parts = multipart(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), body);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        synchronized (this) {
            // The only check is that this exact token was handed out for this key. Qiniu itself
            // checks the token's signature and rejects it once the policy's deadline has passed.
            // This stub never reads the deadline that uploadToken writes into the policy.
            if (!key.equals(uploads.get(token)) || !parts.containsKey("file")) {
                send(x, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            files.put(key, parts.get("file"));
        }
        // The hash here is Java's Arrays.hashCode in hex. Qiniu instead answers with its
        // SHA-1-based etag of the file content.
        String hash = Integer.toHexString(Arrays.hashCode(parts.get("file")));
        send(x, 200, "application/json", G.toJson(o("hash", hash, "key", key)).getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange x, String host, String path) throws IOException {
        String ext = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (host.equals("files.app.example")) {
            byte[] f;
            synchronized (this) { f = files.get(path.substring(1)); }
            if (f == null) send(x, 404, "text/plain", "not uploaded".getBytes(StandardCharsets.UTF_8));
            else send(x, 200, ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream", f);
        } else if (ext.equals("mp3")) send(x, 200, "audio/mpeg", mp3());
        else if (ext.equals("mp4")) video(x, path);
        else if (ext.equals("html")) send(x, 200, "text/html; charset=utf-8",
                ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1><p>A lesson page.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        else if (Set.of("", "png", "jpg", "jpeg", "gif", "webp").contains(ext)) send(x, 200, "image/png", png(host + path));
        else send(x, 200, "application/octet-stream", ("stand-in media " + path + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Pause between two 16 KB pieces of a video; a test may make it longer to catch a download midway. */
    public volatile long videoPieceMillis = 40;

    /** 256 KB of video bytes made from the path, from the asked Range ("bytes=N-") on, in 16 KB pieces. */
    private void video(HttpExchange x, String path) throws IOException {
        byte[] v = new byte[256 * 1024];
        new Random(path.hashCode()).nextBytes(v);
        String range = x.getRequestHeaders().getFirst("Range");
        synchronized (this) { ranges.put(path, range); }
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        x.getResponseHeaders().set("Content-Type", "video/mp4");
        x.sendResponseHeaders(range == null ? 200 : 206, from >= v.length ? -1 : v.length - from);
        for (int i = from; i < v.length; i += 16 * 1024) {
            x.getResponseBody().write(v, i, Math.min(16 * 1024, v.length - i));
            x.getResponseBody().flush();
            try { Thread.sleep(videoPieceMillis); } catch (InterruptedException e) { return; }
        }
    }

    /** A 48x48 PNG in a colour picked from the address: a backdrop is dark (white text reads on it) and fades downwards, anything else is soft with a darker middle. */
    private static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        float hue = (seed.hashCode() & 0xffff) / 65536f;
        boolean backdrop = seed.contains("/bg/");
        for (int y = 0; y < 48; y++)
            for (int xx = 0; xx < 48; xx++) img.setRGB(xx, y, backdrop ? Color.HSBtoRGB(hue, 0.45f, 0.4f - y / 240f)
                    : Color.HSBtoRGB(hue, 0.35f, xx > 15 && xx < 32 && y > 15 && y < 32 ? 0.65f : 0.95f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** About a second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono. */
    private static byte[] mp3() {
        byte[] b = new byte[417 * 40];
        for (int f = 0; f < 40; f++) {
            b[f * 417] = (byte) 0xFF; b[f * 417 + 1] = (byte) 0xFB; b[f * 417 + 2] = (byte) 0x90; b[f * 417 + 3] = (byte) 0xC4;
        }
        return b;
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Parts of a multipart/form-data body by field name (bytes kept as sent, through ISO-8859-1). */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> m = new HashMap<>();
        int b = type.indexOf("boundary=");
        if (b < 0) return m;
        String sep = "--" + type.substring(b + 9).replace("\"", ""), all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            m.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return m;
    }
}
