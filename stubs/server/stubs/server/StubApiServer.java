package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web API server, which can't be had: a small HTTP server on this machine
 * (JDK HttpServer and Gson, no Android classes) that keeps its own state in memory and answers
 * every request type the app sends, as PROTOCOL/README describe: POST {base}api/{type} with a
 * URL-encoded or multipart form carrying bundle_id, package_name, platform_code and the screen's
 * fields; reply {"result":0,"status":0,"message":"", ...data at the top level}. Uploaded images
 * are served at GET {base}images/{name}, the points purchase page at GET {base}web/...puroduct_item_data.
 * Fixed lists and seed users are read from stubs/server/data/ (or the folder in -Dstub.data).
 *
 * <pre>
 * type  fields in (besides bundle_id, package_name, platform_code) -> fields out
 * 101   -                                   -> pref_list[{id,name,city_list[{id,name}]}]
 * 102   -                                   -> master_list[{param_name,name,item_list[{id,name,selected}]}]
 * 104   -                                   -> list[{id,name}] (withdrawal reasons)
 * 201   -                                   -> own profile: u_persons_id,name,pref,pref_id,city,city_id,sex_id,age,birthday,
 *                                              income_id,income,height("170cm"),figure_type_id,figure_type,m_favorite_types_id,
 *                                              favorite_type,m_jobs_id,job,m_hobbies_id,hobby,self_intro,long_self_introduction,
 *                                              image_url,email,exchange_password,pt,rest_pt,gps_gap,open_* flags,lati,long,
 *                                              last_access_time,is_push_notification,is_reception_autolink,
 *                                              sub_images[{id,key,image_path,authorized}]; result 11 for an unknown device
 * 202   name,sex,birthday,m_prefectures_id,m_citys_id,height,m_annual_incomes_id,m_figure_types_id,self_introduction,
 *       long_self_introduction (a form with name registers or updates), push_notification_id, gps_latitude,
 *       gps_longitude; multipart files image (main), sub1..sub4  -> own profile as 201 (11 if unknown and no name)
 * 205   -                                   -> own profile (main image deleted)
 * 206   u_person_images_id                  -> own profile (sub image deleted)
 * 300   type ("1" footprints: who viewed me, "3" my favourites)
 *                                           -> list[user]; user = {u_persons_id,type,name,age,sex,sex_id,pref,city,area,
 *                                              distance,self_intro,long_self_introduction,image_url,lati,long,favorite_type,
 *                                              job,hobby} (+time for footprints)
 * 301   - (uses the saved search conditions and gps)  -> list[user]
 * 302   target_u_persons_id (records a footprint) -> person_type,target_u_persons_id,sex,image_url,name,birthday,age,pref,
 *                                              city,area,income,figure_type,height,favorite_type,job,hobby,self_intro,
 *                                              can_send_message,can_attach_image,target_favorite_flag,target_limit_flag,
 *                                              target_fav_count,long_self_introduction,ex_self_introduction,sub_images,
 *                                              limit_released_term,use_pt_unlock_limit,use_pt_watch_profile_image
 * 303/4 target_u_persons_id                 -> target_id,target_favorite_flag,list[user] (favourites after the change)
 * 305   target_u_persons_id                 -> target_id,rest_pt,target_limit_released_flag(int),target_limit_released;
 *                                              14 when points are short
 * 306   -                                   -> list[user] (cards)
 * 307   target_id, message_type             -> target_id,rest_pt,target_limit_released_flag(int),target_limit_released
 * 308   -                                   -> list[user] (users not talked with yet)
 * 400   -                                   -> distance_range,sex,min_age,max_age,min_height,max_height,m_annual_incomes_id,
 *                                              m_figure_types_id,image_exists,m_prefectures_id,keyword,sort_type
 * 401   any of the 400 fields               -> the saved conditions as 400
 * 500   section ("0" all talks, "1" favourites, "2" notices), page (1-based, 20 a page)
 *                                           -> section,page,has_next,list[{message_type,is_push_notification,authorized,
 *                                              other_authorized,target_id,message,image_url,name,age,area,time,sex,unread,
 *                                              unread_count,is_mine,self_intro,info_type,pref,city,attached_image,friend_req_sel}]
 * 501   message_type ("1" user, "3" office, "2" notice), target_id (user id, "0" office, notice id)
 *                                           -> room: target_id,message_type,name,age,sex,pref,city,area,self_intro,
 *                                              target_image_url,can_send_message(int),can_attach_image(int),use_pt_unlock_limit,
 *                                              use_pt_watch_personal_image,limit_released_term,target_limit_released_flag,
 *                                              target_limit_released,rest_pt,list[{message_id,is_mine(int),message_type(int),
 *                                              message,time,attached_image_id,attached_image_url,name,sex}] (marks them read)
 * 502   target_id (message_type "5")        -> target_id,list[{u_persons_id,name}] (my block list)
 * 504   target_id, message_type, message; multipart file image  -> room as 501
 * 505   target_u_persons_id, message_id, attached_image_id  -> rest_pt,attached_image_url,attached_image_id,message_id; 14
 * 514   -                                   -> rest_pt,info_type; message = a notice not popped up yet
 * 516   target_u_info_ids (comma-joined)    -> list[{target_u_info_ids}]
 * 517   -                                   -> list[{u_persons_id,name}]
 * 801   product_id, action_name, message ("signature:SIG,json:PURCHASE_JSON")
 *                                           -> purchased ("1" new valid purchase, else "0"),pt,rest_pt,product_id,price
 * 901   type ("1" topics, "2" terms, "3" privacy, "4" legal) -> list[{title,message}]
 * 903   target_u_persons_id                 -> target_id
 * 904   m_withdrawal_reasons_id             -> - (the account is closed; its device gets 11 afterwards)
 * 905   email, exchange_password            -> email,exchange_password
 * 906   email, exchange_password            -> own profile of the account, now bound to the requesting bundle_id
 * </pre>
 * Errors: result 11 unknown device, 14 not enough points, 3 bad request (with a message).
 */
public class StubApiServer {

    public static final int DEFAULT_PORT = 18089;
    private static final String BOUNDARY = "boundary=";
    private static final Map<Integer, StubApiServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final int port;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final StubApi api = new StubApi(StubApi.dataDir());

    private StubApiServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on the port, or returns the one already running on it in this JVM. */
    public static synchronized StubApiServer start(int port) {
        StubApiServer server = RUNNING.get(port);
        if (server == null) {
            try {
                server = new StubApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (StubApiServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops all state: the seed users only, as after start. */
    public void reset() {
        api.reset();
    }

    public static void main(String[] args) {
        start(DEFAULT_PORT);
        System.out.println("Stub API server listening on http://localhost:" + DEFAULT_PORT + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + port : host) + "/";
            if (path.startsWith("/api/") && "POST".equals(exchange.getRequestMethod())) {
                int type;
                try {
                    type = Integer.parseInt(path.substring("/api/".length()));
                } catch (NumberFormatException e) {
                    send(exchange, 404, "text/plain", "no such request".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                byte[] body = exchange.getRequestBody().readAllBytes();
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data") && contentType.contains(BOUNDARY)) {
                    parseMultipart(body, contentType.substring(contentType.indexOf(BOUNDARY) + BOUNDARY.length()), params, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                String json = GSON.toJson(api.handle(type, params, files, base));
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && api.image(path.substring("/images/".length())) != null) {
                send(exchange, 200, "image/png", api.image(path.substring("/images/".length())));
            } else if (path.startsWith("/web/") && path.endsWith("puroduct_item_data")) {
                Map<String, String> query = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery(), query);
                send(exchange, 200, "text/html; charset=utf-8", api.purchasePage(query.get("u")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "a=1&b=x+y&" as the app's writeUrlEncodedForm writes it (list values arrive comma-joined). */
    static void parseForm(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * multipart/form-data as HttpUploadTask writes it: text parts by name, file parts (with a
     * filename) by name into files. Parts without a header block are skipped.
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headers = indexOf(body, headerEnd, start);
            if (headers >= 0 && headers < end) {
                String head = new String(body, start, headers - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headers + headerEnd.length, Math.max(headers + headerEnd.length, end));
                Matcher name = NAME.matcher(head);
                if (name.find()) {
                    if (FILE_NAME.matcher(head).find()) {
                        files.put(name.group(1), data);
                    } else {
                        params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
