package com.pelvatro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * A stand-in for the app's REST backend, which cannot be had here: a small server on 127.0.0.1
 * that serves every endpoint the app's Retrofit interfaces call, under /v1/. Prompt lists, tags,
 * bundles, static texts, tutorials and the dating options come from stubs/data/LANG.json;
 * conversations, their options and answers, profiles, favourites and suggestion clicks are kept in
 * memory; suggestions, dating openers and replies are computed from the request's text, prompt and
 * options; each bundle's image is a solid placeholder served under /v1/images/. The account is on
 * the free plan with no trial: no purchase can be made here.
 *
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=com.pelvatro.stub.BackendServer -Dexec.args="8080 stubs/data"
 * then run the app with -Dpelvatro.api=http://127.0.0.1:8080/v1/
 */
public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final Pattern LANG = Pattern.compile("^([^/]+)/(.*)$");

    private final Path dataDir;
    private final Map<String, JsonObject> data = new LinkedHashMap<>();
    final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    final Map<String, JsonObject> conversationOptions = new LinkedHashMap<>();
    public final Map<String, List<String>> answers = new LinkedHashMap<>();
    final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    final List<String> clicks = new ArrayList<>();
    private HttpServer server;

    public BackendServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer(Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        backend.start(port);
        System.out.println("backend on http://127.0.0.1:" + backend.port() + "/v1/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/v1/".length());
        if (path.startsWith("images/")) {
            image(ex, path);
            return;
        }
        String method = ex.getRequestMethod();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        Object answer;
        try {
            synchronized (this) {
                answer = route(method, path, body);
            }
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Object route(String method, String path, JsonObject body) {
        String[] p = path.split("/");
        if (p[0].equals("tutorials")) return Map.of("tutorials", lang("en").get("tutorials"));
        if (p[0].equals("account")) return account(method, p, body);
        if (p[0].equals("dating") && p.length > 1 && p[1].equals("conversations")) return dating(method, p, body);
        Matcher m = LANG.matcher(path);
        if (!m.matches()) return null;
        JsonObject d = lang(m.group(1));
        switch (method + " " + m.group(2)) {
            case "GET prompts": return Map.of("prompts", d.get("tags"));
            case "GET prompts/reply": return prompts(d, "reply");
            case "GET prompts/process": return prompts(d, "process");
            case "GET packages": return prompts(d, "packages");
            case "GET dating": return prompts(d, "dating");
            case "GET bundles": return Map.of("bundles", withImages(d.getAsJsonArray("bundles")));
            case "GET datingbundles": return Map.of("bundles", d.get("datingbundles"));
            case "GET statictext": return Map.of("suggestions", d.get("statictexts"));
            case "GET dating/init": return suggestions(strings(d, "openers"), List.of());
            case "POST suggestionsprompt": return suggestions(Rules.suggest(body), strings(body, "context"));
            case "PATCH suggestions/click": clicks.add(body.get("suggestion").getAsString()); return Map.of();
            default: return null;
        }
    }

    private Object account(String method, String[] p, JsonObject body) {
        if (p.length == 1) {
            if (!method.equals("DELETE")) return null;
            profiles.clear();
            return Map.of();
        }
        if (p[1].equals("plan")) return plan(new LinkedHashMap<>());
        if (p[1].equals("profiles")) return Map.of("profiles", new ArrayList<>(profiles.values()));
        if (!p[1].equals("profile")) return null;
        if (method.equals("PUT")) {
            if (body.get("profileId").getAsString().isEmpty()) body.addProperty("profileId", UUID.randomUUID().toString());
            profiles.put(body.get("profileId").getAsString(), body);
            return Map.of();
        }
        return method.equals("DELETE") && p.length == 3 && profiles.remove(p[2]) != null ? Map.of() : null;
    }

    private Object dating(String method, String[] p, JsonObject body) {
        if (p.length == 2) {
            switch (method) {
                case "GET": return Map.of("conversations", new ArrayList<>(conversations.values()));
                case "POST":
                    String id = UUID.randomUUID().toString();
                    body.addProperty("conversation_id", id);
                    conversations.put(id, body);
                    conversationOptions.put(id, defaultOptions());
                    return Map.of("conversation_id", id);
                case "PUT":
                    String cid = body.get("conversation_id").getAsString();
                    return conversations.replace(cid, body) == null ? null : Map.of();
                default: return null;
            }
        }
        if (p[2].equals("options") && p.length == 3) return defaultOptions();
        String id = p[2];
        if (!conversations.containsKey(id)) return null;
        if (p.length == 3) {
            if (!method.equals("DELETE")) return null;
            conversations.remove(id);
            conversationOptions.remove(id);
            answers.remove(id);
            return Map.of();
        }
        switch (method + " " + p[3]) {
            case "GET options": return conversationOptions.get(id);
            case "POST options":
            case "PUT options": conversationOptions.put(id, body); return Map.of();
            case "POST answer":
                answers.computeIfAbsent(id, k -> new ArrayList<>()).add(body.get("sentence").getAsString());
                return Map.of();
            case "POST reply":
                List<String> replies = Rules.reply(conversations.get(id), conversationOptions.get(id),
                        body.has("text") ? body.get("text").getAsString() : "",
                        body.has("k") ? body.get("k").getAsInt() : 5);
                Map<String, Object> out = plan(suggestions(replies, List.of()));
                out.put("replies", replies);
                return out;
            default: return null;
        }
    }

    /** The bundles, each pointing at its placeholder image on this server. */
    private JsonArray withImages(JsonArray bundles) {
        JsonArray out = bundles.deepCopy();
        for (JsonElement b : out) {
            JsonObject bundle = b.getAsJsonObject();
            bundle.addProperty("imgUrl", "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port()
                    + "/v1/images/" + bundle.get("id").getAsString() + ".png");
        }
        return out;
    }

    /** A bundle's placeholder image: a solid PNG in a colour of its own, made from the bundle's id. */
    private static void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    private JsonObject defaultOptions() {
        return lang("en").getAsJsonObject("datingOptions").deepCopy();
    }

    private Map<String, Object> prompts(JsonObject d, String list) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("prompts", d.get(list));
        out.put("promptCategories", d.get("promptCategories"));
        return plan(out);
    }

    private Map<String, Object> suggestions(List<String> sentences, List<String> context) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < sentences.size(); i++) {
            list.add(Map.of("sentence", sentences.get(i), "rank", i + 1, "tagIds", List.of(), "locked", false));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("suggestions", list);
        out.put("source", "stub");
        out.put("context", context);
        out.put("infiniteScrollEnable", false);
        return plan(out);
    }

    /** The free plan, no trial. */
    private static Map<String, Object> plan(Map<String, Object> out) {
        out.put("plan", "free");
        out.put("trial", false);
        return out;
    }

    /** The data of the language, or English's for a language segment that has no file. */
    private JsonObject lang(String code) {
        String c = code.toLowerCase(Locale.ROOT).split("-")[0];
        JsonObject loaded = data.get(c);
        if (loaded != null) return loaded;
        Path file = dataDir.resolve(c + ".json");
        if (!Files.exists(file)) return c.equals("en") ? new JsonObject() : lang("en");
        return data.computeIfAbsent(c, k -> {
            try {
                return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement s : e.getAsJsonArray()) out.add(s.getAsString());
        return out;
    }

    /** The suggestion rules: each works on the words of the request's text. */
    static class Rules {
        static List<String> words(String text) {
            return Arrays.stream(text.trim().split("[\\s]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
        }

        static String key(List<String> words) {
            return words.stream().map(w -> w.replaceAll("[^\\p{L}\\p{N}]", ""))
                    .max(Comparator.comparingInt(String::length)).orElse("that");
        }

        static String sentence(String s) {
            String t = s.trim().replaceAll("[.!?,;:]+$", "");
            return t.isEmpty() ? t : Character.toUpperCase(t.charAt(0)) + t.substring(1);
        }

        /**
         * Three suggestions for the text under the prompt (SuggestionsRequest: text, context, prompt,
         * page). Page 1 (or 0) answers the whole text, each later page the text less one more of its
         * first words; past its last word the page is empty.
         */
        static List<String> suggest(JsonObject body) {
            String text = body.has("text") ? body.get("text").getAsString() : "";
            if (text.isBlank()) text = String.join(" ", strings(body, "context"));
            int page = body.has("page") ? Integer.parseInt(body.get("page").getAsString()) : 1;
            List<String> all = words(text);
            List<String> w = all.subList(Math.min(all.size(), Math.max(page, 1) - 1), all.size());
            if (w.isEmpty()) return List.of();
            String s = sentence(String.join(" ", w));
            String k = key(w);
            String prompt = body.has("prompt") ? body.get("prompt").getAsString() : "";
            List<String> out;
            switch (prompt) {
                case "shorter":
                    out = List.of(sentence(String.join(" ", w.subList(0, Math.max(1, w.size() / 2)))) + ".",
                            sentence(k) + ".", sentence(String.join(" ", w.subList(0, Math.max(1, (w.size() * 3) / 4)))) + ".");
                    break;
                case "polite":
                    out = List.of("Please, " + s.toLowerCase(Locale.ROOT) + ". Thank you!",
                            "Would you mind: " + s.toLowerCase(Locale.ROOT) + "?", "Kindly note: " + s + ".");
                    break;
                case "question":
                    out = List.of(s + "?", "What do you think about " + k + "?", "Could you tell me more: " + s.toLowerCase(Locale.ROOT) + "?");
                    break;
                case "enthusiastic":
                    out = List.of(s + "!", s.toUpperCase(Locale.ROOT) + "!", "Wow, " + s.toLowerCase(Locale.ROOT) + "!");
                    break;
                default:
                    out = List.of("Thanks for your message about " + k + ".", "I hear you: " + s.toLowerCase(Locale.ROOT) + ".",
                            "Let me get back to you on " + k + ".");
            }
            return out;
        }

        /** k replies to the partner's message, after the conversation's partner name and chosen options. */
        static List<String> reply(JsonObject conversation, JsonObject options, String text, int k) {
            String name = conversation.get("name").getAsString();
            List<String> chosen = new ArrayList<>();
            if (options != null && options.has("options")) {
                for (JsonElement o : options.getAsJsonArray("options")) {
                    if (o.getAsJsonObject().get("option_key").getAsString().equals("mood")) chosen.addAll(strings(o.getAsJsonObject(), "selected_values"));
                }
            }
            String mood = chosen.isEmpty() ? "curious" : chosen.get(0);
            String topic = key(words(text.isBlank() ? "you" : text));
            List<String> all = List.of(
                    "That's lovely, " + name + "! Tell me more about " + topic + ".",
                    "Ha, " + topic + "? I'm " + mood + " now, " + name + ".",
                    "I like how you talk about " + topic + ". What else do you enjoy?",
                    name + ", " + topic + " sounds fun. Shall we do it together?",
                    "You made me smile with " + topic + ".");
            return all.subList(0, Math.min(Math.max(k, 0), all.size()));
        }
    }
}
