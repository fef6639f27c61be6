/*
 * Stand-in for the feedback HTTP API (the hosts in URLConfig), which cannot be had here. A small
 * working server on loopback, from its own data file (stubs/host/feedback-api.json): it answers
 * the four paths PAppActive calls in the CommonResult form, decrypts what HttpUtils.encry
 * encrypted, keeps each posted feedback and counts clicks per question. The app reaches it through
 * the JVM's proxy setting (http.proxyHost/http.proxyPort), so no code names a local address.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's feedback API calls from a loopback HTTP server whose data comes from
 * DATA_FILE. start reads that file, binds a free port and points the JVM-wide http.proxyHost and
 * http.proxyPort at the server, and stop clears both, so a second start before stop repoints every
 * HTTP call. Request bodies are Base64 AES/ECB text, decrypted with the file's key. Posted
 * feedback and per-question click counts live only in memory and are lost with the object. Every
 * reply is sent with HTTP status 200, and a failure, 404 included, shows only as a nonzero
 * resultCode in the JSON body.
 */
public class FeedbackApiServer {

    public static final String DATA_FILE = "stubs/host/feedback-api.json";

    private final HttpServer server;
    private final JsonObject data;
    private final List<Map<String, Object>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private FeedbackApiServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy at it.
     */
    public static FeedbackApiServer start() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        FeedbackApiServer api = new FeedbackApiServer(JsonParser.parseString(json).getAsJsonObject());
        api.server.start();
        System.setProperty("http.proxyHost", api.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
        return api;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Each feedback posted, decrypted: uuid, contactType, feedbackContent, feedbackType, feedbackImage. */
    public List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public int clicks(String questionId) {
        return clicks.getOrDefault(questionId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject result;
        try {
            result = answer(path, readBody(exchange.getRequestBody()));
        } catch (Exception e) {
            result = failure(1, "bad request: " + e.getMessage());
        }
        byte[] bytes = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, String body) throws Exception {
        if (path.endsWith("/api/commonQuestion/getCommonQuestionList")) {
            JsonObject list = new JsonObject();
            list.add("questionList", data.get("questionList"));
            return success(list);
        }
        if (path.endsWith("/api/system/getDictNames")) {
            String category = decrypt(body).get("dictCategory").getAsString();
            JsonElement names = data.getAsJsonObject("dicts").get(category);
            if (names == null) {
                return failure(2, "no dictionary " + category);
            }
            JsonObject dict = new JsonObject();
            dict.add("dictNames", names);
            return success(dict);
        }
        if (path.endsWith("/api/commonQuestion/clickQuestion")) {
            String questionId = decrypt(body).get("questionId").getAsString();
            if (!questionExists(questionId)) {
                return failure(3, "no question " + questionId);
            }
            clicks.merge(questionId, 1, Integer::sum);
            return success(null);
        }
        if (path.endsWith("/api/feedback/save")) {
            JsonObject feedback = decrypt(body);
            if (!feedback.has("feedbackContent") || !feedback.has("feedbackType")) {
                return failure(4, "feedbackContent and feedbackType are needed");
            }
            feedbacks.add(gson.fromJson(feedback, Map.class));
            return success(null);
        }
        return failure(404, "no such path " + path);
    }

    private boolean questionExists(String questionId) {
        for (JsonElement section : data.getAsJsonArray("questionList")) {
            JsonArray questions = section.getAsJsonObject().getAsJsonArray("nextListInfo");
            for (JsonElement question : questions) {
                if (questionId.equals(question.getAsJsonObject().get("questionId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject decrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = data.get("key").getAsString().getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(body.trim()));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject success(JsonElement load) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", 0);
        result.addProperty("message", "ok");
        if (load != null) {
            result.add("data", load);
        }
        return result;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("message", message);
        return result;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
