/*
 * Stand-in for the app's own PHP backend at dreamsync.example / www.dreamsync.example, with its ad
 * settings, purchase check and AI answer service, none of which can be had here. It serves HTTPS on
 * 127.0.0.1:443 and keeps its state in memory. The JVM reaches it through settings only:
 * jdk.net.hosts.file=stubs/backend/hosts and the key store that the build makes with keytool
 * (javax.net.ssl.keyStore, also the trust store). Tests and the README's start command start it.
 */
package stub.backend;

import com.renrenix.rememberdreams.util.MCrypt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLServerSocketFactory;

public class PhpBackend {
    /** Words that make the AI service flag a dream instead of answering. */
    static final List<String> FLAGGED = Arrays.asList("kill", "weapon", "violence");
    static final String[] GUIDE = {
            "Write your dream down as soon as you wake up",
            "Note the feeling the dream left you with",
            "Look for people and places that come back",
            "Keep the diary beside your bed",
            "Give each dream a short title"};
    private static PhpBackend running;
    private ServerSocket server;

    final Map<String, Integer> userIds = new HashMap<>();
    final Map<Integer, String> names = new HashMap<>();
    /** Uploaded dreams: id, user_id, title, body, date, language. */
    final List<Map<String, String>> dreams = new ArrayList<>();
    final Map<String, Integer> clicks = new HashMap<>();
    final Map<String, JSONArray> backups = new HashMap<>();
    final Set<String> notifiedTokens = new HashSet<>();
    final Set<String> paidTokens = new HashSet<>();
    /** What check_ads.php answers: the ad timings (ms) and the limits. */
    public final JSONObject adSettings = new JSONObject();
    int nextUserId = 1;
    int nextDreamId = 1;
    int guideTurn = 0;
    final Random random = new Random();

    /** Starts the stand-in once for this JVM and returns it. */
    public static synchronized PhpBackend start() throws Exception {
        if (running == null) {
            PhpBackend backend = new PhpBackend();
            backend.adSettings.put("error", 0).put("first_inter", 180000).put("inters_interval", 300000)
                    .put("max_analyse_hour", 5).put("not_valid_countries", "co---eg---jp");
            final ServerSocket server = SSLServerSocketFactory.getDefault()
                    .createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        Thread t = new Thread(() -> backend.serve(socket));
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
            backend.server = server;
            running = backend;
        }
        return running;
    }

    /** Stops serving, as a backend that can't be reached; the next start() serves anew, with no state. */
    public static synchronized void stop() throws IOException {
        if (running != null) running.server.close();
        running = null;
    }

    /** The billing side: only a test's own call marks a purchase token paid. */
    public synchronized void markPaid(String token) {
        paidTokens.add(token);
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            // The JDK sends a URL's spaces raw: the target is all between the method and " HTTP/".
            int start = requestLine.indexOf(' ') + 1;
            String target = requestLine.substring(start, requestLine.lastIndexOf(" HTTP/"));
            int length = 0;
            // Only a Content-Length body is read here; a chunked body, which a web server would
            // accept, comes through empty.
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String answer;
            synchronized (this) {
                answer = handle(path.substring(path.lastIndexOf('/') + 1), params, body);
            }
            String status = answer == null ? "403 Forbidden" : "200 OK";
            byte[] bytes = (answer == null ? "refused" : answer).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Answers one request; null refuses it (403), as for a code that does not match the uid. */
    String handle(String endpoint, Map<String, String> p, String body) throws Exception {
        String uid = p.getOrDefault("uid", "");
        Integer userId = userIds.get(uid);
        switch (endpoint) {
            case "checkonline.php":
                return "ok";
            case "check_ads.php":
                return adSettings.toString();
            case "notify_purchase.php":
                notifiedTokens.add(p.getOrDefault("p_token", ""));
                return "{\"error\":0}";
            case "purchase_check.php":
                return "{\"error\":" + (paidTokens.contains(p.getOrDefault("p_token", "")) ? 0 : 1) + "}";
            case "ask_ai9.php":
                return answerAi(p);
            case "getFriendDreams.php":
                return dreamList(p.getOrDefault("friend_id", ""), null, null);
            case "getdreamlist.php":
                return dreamList(null, p.getOrDefault("language", ""), null);
            case "getdreamlistsearch.php":
                return dreamList(null, null, p.getOrDefault("keywords", "").toLowerCase());
            case "checkUserClicks.php":
                return new JSONObject().put("clicks", clicks.getOrDefault(uid, 0)).toString();
            case "save_dreams.php":
                JSONObject saved = new JSONObject(body);
                if (!codeMatches(saved.optString("code"), saved.optString("uid"))) return null;
                String code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
                backups.put(code, saved.getJSONArray("dreams"));
                return new JSONObject().put("code", code).toString();
            case "insertclick.php":
                // The uid carries where the ad was: "--T" (top) or "--B" (bottom).
                uid = uid.replaceFirst("--[TB]$", "");
                if (!codeMatches(p.get("code"), uid)) return null;
                clicks.merge(uid, 1, Integer::sum);
                return "ok";
        }
        if (!codeMatches(p.get("code"), uid)) return null;
        switch (endpoint) {
            case "insertnewuser.php":
                if (userId == null) {
                    userIds.put(uid, nextUserId);
                    names.put(nextUserId, "dreamer" + nextUserId);
                    nextUserId++;
                }
                return "ok";
            case "getDreamsUserId.php":
                return new JSONObject().put("id", userId == null ? 0 : userId).toString();
            case "updateDreamerName.php":
                String name = p.getOrDefault("name", "");
                if (userId == null || name.isEmpty() || findUser(name) != null) return "{\"status\":1}";
                names.put(userId, name);
                return "{\"status\":0}";
            case "findDreamsUser.php":
                Integer friend = findUser(p.getOrDefault("name", ""));
                return friend == null ? "{\"status\":1}" : new JSONObject().put("status", 0).put("friend_id", friend).toString();
            case "insertdream2.php":
                if (userId == null) return "{\"id\":0}";
                Map<String, String> dream = findDream(p.getOrDefault("did", ""), userId);
                if (dream == null) {
                    dream = new HashMap<>();
                    dream.put("id", String.valueOf(nextDreamId++));
                    dream.put("user_id", String.valueOf(userId));
                    dreams.add(dream);
                }
                for (String key : new String[]{"title", "body", "date", "language"}) dream.put(key, p.getOrDefault(key, ""));
                return "{\"id\":" + dream.get("id") + "}";
            case "deleteDream.php":
                Map<String, String> gone = userId == null ? null : findDream(p.getOrDefault("dream_id", ""), userId);
                return "{\"status\":" + (gone != null && dreams.remove(gone) ? 0 : 1) + "}";
            case "load_cloud_dreams.php":
                JSONArray answer = new JSONArray();
                JSONArray backup = backups.get(p.getOrDefault("curr_code", ""));
                for (int i = 0; backup != null && i < backup.length(); i++) {
                    JSONObject d = backup.getJSONObject(i);
                    answer.put(new JSONObject().put("title", encode(d.optString("title"))).put("body", encode(d.optString("body")))
                            .put("date", encode(d.optString("date"))).put("dreamid", encode(d.optString("dream_id"))));
                }
                return answer.toString();
            case "delete_cloud_dreams.php":
                return backups.remove(p.getOrDefault("curr_code", "")) != null ? "ok" : "fail";
        }
        return null;
    }

    Integer findUser(String name) {
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            if (e.getValue().equals(name)) return e.getKey();
        }
        return null;
    }

    Map<String, String> findDream(String id, int userId) {
        for (Map<String, String> d : dreams) {
            if (d.get("id").equals(id) && d.get("user_id").equals(String.valueOf(userId))) return d;
        }
        return null;
    }

    /** Uploaded dreams, newest first, of one user, in one language or holding the keywords. */
    String dreamList(String userId, String language, String keywords) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = dreams.size() - 1; i >= 0; i--) {
            Map<String, String> d = dreams.get(i);
            if (userId != null && !d.get("user_id").equals(userId)) continue;
            if (language != null && !d.get("language").equals(language)) continue;
            if (keywords != null && !(d.get("title") + " " + d.get("body")).toLowerCase().contains(keywords)) continue;
            list.put(new JSONObject().put("title", encode(d.get("title"))).put("body", encode(d.get("body")))
                    .put("date", encode(d.get("date"))));
        }
        return list.toString();
    }

    /** "dream": an answer made from the subject's own words, or flagged; "guide": tips joined by "---". */
    String answerAi(Map<String, String> p) throws Exception {
        String type = p.getOrDefault("type_query", "");
        if (type.equals("guide")) {
            List<String> tips = new ArrayList<>();
            for (int i = 0; i < 3; i++) tips.add(GUIDE[(guideTurn + i) % GUIDE.length]);
            guideTurn++;
            return new JSONObject().put("error", 0).put("response", String.join("---", tips)).toString();
        }
        if (!type.equals("dream")) return "{\"error\":1}";
        Set<String> words = new LinkedHashSet<>();
        for (String w : p.getOrDefault("subject", "").toLowerCase().split("[^\\p{L}]+")) {
            if (FLAGGED.contains(w)) return "{\"error\":0,\"flagged\":1}";
            if (w.length() > 3 && words.size() < 3) words.add(w);
        }
        String response = words.isEmpty() ? ""
                : "Dreaming of " + String.join(", ", words) + " shows what is on your mind these days.";
        return new JSONObject().put("error", 0).put("response", response).toString();
    }

    /** The request code is the hex of the uid encrypted with MCrypt's key: it must decrypt to the uid. */
    static boolean codeMatches(String code, String uid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MCrypt.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(MCrypt.IV.getBytes(StandardCharsets.UTF_8)));
            byte[] bytes = new byte[code.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).equals(uid);
        } catch (Exception e) {
            return false;
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // a raw value (the AI subject) that is not URL-encoded stays as it is
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }

    /** List values go out URL-encoded: the app decodes them with transformTextBack. */
    static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
