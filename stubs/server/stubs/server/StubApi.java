package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The state of the stand-in API server (part of the replacement for the app's web API server,
 * which can't be had) and one answer per request type, computed from that state. See the table
 * in StubApiServer for the fields in and out.
 */
final class StubApi {

    /** A failed request: result code and message of the reply. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        String id;
        String bundleId;
        /** Profile values under the field names of request 202. */
        final Map<String, String> p = new HashMap<>();
        String image = "";
        /** Sub images in order, {id, image name}: upload subN replaces the N-th or is added at the end. */
        final List<String[]> subs = new ArrayList<>();
        String pushId = "";
        String email = "";
        String password = "";
        double lat;
        double lng;
        int points;
        final Map<String, String> search = new LinkedHashMap<>();
        final Set<String> favorites = new LinkedHashSet<>();
        final Set<String> blocks = new LinkedHashSet<>();
        final Set<String> reported = new HashSet<>();
        final Set<Integer> watched = new HashSet<>();
        final Map<String, LocalDate> released = new HashMap<>();
        long registered;
        long lastAccess;
        boolean resigned;
        String resignReason = "";
    }

    static final class Msg {
        int id;
        String from;
        String to;
        int type;
        String text;
        String imageId = "";
        String image = "";
        long time;
        boolean read;
    }

    static final class Notice {
        int id;
        String to;
        String title;
        String message;
        String infoType;
        long time;
        boolean read;
        boolean deleted;
        boolean popped;
    }

    static final String[] PROFILE_KEYS = {"name", "sex", "birthday", "m_prefectures_id", "m_citys_id", "height",
            "m_annual_incomes_id", "m_figure_types_id", "m_favorite_types_id", "m_hobbies_id", "m_jobs_id",
            "self_introduction", "long_self_introduction"};
    static final String[] SEARCH_KEYS = {"distance_range", "sex", "min_age", "max_age", "min_height", "max_height",
            "m_annual_incomes_id", "m_figure_types_id", "image_exists", "m_prefectures_id", "keyword", "sort_type"};
    static final String[] SEARCH_DEFAULTS = {"100", "0", "18", "80", "0", "0", "0", "0", "0", "0", "", "1"};
    static final String[] OPEN_FLAGS = {"open_name", "open_area", "open_age", "open_height", "open_annual_income",
            "open_figure_type", "open_favorite_types", "open_hobbies", "open_jobs", "open_user_image"};
    static final String MANAGER = "0";
    static final int PAGE_SIZE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").withZone(ZoneId.systemDefault());

    final JsonArray prefs, master, reasons, notices, users;
    final JsonObject help, points;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Notice> noticeList = new ArrayList<>();
    final List<String[]> footprints = new ArrayList<>();
    final List<String[]> reports = new ArrayList<>();
    final Set<String> purchaseTokens = new HashSet<>();
    int nextId;
    String base = "";

    StubApi(Path dataDir) {
        prefs = read(dataDir, "prefectures.json").getAsJsonArray();
        master = read(dataDir, "master.json").getAsJsonArray();
        reasons = read(dataDir, "reasons.json").getAsJsonArray();
        notices = read(dataDir, "notices.json").getAsJsonArray();
        users = read(dataDir, "users.json").getAsJsonArray();
        help = read(dataDir, "help.json").getAsJsonObject();
        points = read(dataDir, "points.json").getAsJsonObject();
        reset();
    }

    /** The data folder: stubs/server/data/ under the working directory, else the stub.data property. */
    static Path dataDir() {
        Path dir = Paths.get("stubs", "server", "data");
        String property = System.getProperty("stub.data");
        return Files.isDirectory(dir) || property == null ? dir : Paths.get(property);
    }

    private static JsonElement read(Path dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops all state and registers the seed users again. */
    synchronized void reset() {
        accounts.clear();
        images.clear();
        messages.clear();
        noticeList.clear();
        footprints.clear();
        reports.clear();
        purchaseTokens.clear();
        nextId = 1001;
        long now = System.currentTimeMillis();
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            Account a = newAccount(u.get("bundle_id").getAsString(), now - 3600_000L * accounts.size());
            for (String key : PROFILE_KEYS) {
                if (u.has(key)) a.p.put(key, u.get(key).getAsString());
            }
            a.lat = u.get("lati").getAsDouble();
            a.lng = u.get("long").getAsDouble();
            a.points = u.get("points").getAsInt();
        }
    }

    private Account newAccount(String bundleId, long time) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.bundleId = bundleId;
        a.points = points.get("initial_points").getAsInt();
        a.registered = time;
        a.lastAccess = time;
        for (int i = 0; i < SEARCH_KEYS.length; i++) a.search.put(SEARCH_KEYS[i], SEARCH_DEFAULTS[i]);
        accounts.put(a.id, a);
        return a;
    }

    // ---- dispatch ----

    synchronized Map<String, Object> handle(int type, Map<String, String> q, Map<String, byte[]> files, String base) {
        this.base = base;
        try {
            String bundle = q.getOrDefault("bundle_id", "");
            if (bundle.isEmpty()) throw new ApiError(3, "bundle_id がありません");
            Account me = byBundle(bundle);
            if (me != null) me.lastAccess = System.currentTimeMillis();
            switch (type) {
                case 101: return put(ok(), "pref_list", prefs);
                case 102: return masterList(me);
                case 104: return put(ok(), "list", reasons);
                case 901: return helpList(need(q, "type"));
                case 202: return register(me, bundle, q, files);
                case 906: return takeOver(me, bundle, q);
                default: break;
            }
            if (me == null) throw new ApiError(11, "この端末は登録されていません");
            switch (type) {
                case 201: return profile(me);
                case 205: me.image = ""; return profile(me);
                case 206: return deleteSubImage(me, need(q, "u_person_images_id"));
                case 300: return personList(me, need(q, "type"));
                case 301: return nearby(me);
                case 302: return userProfile(me, user(need(q, "target_u_persons_id")));
                case 303: case 304: return favorite(me, user(need(q, "target_u_persons_id")), type == 303);
                case 305: return releaseLimit(me, user(need(q, "target_u_persons_id")));
                case 306: return cards(me);
                case 307: return limitState(me, user(need(q, "target_id")));
                case 308: return talkCandidates(me);
                case 400: return searchConditions(me);
                case 401: return saveSearch(me, q);
                case 500: return talkList(me, need(q, "section"), q.getOrDefault("page", "1"));
                case 501: return room(me, need(q, "message_type"), need(q, "target_id"));
                case 502: return block(me, user(need(q, "target_id")));
                case 504: return send(me, q, files.get("image"));
                case 505: return viewImage(me, q);
                case 514: return restPoints(me);
                case 516: return deleteNotices(me, need(q, "target_u_info_ids"));
                case 517: return put(ok(), "list", blockList(me));
                case 801: return purchase(me, q);
                case 903: return report(me, user(need(q, "target_u_persons_id")));
                case 904: return resign(me, need(q, "m_withdrawal_reasons_id"));
                case 905: return saveEmail(me, q);
                default: throw new ApiError(3, "不明なリクエストです: " + type);
            }
        } catch (ApiError e) {
            Map<String, Object> r = ok();
            r.put("result", e.code);
            r.put("message", e.getMessage());
            return r;
        }
    }

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", 0);
        r.put("status", 0);
        r.put("message", "");
        return r;
    }

    private static Map<String, Object> put(Map<String, Object> r, String key, Object value) {
        r.put(key, value);
        return r;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new ApiError(3, key + " がありません");
        return v;
    }

    private Account byBundle(String bundle) {
        for (Account a : accounts.values()) {
            if (bundle.equals(a.bundleId) && !a.resigned) return a;
        }
        return null;
    }

    private Account user(String id) {
        Account a = accounts.get(id);
        if (a == null || a.resigned) throw new ApiError(3, "ユーザーが見つかりません");
        return a;
    }

    private static boolean visible(Account me, Account o) {
        return o != me && !o.resigned && !me.blocks.contains(o.id) && !o.blocks.contains(me.id);
    }

    // ---- lists and profiles ----

    private Map<String, Object> masterList(Account me) {
        JsonArray out = master.deepCopy();
        for (JsonElement e : out) {
            JsonObject param = e.getAsJsonObject();
            String current = me == null ? null : me.p.get(param.get("param_name").getAsString());
            for (JsonElement item : param.getAsJsonArray("item_list")) {
                item.getAsJsonObject().addProperty("selected", item.getAsJsonObject().get("id").getAsString().equals(current) ? 1 : 0);
            }
        }
        return put(ok(), "master_list", out);
    }

    private Map<String, Object> helpList(String type) {
        if (!help.has(type)) throw new ApiError(3, "ヘルプの種類が不正です");
        return put(ok(), "list", help.get(type));
    }

    private String masterName(String param, String id) {
        for (JsonElement e : master) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("param_name").getAsString().equals(param)) continue;
            for (JsonElement item : m.getAsJsonArray("item_list")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    /** {prefecture name, city name} of the ids, "" where unknown. */
    private String[] place(String prefId, String cityId) {
        for (JsonElement e : prefs) {
            JsonObject pref = e.getAsJsonObject();
            if (!pref.get("id").getAsString().equals(prefId)) continue;
            for (JsonElement c : pref.getAsJsonArray("city_list")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(cityId)) {
                    return new String[]{pref.get("name").getAsString(), c.getAsJsonObject().get("name").getAsString()};
                }
            }
            return new String[]{pref.get("name").getAsString(), ""};
        }
        return new String[]{"", ""};
    }

    private static String v(Account a, String key) {
        return a.p.getOrDefault(key, "");
    }

    private static String age(Account a) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(v(a, "birthday")), LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    private String url(String image) {
        return image.isEmpty() ? "" : base + "images/" + image;
    }

    private static String time(long millis) {
        return millis == 0 ? "" : TIME.format(Instant.ofEpochMilli(millis));
    }

    private List<Map<String, Object>> subImages(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < a.subs.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.subs.get(i)[0]);
            m.put("key", "sub" + (i + 1));
            m.put("image_path", url(a.subs.get(i)[1]));
            m.put("authorized", "1");
            list.add(m);
        }
        return list;
    }

    /** The own profile (201, 202, 205, 206, 906). */
    private Map<String, Object> profile(Account a) {
        Map<String, Object> r = ok();
        String[] place = place(v(a, "m_prefectures_id"), v(a, "m_citys_id"));
        String height = v(a, "height");
        r.put("u_persons_id", a.id);
        r.put("name", v(a, "name"));
        r.put("pref", place[0]);
        r.put("pref_id", v(a, "m_prefectures_id"));
        r.put("city", place[1]);
        r.put("city_id", v(a, "m_citys_id"));
        r.put("sex_id", v(a, "sex"));
        r.put("age", age(a));
        r.put("birthday", v(a, "birthday"));
        r.put("income_id", v(a, "m_annual_incomes_id"));
        r.put("income", masterName("m_annual_incomes_id", v(a, "m_annual_incomes_id")));
        r.put("height", height.isEmpty() ? "" : height + "cm");
        r.put("figure_type_id", v(a, "m_figure_types_id"));
        r.put("figure_type", masterName("m_figure_types_id", v(a, "m_figure_types_id")));
        r.put("m_favorite_types_id", v(a, "m_favorite_types_id"));
        r.put("favorite_type", masterName("m_favorite_types_id", v(a, "m_favorite_types_id")));
        r.put("m_jobs_id", v(a, "m_jobs_id"));
        r.put("job", masterName("m_jobs_id", v(a, "m_jobs_id")));
        r.put("m_hobbies_id", v(a, "m_hobbies_id"));
        r.put("hobby", masterName("m_hobbies_id", v(a, "m_hobbies_id")));
        r.put("self_intro", v(a, "self_introduction"));
        r.put("long_self_introduction", v(a, "long_self_introduction"));
        r.put("image_url", url(a.image));
        r.put("email", a.email);
        r.put("exchange_password", a.password);
        r.put("pt", String.valueOf(a.points));
        r.put("rest_pt", String.valueOf(a.points));
        r.put("gps_gap", "0");
        r.put("pass_person_com_flag", "0");
        r.put("open_current_position", "1");
        r.put("fix_position_flag", "0");
        r.put("invitation_code", "INV" + a.id);
        r.put("use_custom_flag", "1");
        for (String flag : OPEN_FLAGS) r.put(flag, "1");
        r.put("last_access_time", time(a.lastAccess));
        r.put("is_push_notification", "1");
        r.put("lati", a.lat);
        r.put("long", a.lng);
        r.put("is_reception_autolink", "0");
        r.put("sub_images", subImages(a));
        return r;
    }

    private static double distanceKm(Account a, Account b) {
        double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.lng - a.lng) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static boolean hasGps(Account a) {
        return a.lat != 0 || a.lng != 0;
    }

    /** One user in a list (300, 301, 303/304, 306, 308) as the viewer sees them. */
    private Map<String, Object> summary(Account me, Account o, int type) {
        Map<String, Object> m = new LinkedHashMap<>();
        String[] place = place(v(o, "m_prefectures_id"), v(o, "m_citys_id"));
        m.put("u_persons_id", o.id);
        m.put("type", type);
        m.put("name", v(o, "name"));
        m.put("age", age(o));
        m.put("sex", v(o, "sex"));
        m.put("sex_id", v(o, "sex"));
        m.put("pref", place[0]);
        m.put("city", place[1]);
        m.put("area", (place[0] + " " + place[1]).trim());
        m.put("distance", hasGps(me) && hasGps(o) ? String.format("%.1fkm", distanceKm(me, o)) : "");
        m.put("self_intro", v(o, "self_introduction"));
        m.put("long_self_introduction", v(o, "long_self_introduction"));
        m.put("image_url", url(o.image));
        m.put("lati", o.lat);
        m.put("long", o.lng);
        m.put("favorite_type", masterName("m_favorite_types_id", v(o, "m_favorite_types_id")));
        m.put("job", masterName("m_jobs_id", v(o, "m_jobs_id")));
        m.put("hobby", masterName("m_hobbies_id", v(o, "m_hobbies_id")));
        return m;
    }

    private Map<String, Object> register(Account me, String bundle, Map<String, String> q, Map<String, byte[]> files) {
        boolean fullForm = q.containsKey("name");
        if (me == null && !fullForm) throw new ApiError(11, "この端末は登録されていません");
        Map<String, String> merged = new HashMap<>(me == null ? Map.of() : me.p);
        for (String key : PROFILE_KEYS) {
            if (q.containsKey(key)) merged.put(key, q.get(key));
        }
        if (fullForm) {
            if (merged.getOrDefault("name", "").trim().isEmpty()) throw new ApiError(3, "ニックネームを入力してください");
            if (!"1".equals(merged.get("sex")) && !"2".equals(merged.get("sex"))) throw new ApiError(3, "性別を選択してください");
            if (place(merged.getOrDefault("m_prefectures_id", ""), "")[0].isEmpty()) throw new ApiError(3, "居住地を選択してください");
            try {
                LocalDate.parse(merged.getOrDefault("birthday", ""));
            } catch (Exception e) {
                throw new ApiError(3, "生年月日が正しくありません");
            }
        }
        double lat = 0, lng = 0;
        boolean gps = q.containsKey("gps_latitude") && q.containsKey("gps_longitude");
        if (gps) {
            try {
                lat = Double.parseDouble(q.get("gps_latitude"));
                lng = Double.parseDouble(q.get("gps_longitude"));
            } catch (NumberFormatException e) {
                throw new ApiError(3, "位置情報が正しくありません");
            }
        }
        if (me == null) {
            me = newAccount(bundle, System.currentTimeMillis());
            for (JsonElement e : notices) {
                JsonObject n = e.getAsJsonObject();
                addNotice(me.id, n.get("title").getAsString(), n.get("message").getAsString(), n.get("info_type").getAsString());
            }
        }
        me.p.putAll(merged);
        if (gps) {
            me.lat = lat;
            me.lng = lng;
        }
        if (q.containsKey("push_notification_id")) me.pushId = q.get("push_notification_id");
        for (Map.Entry<String, byte[]> f : new TreeMap<>(files).entrySet()) {
            String name = storeImage(me.id + "_" + f.getKey(), f.getValue());
            if (f.getKey().equals("image")) {
                me.image = name;
            } else if (f.getKey().matches("sub[1-4]")) {
                String[] sub = {String.valueOf(nextId++), name};
                int n = f.getKey().charAt(3) - '1';
                if (n < me.subs.size()) me.subs.set(n, sub); else me.subs.add(sub);
            }
        }
        return profile(me);
    }

    private String storeImage(String stem, byte[] data) {
        String name = stem + "_" + (nextId++) + ".png";
        images.put(name, data);
        return name;
    }

    private Map<String, Object> deleteSubImage(Account me, String imageId) {
        if (!me.subs.removeIf(s -> s[0].equals(imageId))) throw new ApiError(3, "画像が見つかりません");
        return profile(me);
    }

    private Map<String, Object> personList(Account me, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (type.equals("1")) {
            Set<String> seen = new HashSet<>();
            for (int i = footprints.size() - 1; i >= 0; i--) {
                String[] f = footprints.get(i);
                Account viewer = accounts.get(f[0]);
                if (f[1].equals(me.id) && seen.add(f[0]) && visible(me, viewer)) {
                    Map<String, Object> m = summary(me, viewer, 1);
                    m.put("time", f[2]);
                    list.add(m);
                }
            }
        } else if (type.equals("3")) {
            return favorites(me);
        } else {
            throw new ApiError(3, "一覧の種類が不正です");
        }
        return put(ok(), "list", list);
    }

    private Map<String, Object> favorites(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : me.favorites) {
            Account o = accounts.get(id);
            if (visible(me, o)) list.add(summary(me, o, 3));
        }
        return put(ok(), "list", list);
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private boolean matches(Account me, Account o) {
        Map<String, String> s = me.search;
        String sex = s.get("sex");
        if (("1".equals(sex) || "2".equals(sex)) && !sex.equals(v(o, "sex"))) return false;
        int age = num(age(o), -1);
        int min = num(s.get("min_age"), 0), max = num(s.get("max_age"), 0);
        if (min > 0 && age < min || max > 0 && age > max) return false;
        if ("1".equals(s.get("image_exists")) && o.image.isEmpty()) return false;
        if ("2".equals(s.get("image_exists")) && !o.image.isEmpty()) return false;
        for (String key : new String[]{"m_prefectures_id", "m_annual_incomes_id", "m_figure_types_id"}) {
            String want = s.getOrDefault(key, "0");
            if (!want.isEmpty() && !want.equals("0") && !want.equals(v(o, key))) return false;
        }
        int height = num(v(o, "height"), -1);
        int minH = num(s.get("min_height"), 0), maxH = num(s.get("max_height"), 0);
        if (minH > 0 && height < minH || maxH > 0 && height > maxH) return false;
        String keyword = s.getOrDefault("keyword", "");
        if (!keyword.isEmpty() && !(v(o, "name") + v(o, "self_introduction") + v(o, "long_self_introduction")).contains(keyword)) {
            return false;
        }
        int range = num(s.get("distance_range"), 0);
        return range <= 0 || !hasGps(me) || !hasGps(o) || distanceKm(me, o) <= range;
    }

    private Map<String, Object> nearby(Account me) {
        List<Account> found = new ArrayList<>();
        for (Account o : accounts.values()) {
            if (visible(me, o) && matches(me, o)) found.add(o);
        }
        String sort = me.search.get("sort_type");
        if ("2".equals(sort)) {
            found.sort(Comparator.comparingLong((Account o) -> o.lastAccess).reversed());
        } else if ("3".equals(sort)) {
            found.sort(Comparator.comparingLong((Account o) -> o.registered).reversed());
        } else {
            found.sort(Comparator.comparingDouble(o -> hasGps(me) && hasGps(o) ? distanceKm(me, o) : Double.MAX_VALUE));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account o : found) list.add(summary(me, o, 0));
        return put(ok(), "list", list);
    }

    private boolean releasedWith(Account me, Account t) {
        LocalDate until = me.released.get(t.id);
        return until != null && !until.isBefore(LocalDate.now());
    }

    private Map<String, Object> userProfile(Account me, Account t) {
        if (t != me) {
            if (!visible(me, t)) throw new ApiError(3, "ユーザーが見つかりません");
            footprints.add(new String[]{me.id, t.id, time(System.currentTimeMillis())});
        }
        String[] place = place(v(t, "m_prefectures_id"), v(t, "m_citys_id"));
        int favCount = 0;
        for (Account a : accounts.values()) {
            if (!a.resigned && a.favorites.contains(t.id)) favCount++;
        }
        Map<String, Object> r = ok();
        r.put("person_type", "1");
        r.put("target_u_persons_id", t.id);
        r.put("sex", v(t, "sex"));
        r.put("image_url", url(t.image));
        r.put("name", v(t, "name"));
        r.put("birthday", v(t, "birthday"));
        r.put("age", age(t));
        r.put("pref", place[0]);
        r.put("city", place[1]);
        r.put("area", (place[0] + " " + place[1]).trim());
        r.put("income", masterName("m_annual_incomes_id", v(t, "m_annual_incomes_id")));
        r.put("figure_type", masterName("m_figure_types_id", v(t, "m_figure_types_id")));
        r.put("height", v(t, "height"));
        r.put("favorite_type", masterName("m_favorite_types_id", v(t, "m_favorite_types_id")));
        r.put("job", masterName("m_jobs_id", v(t, "m_jobs_id")));
        r.put("hobby", masterName("m_hobbies_id", v(t, "m_hobbies_id")));
        r.put("self_intro", v(t, "self_introduction"));
        r.put("can_send_message", "1");
        r.put("can_attach_image", "1");
        r.put("target_favorite_flag", me.favorites.contains(t.id) ? "1" : "0");
        r.put("target_limit_flag", releasedWith(me, t) ? "1" : "0");
        r.put("target_fav_count", String.valueOf(favCount));
        r.put("long_self_introduction", v(t, "long_self_introduction"));
        r.put("ex_self_introduction", "");
        r.put("sub_images", subImages(t));
        r.put("limit_released_term", releasedWith(me, t) ? me.released.get(t.id).toString() : "");
        r.put("use_pt_unlock_limit", points.get("limit_release_cost").getAsString());
        r.put("use_pt_watch_profile_image", "0");
        return r;
    }

    private Map<String, Object> favorite(Account me, Account t, boolean add) {
        if (add) {
            if (!visible(me, t)) throw new ApiError(3, "ユーザーが見つかりません");
            me.favorites.add(t.id);
        } else {
            me.favorites.remove(t.id);
        }
        Map<String, Object> r = favorites(me);
        r.put("target_id", t.id);
        r.put("target_favorite_flag", add ? "1" : "0");
        return r;
    }

    private void spend(Account me, int cost) {
        if (me.points < cost) throw new ApiError(14, "ポイントが不足しています。ポイントを購入しますか？");
        me.points -= cost;
    }

    private Map<String, Object> limitState(Account me, Account t) {
        Map<String, Object> r = ok();
        boolean released = releasedWith(me, t);
        r.put("target_id", t.id);
        r.put("target_limit_released_flag", released ? 1 : 0);
        r.put("target_limit_released", released ? me.released.get(t.id).toString() : "");
        r.put("rest_pt", String.valueOf(me.points));
        return r;
    }

    private Map<String, Object> releaseLimit(Account me, Account t) {
        if (!visible(me, t)) throw new ApiError(3, "ユーザーが見つかりません");
        if (!releasedWith(me, t)) {
            spend(me, points.get("limit_release_cost").getAsInt());
            me.released.put(t.id, LocalDate.now().plusDays(points.get("limit_release_days").getAsInt()));
        }
        return limitState(me, t);
    }

    private Map<String, Object> cards(Account me) {
        List<Account> found = new ArrayList<>();
        for (Account o : accounts.values()) {
            if (visible(me, o)) found.add(o);
        }
        found.sort(Comparator.comparingLong((Account o) -> o.registered).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account o : found) list.add(summary(me, o, 0));
        return put(ok(), "list", list);
    }

    private boolean talked(Account me, Account o) {
        for (Msg m : messages) {
            if (m.from.equals(me.id) && m.to.equals(o.id) || m.from.equals(o.id) && m.to.equals(me.id)) return true;
        }
        return false;
    }

    private Map<String, Object> talkCandidates(Account me) {
        List<Account> found = new ArrayList<>();
        for (Account o : accounts.values()) {
            if (visible(me, o) && !talked(me, o)) found.add(o);
        }
        found.sort(Comparator.comparingLong((Account o) -> o.lastAccess).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account o : found) list.add(summary(me, o, 0));
        return put(ok(), "list", list);
    }

    private Map<String, Object> searchConditions(Account me) {
        Map<String, Object> r = ok();
        r.putAll(me.search);
        return r;
    }

    private Map<String, Object> saveSearch(Account me, Map<String, String> q) {
        Map<String, String> next = new LinkedHashMap<>(me.search);
        for (String key : SEARCH_KEYS) {
            if (q.containsKey(key)) next.put(key, q.get(key));
        }
        int min = num(next.get("min_age"), -1), max = num(next.get("max_age"), -1);
        if (min < 0 || max < 0 || min > max) throw new ApiError(3, "年齢の指定が正しくありません");
        me.search.putAll(next);
        return searchConditions(me);
    }

    // ---- talks, messages, notices ----

    void addNotice(String to, String title, String message, String infoType) {
        Notice n = new Notice();
        n.id = nextId++;
        n.to = to;
        n.title = title;
        n.message = message;
        n.infoType = infoType;
        n.time = System.currentTimeMillis();
        noticeList.add(n);
    }

    private String partner(Account me, Msg m) {
        return m.from.equals(me.id) ? m.to : m.from;
    }

    /** One talk list row in the shape of the app's PushMessage. */
    private Map<String, Object> talkRow(Account me, Account o, Msg last, int unread) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean manager = o == null;
        String[] place = manager ? new String[]{"", ""} : place(v(o, "m_prefectures_id"), v(o, "m_citys_id"));
        int type = manager ? 3 : me.reported.contains(o.id) ? 4 : 1;
        m.put("message_type", type);
        m.put("is_push_notification", 1);
        m.put("authorized", 1);
        m.put("other_authorized", 1);
        m.put("target_id", manager ? MANAGER : o.id);
        m.put("message", last == null ? "" : last.text);
        m.put("image_url", manager ? "" : url(o.image));
        m.put("name", manager ? "運営事務局" : v(o, "name"));
        m.put("age", manager ? "" : age(o));
        m.put("area", (place[0] + " " + place[1]).trim());
        m.put("time", last == null ? "" : time(last.time));
        m.put("sex", manager ? "" : v(o, "sex"));
        m.put("unread", unread > 0 ? "未読" : "");
        m.put("unread_count", String.valueOf(unread));
        m.put("is_mine", last != null && last.from.equals(me.id) ? "1" : "0");
        m.put("self_intro", manager ? "" : v(o, "self_introduction"));
        m.put("info_type", "0");
        m.put("pref", place[0]);
        m.put("city", place[1]);
        m.put("attached_image", last != null && !last.image.isEmpty() ? "1" : "0");
        m.put("friend_req_sel", 0);
        return m;
    }

    private Map<String, Object> noticeRow(Notice n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message_type", 2);
        m.put("is_push_notification", 1);
        m.put("authorized", 1);
        m.put("other_authorized", 1);
        m.put("target_id", String.valueOf(n.id));
        m.put("message", n.title);
        m.put("image_url", "");
        m.put("name", "運営事務局");
        m.put("age", "");
        m.put("area", "");
        m.put("time", time(n.time));
        m.put("sex", "");
        m.put("unread", n.read ? "" : "未読");
        m.put("unread_count", n.read ? "0" : "1");
        m.put("is_mine", "0");
        m.put("self_intro", "");
        m.put("info_type", n.infoType);
        m.put("pref", "");
        m.put("city", "");
        m.put("attached_image", "0");
        m.put("friend_req_sel", 0);
        return m;
    }

    private Map<String, Object> talkList(Account me, String section, String pageText) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (section.equals("2")) {
            for (int i = noticeList.size() - 1; i >= 0; i--) {
                Notice n = noticeList.get(i);
                if (n.to.equals(me.id) && !n.deleted) rows.add(noticeRow(n));
            }
        } else if (section.equals("0") || section.equals("1")) {
            Map<String, Msg> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new HashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Msg m = messages.get(i);
                if (!m.from.equals(me.id) && !m.to.equals(me.id)) continue;
                String other = partner(me, m);
                last.putIfAbsent(other, m);
                if (m.to.equals(me.id) && !m.read) unread.merge(other, 1, Integer::sum);
            }
            Set<String> partners = new LinkedHashSet<>(last.keySet());
            if (section.equals("1")) {
                partners.retainAll(me.favorites);
                partners.addAll(me.favorites);
            }
            for (String id : partners) {
                Account o = id.equals(MANAGER) ? null : accounts.get(id);
                if (o != null && !visible(me, o)) continue;
                rows.add(talkRow(me, o, last.get(id), unread.getOrDefault(id, 0)));
            }
        } else {
            throw new ApiError(3, "section が不正です");
        }
        int page = Math.max(1, num(pageText, 1));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE), to = Math.min(rows.size(), page * PAGE_SIZE);
        Map<String, Object> r = ok();
        r.put("section", section);
        r.put("page", page);
        r.put("has_next", to < rows.size() ? "1" : "0");
        r.put("list", new ArrayList<>(rows.subList(from, to)));
        return r;
    }

    private Map<String, Object> messageRow(Account me, Msg m) {
        Map<String, Object> row = new LinkedHashMap<>();
        Account sender = accounts.get(m.from);
        row.put("message_id", String.valueOf(m.id));
        row.put("is_mine", m.from.equals(me.id) ? 1 : 0);
        row.put("message_type", m.type);
        row.put("message", m.text);
        row.put("time", time(m.time));
        row.put("attached_image_id", m.imageId);
        row.put("attached_image_url", url(m.image));
        row.put("name", sender == null ? "運営事務局" : v(sender, "name"));
        row.put("sex", sender == null ? "" : v(sender, "sex"));
        return row;
    }

    /** A room's messages (501, and 504 after a send), oldest first; reading them marks them read. */
    private Map<String, Object> room(Account me, String messageType, String targetId) {
        Map<String, Object> r = ok();
        List<Map<String, Object>> list = new ArrayList<>();
        if (messageType.equals("2")) {
            Notice n = null;
            for (Notice x : noticeList) {
                if (String.valueOf(x.id).equals(targetId) && x.to.equals(me.id) && !x.deleted) n = x;
            }
            if (n == null) throw new ApiError(3, "お知らせが見つかりません");
            n.read = true;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("message_id", String.valueOf(n.id));
            row.put("is_mine", 0);
            row.put("message_type", 2);
            row.put("message", n.message);
            row.put("time", time(n.time));
            row.put("attached_image_id", "");
            row.put("attached_image_url", "");
            row.put("name", n.title);
            row.put("sex", "");
            list.add(row);
            roomHeader(r, me, null, "2");
            r.put("name", n.title);
            r.put("can_send_message", 0);
            r.put("can_attach_image", 0);
            r.put("info_type", n.infoType);
        } else {
            Account t = targetId.equals(MANAGER) ? null : user(targetId);
            String other = t == null ? MANAGER : t.id;
            for (Msg m : messages) {
                if (m.from.equals(me.id) && m.to.equals(other) || m.from.equals(other) && m.to.equals(me.id)) {
                    if (m.to.equals(me.id)) m.read = true;
                    list.add(messageRow(me, m));
                }
            }
            roomHeader(r, me, t, t == null ? "3" : messageType);
        }
        r.put("list", list);
        return r;
    }

    private void roomHeader(Map<String, Object> r, Account me, Account t, String messageType) {
        boolean released = t != null && releasedWith(me, t);
        String[] place = t == null ? new String[]{"", ""} : place(v(t, "m_prefectures_id"), v(t, "m_citys_id"));
        r.put("target_id", t == null ? MANAGER : t.id);
        r.put("message_type", messageType);
        r.put("name", t == null ? "運営事務局" : v(t, "name"));
        r.put("age", t == null ? "" : age(t));
        r.put("sex", t == null ? "" : v(t, "sex"));
        r.put("pref", place[0]);
        r.put("city", place[1]);
        r.put("area", (place[0] + " " + place[1]).trim());
        r.put("self_intro", t == null ? "" : v(t, "self_introduction"));
        r.put("target_image_url", t == null ? "" : url(t.image));
        r.put("can_send_message", t == null || visible(me, t) ? 1 : 0);
        r.put("can_attach_image", 1);
        r.put("use_pt_unlock_limit", points.get("limit_release_cost").getAsString());
        r.put("use_pt_watch_personal_image", t != null && !released ? "1" : "0");
        r.put("limit_released_term", released ? me.released.get(t.id).toString() : "");
        r.put("target_limit_released_flag", released ? 1 : 0);
        r.put("target_limit_released", released ? me.released.get(t.id).toString() : "");
        r.put("rest_pt", String.valueOf(me.points));
    }

    private Map<String, Object> send(Account me, Map<String, String> q, byte[] image) {
        String targetId = need(q, "target_id");
        String text = q.getOrDefault("message", "");
        if (text.trim().isEmpty()) throw new ApiError(3, "メッセージを入力してください");
        Account t = targetId.equals(MANAGER) ? null : user(targetId);
        if (t != null && !visible(me, t)) throw new ApiError(3, "このユーザーにはメッセージを送信できません");
        Msg m = new Msg();
        m.id = nextId++;
        m.from = me.id;
        m.to = t == null ? MANAGER : t.id;
        m.type = t == null ? 3 : 1;
        m.text = text;
        m.time = System.currentTimeMillis();
        if (image != null && image.length > 0) {
            m.imageId = String.valueOf(nextId++);
            m.image = storeImage("msg" + m.id, image);
        }
        messages.add(m);
        return room(me, t == null ? "3" : q.getOrDefault("message_type", "1"), m.to);
    }

    private Map<String, Object> viewImage(Account me, Map<String, String> q) {
        int id = num(need(q, "message_id"), -1);
        String imageId = need(q, "attached_image_id");
        Msg found = null;
        for (Msg m : messages) {
            if (m.id == id && m.imageId.equals(imageId) && (m.from.equals(me.id) || m.to.equals(me.id))) found = m;
        }
        if (found == null) throw new ApiError(3, "画像が見つかりません");
        Account sender = accounts.get(found.from);
        boolean free = found.from.equals(me.id) || me.watched.contains(found.id) || sender != null && releasedWith(me, sender);
        if (!free) spend(me, points.get("image_view_cost").getAsInt());
        me.watched.add(found.id);
        Map<String, Object> r = ok();
        r.put("rest_pt", String.valueOf(me.points));
        r.put("attached_image_url", url(found.image));
        r.put("attached_image_id", found.imageId);
        r.put("message_id", String.valueOf(found.id));
        return r;
    }

    /** 514: the points left; the first notice not yet shown comes along as a pop-up message. */
    private Map<String, Object> restPoints(Account me) {
        Map<String, Object> r = ok();
        r.put("rest_pt", String.valueOf(me.points));
        r.put("info_type", "0");
        for (Notice n : noticeList) {
            if (n.to.equals(me.id) && !n.deleted && !n.popped) {
                n.popped = true;
                r.put("message", n.message);
                r.put("info_type", n.infoType);
                break;
            }
        }
        return r;
    }

    private Map<String, Object> deleteNotices(Account me, String ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (Notice n : noticeList) {
                if (String.valueOf(n.id).equals(id.trim()) && n.to.equals(me.id) && !n.deleted) {
                    n.deleted = true;
                    list.add(new LinkedHashMap<>(Map.of("target_u_info_ids", id.trim())));
                }
            }
        }
        return put(ok(), "list", list);
    }

    private List<Map<String, Object>> blockList(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : me.blocks) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("u_persons_id", id);
            m.put("name", v(accounts.get(id), "name"));
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> block(Account me, Account t) {
        if (t == me) throw new ApiError(3, "自分はブロックできません");
        me.blocks.add(t.id);
        me.favorites.remove(t.id);
        Map<String, Object> r = ok();
        r.put("target_id", t.id);
        r.put("list", blockList(me));
        return r;
    }

    private Map<String, Object> report(Account me, Account t) {
        if (t == me) throw new ApiError(3, "自分は通報できません");
        reports.add(new String[]{me.id, t.id, time(System.currentTimeMillis())});
        me.reported.add(t.id);
        return put(ok(), "target_id", t.id);
    }

    private Map<String, Object> resign(Account me, String reasonId) {
        for (JsonElement e : reasons) {
            if (e.getAsJsonObject().get("id").getAsString().equals(reasonId)) {
                me.resigned = true;
                me.resignReason = reasonId;
                me.bundleId = null;
                return ok();
            }
        }
        throw new ApiError(3, "退会理由が不正です");
    }

    private Map<String, Object> saveEmail(Account me, Map<String, String> q) {
        String email = q.getOrDefault("email", "").trim(), password = q.getOrDefault("exchange_password", "");
        if (email.isEmpty() || password.isEmpty()) throw new ApiError(3, "メールアドレスおよびパスワードを入力してください");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(3, "メールアドレスが正しくありません");
        for (Account a : accounts.values()) {
            if (a != me && !a.resigned && email.equalsIgnoreCase(a.email)) throw new ApiError(3, "このメールアドレスは既に使われています");
        }
        me.email = email;
        me.password = password;
        Map<String, Object> r = ok();
        r.put("email", email);
        r.put("exchange_password", password);
        return r;
    }

    /** 906: the account with this e-mail and password now belongs to the requesting device. */
    private Map<String, Object> takeOver(Account me, String bundle, Map<String, String> q) {
        String email = need(q, "email").trim(), password = q.getOrDefault("exchange_password", "");
        for (Account a : accounts.values()) {
            if (!a.resigned && !a.email.isEmpty() && a.email.equalsIgnoreCase(email) && a.password.equals(password)) {
                if (me != null && me != a) me.bundleId = null;
                a.bundleId = bundle;
                return profile(a);
            }
        }
        throw new ApiError(3, "メールアドレスまたはパスワードが違います");
    }

    // ---- points purchase ----

    JsonObject product(String productId) {
        for (JsonElement e : points.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("product_id").getAsString().equals(productId)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * 801: "message" is "signature:SIG,json:JSON" with the store's purchase JSON. Only a purchase
     * of a known product for this app, with a signature and a purchase token not seen before,
     * is accepted and adds the product's points.
     */
    private Map<String, Object> purchase(Account me, Map<String, String> q) {
        String productId = need(q, "product_id");
        String data = q.getOrDefault("message", "");
        JsonObject product = product(productId);
        String refusal = null;
        int split = data.indexOf(",json:");
        if (product == null) {
            refusal = "不明な商品です";
        } else if (!"google_purchase".equals(q.get("action_name")) || !data.startsWith("signature:") || split <= "signature:".length()) {
            refusal = "購入情報が正しくありません";
        } else {
            try {
                JsonObject json = JsonParser.parseString(data.substring(split + ",json:".length())).getAsJsonObject();
                String token = json.has("purchaseToken") ? json.get("purchaseToken").getAsString() : "";
                String jsonProduct = json.has("productId") ? json.get("productId").getAsString()
                        : json.has("productIds") ? json.getAsJsonArray("productIds").get(0).getAsString() : "";
                if (token.isEmpty() || !productId.equals(jsonProduct)
                        || !q.getOrDefault("package_name", "").equals(json.has("packageName") ? json.get("packageName").getAsString() : "")
                        || json.has("purchaseState") && json.get("purchaseState").getAsInt() != 0) {
                    refusal = "購入情報が正しくありません";
                } else if (!purchaseTokens.add(token)) {
                    refusal = "この購入は処理済みです";
                }
            } catch (RuntimeException e) {
                refusal = "購入情報が正しくありません";
            }
        }
        if (refusal == null) me.points += product.get("points").getAsInt();
        Map<String, Object> r = ok();
        r.put("message", refusal == null ? "" : refusal);
        r.put("purchased", refusal == null ? "1" : "0");
        r.put("pt", String.valueOf(me.points));
        r.put("rest_pt", String.valueOf(me.points));
        r.put("product_id", productId);
        r.put("price", product == null ? "0" : product.get("price").getAsString());
        return r;
    }

    /** The purchase page (GET {base}web/...puroduct_item_data?u=ID): one button per product. */
    synchronized String purchasePage(String userId) {
        Account a = userId == null ? null : accounts.get(userId);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>ポイント購入</h3>");
        if (a != null) html.append("<p id=\"pt\">保有ポイント: ").append(a.points).append("pt</p>");
        for (JsonElement e : points.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            html.append("<p><button onclick=\"jsinterface.launchPurchaseFlow('").append(p.get("product_id").getAsString())
                    .append("')\">").append(p.get("points").getAsString()).append("pt ¥").append(p.get("price").getAsString())
                    .append("</button></p>");
        }
        return html.append("</body></html>").toString();
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }
}
