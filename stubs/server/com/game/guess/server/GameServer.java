// Stand-in for the game server: an HTTP server on 127.0.0.1 that answers every ApiClient call with
// JSON made from the request ({"code":0,"msg":"...","result":...}), keeps uploads and serves them
// back, and accepts the log uploads.
package com.game.guess.server;

import com.game.guess.core.ApiConfig;
import com.game.guess.core.LogConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class GameServer extends Dispatcher {

    /** A received request's query, form and text-part fields, and its file part if any. */
    public static class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] bytes;
    }

    private final MockWebServer web = new MockWebServer();
    /** uid -> the comma-separated dates that checkUploadLog asks that user to upload. */
    public final Map<String, String> uploadDates = new ConcurrentHashMap<>();
    /** What a contributed question costs (getGameConfig's vbi.postTopic). */
    public volatile int postTopicCost = 10;
    /** Names of the banners getAdvList lists. */
    public final List<String> banners = new CopyOnWriteArrayList<>(Arrays.asList("draw", "guess"));
    /** Room number -> whether it is a system room. */
    public final Map<Integer, Boolean> rooms = new ConcurrentSkipListMap<>();
    /** ukey -> the room last created or joined. */
    public final Map<String, Integer> lastRooms = new ConcurrentHashMap<>();
    /** Served path (as in the returned address) -> the uploaded audio or image. */
    public final Map<String, Upload> files = new ConcurrentHashMap<>();
    public final List<Upload> logUploads = new CopyOnWriteArrayList<>();
    public final List<JSONObject> questions = new CopyOnWriteArrayList<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> playerIds = new LinkedHashMap<>();
    private int nextRoom = 1000;

    /** Starts on a free port and points ApiConfig.baseUrl and LogConfig.uploadUrl at this server. */
    public GameServer start() throws IOException {
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        ApiConfig.baseUrl = url();
        LogConfig.uploadUrl = url() + "LOG/upload.json";
        return this;
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    public String url() {
        return "http://127.0.0.1:" + web.getPort() + "/";
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        requests.add(r);
        try {
            return handle(r);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private synchronized MockResponse handle(RecordedRequest r) throws JSONException, IOException {
        Upload in = read(r);
        Map<String, String> f = in.fields;
        String path = HttpUrl.parse("http://h" + r.getPath()).encodedPath();
        if (path.startsWith("/files/")) {
            Upload file = files.get(path.replaceFirst("@.*", ""));
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file.bytes));
        }
        if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) {
                img.setRGB(i % 64, i / 64, path.replaceFirst("@.*", "").hashCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
        }
        switch (path) {
            case "/USER/loginVsPass.json":
                String account = f.get("account"), password = passwords.get(account == null ? "" : account);
                if (account == null || account.isEmpty()) {
                    return reply(1, "account is empty", null);
                }
                if (password != null && !password.equals(f.get("password"))) {
                    return reply(1, "wrong password", null);
                }
                passwords.put(account, String.valueOf(f.get("password")));
                return reply(0, "ok", new JSONObject().put("saveKey", "key-" + account));
            case "/CONFIG/adv.json":
                JSONArray list = new JSONArray();
                for (String name : banners) {
                    list.put(new JSONObject().put("name", name).put("picUrl", url() + "img/" + name + ".png")
                            .put("sort", list.length()).put("targetUrl", ""));
                }
                return reply(0, "ok", new JSONObject().put("bannerInfo", list)
                        .put("pointInfo", new JSONObject().put("name", "point").put("picUrl", url() + "img/point.png")));
            case "/CONFIG/game.json":
                return reply(0, "ok", new JSONObject().put("vbi", new JSONObject().put("postTopic", postTopicCost)));
            case "/QUESTION/play.json":
            case "/QUESTION/punish.json":
                String text = path.contains("play") ? f.get("question") : f.get("title");
                if (text == null || text.isEmpty() || path.contains("play") && (f.get("tips") == null || f.get("tips").isEmpty())) {
                    return reply(3, "question is empty", null);
                }
                JSONObject question = new JSONObject(f).put("kind", path.contains("play") ? "play" : "punish");
                if (questions.toString().contains(question.toString())) {
                    return reply(4, "question already submitted", null);
                }
                questions.add(question);
                return reply(0, "ok", new JSONObject().put("id", questions.size()));
            case "/LOG/check.json":
                return reply(0, "ok", uploadDates.containsKey(f.get("uid")) ? uploadDates.get(f.get("uid")) : "");
            case "/LOG/upload.json":
                logUploads.add(in);
                return reply(0, "ok", new JSONObject().put("size", in.bytes == null ? 0 : in.bytes.length));
        }
        String ukey = f.get("ukey");
        if (ukey == null || ukey.isEmpty()) {
            return reply(401, "not logged in", null);
        }
        JSONObject self = player(ukey.replaceFirst("^key-", ""));
        switch (path) {
            case "/USER/login.json":
                return reply(0, "ok", self.put("vaeServer", url().substring(0, url().length() - 1)).putOpt("roomNum", lastRooms.get(ukey)));
            case "/USER/nearby.json":
                JSONArray list = new JSONArray();
                for (String account : playerIds.keySet().toArray(new String[0])) {
                    JSONObject p = player(account);
                    int distance = Math.abs(p.getInt("id") - self.getInt("id")) * 100;
                    if (distance > 0) {
                        list.put(p.put("dist", distance + "m"));
                    }
                }
                return reply(0, "ok", list);
            case "/ROOM/create.json":
                return reply(0, "ok", room(ukey, nextRoom++, false));
            case "/ROOM/fastJoin.json":
                for (Map.Entry<Integer, Boolean> room : rooms.entrySet()) {
                    if (room.getValue()) {
                        return reply(0, "ok", room(ukey, room.getKey(), true));
                    }
                }
                return reply(0, "ok", room(ukey, nextRoom++, true));
            case "/ROOM/join.json":
                int number = Integer.parseInt(f.get("roomNum"));
                Boolean system = rooms.get(number);
                return system == null ? reply(2, "room " + number + " does not exist", null) : reply(0, "ok", room(ukey, number, system));
            case "/ROOM/lastRoom.json":
                Integer last = lastRooms.get(ukey);
                return reply(0, "ok", new JSONObject().put("isExists", last != null && rooms.containsKey(last)).putOpt("roomNum", last));
            case "/app/third/guessword/uploadMusic.json":
            case "/app/third/guessword/uploadImg.json":
                if (in.bytes == null) {
                    return reply(3, "no file", null);
                }
                HttpUrl served = HttpUrl.parse(url()).newBuilder().addPathSegment("files")
                        .addPathSegment(String.valueOf(files.size() + 1)).addPathSegment(in.fileName).build();
                files.put(served.encodedPath(), in);
                boolean image = path.endsWith("Img.json");
                return reply(0, "ok", new JSONObject().put(image ? "imgurl" : "url", served.encodedPath())
                        .put(image ? "imgurlfull" : "urlfull", served.toString()));
        }
        return new MockResponse().setResponseCode(404);
    }

    private JSONObject player(String account) throws JSONException {
        Integer id = playerIds.get(account);
        if (id == null) {
            playerIds.put(account, id = 10001 + playerIds.size());
        }
        return new JSONObject().put("id", id).put("name", account).put("pic", url() + "img/avatar" + id + ".png").put("sex", 1 + id % 2);
    }

    private JSONObject room(String ukey, int number, boolean system) throws JSONException {
        rooms.put(number, system);
        lastRooms.put(ukey, number);
        return new JSONObject().put("roomNum", String.valueOf(number)).put("server", "127.0.0.1:" + web.getPort()).put("isSystem", system);
    }

    private static MockResponse reply(int code, String msg, Object result) throws JSONException {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new JSONObject().put("code", code).put("msg", msg).putOpt("result", result).toString());
    }

    private static Upload read(RecordedRequest r) {
        Upload u = new Upload();
        byte[] body = r.getBody().snapshot().toByteArray();
        String type = String.valueOf(r.getHeader("Content-Type"));
        fields(u, HttpUrl.parse("http://h" + r.getPath()));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            fields(u, HttpUrl.parse("http://h/?" + new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/")) {
            byte[] all = new byte[body.length + 2], delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            all[0] = '\r';
            all[1] = '\n';
            System.arraycopy(body, 0, all, 2, body.length);
            for (int i = find(all, delimiter, 0), next; i >= 0 && (next = find(all, delimiter, i + delimiter.length)) >= 0; i = next) {
                int end = find(all, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), i + delimiter.length);
                String head = new String(all, i, end - i, StandardCharsets.UTF_8), name = between(head, "; name=\""), file = between(head, "; filename=\"");
                byte[] content = Arrays.copyOfRange(all, end + 4, next);
                u.fields.put(name, file == null ? new String(content, StandardCharsets.UTF_8) : file);
                if (file != null) {
                    u.fileName = file;
                    u.bytes = content;
                }
            }
        }
        return u;
    }

    private static void fields(Upload u, HttpUrl url) {
        for (String name : url.queryParameterNames()) {
            u.fields.put(name, url.queryParameter(name));
        }
    }

    private static String between(String s, String start) {
        int i = s.indexOf(start);
        return i < 0 ? null : s.substring(i + start.length(), s.indexOf('"', i + start.length()));
    }

    private static int find(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
