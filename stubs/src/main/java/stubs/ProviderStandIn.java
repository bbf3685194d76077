package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the HTTP endpoints of the three AI providers (Groq, OpenAI, Gemini), in each one's
 * request and response form. It accepts one API key; a chat reply is built from the request's last
 * user message, cut to the request's token limit counted in words.
 * Usage: ProviderStandIn [port] [apiKey]
 */
public class ProviderStandIn {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String apiKey = args.length > 1 ? args[1] : "gsk_local";
        start(port, apiKey);
        System.out.println("AI providers' stand-in on http://localhost:" + port + " accepting key " + apiKey);
    }

    /** Starts the server; port 0 takes a free port. */
    public static HttpServer start(int port, String apiKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                try {
                    handle(exchange, apiKey);
                } catch (RuntimeException e) {
                    // A body not in the provider's form, such as a missing token limit.
                    send(exchange, 400, error("Malformed request: " + e));
                }
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, String apiKey) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Gemini also takes the key as a key query parameter; here only the header counts.
        boolean gemini = path.startsWith("/v1beta/");
        String givenKey = gemini ? exchange.getRequestHeaders().getFirst("x-goog-api-key")
                : exchange.getRequestHeaders().getFirst("Authorization");
        if (!(gemini ? apiKey : "Bearer " + apiKey).equals(givenKey)) {
            send(exchange, 401, error(gemini ? "API key not valid. Please pass a valid API key." : "Invalid API Key"));
            return;
        }
        if (exchange.getRequestMethod().equals("GET") && Arrays.asList("/openai/v1/models", "/v1/models", "/v1beta/models").contains(path)) {
            send(exchange, 200, gemini ? "{\"models\":[{\"name\":\"models/stand-in\"}]}" : "{\"object\":\"list\",\"data\":[{\"id\":\"stand-in\"}]}");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 404, error("Unknown path " + path));
            return;
        }
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.startsWith("/v1beta/models/") && path.endsWith(":generateContent")) {
            JsonArray contents = request.getAsJsonArray("contents");
            String text = contents.get(contents.size() - 1).getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject().get("text").getAsString();
            JsonElement limit = request.getAsJsonObject("generationConfig").get("maxOutputTokens");
            JsonObject part = new JsonObject();
            part.addProperty("text", reply(text, limit.getAsInt()));
            send(exchange, 200, "{\"candidates\":[{\"content\":{\"role\":\"model\",\"parts\":[" + part + "]}}]}");
        } else if (path.equals("/openai/v1/chat/completions") || path.equals("/v1/chat/completions")) {
            // Groq takes max_tokens; OpenAI takes max_completion_tokens.
            JsonElement limit = request.get(path.startsWith("/openai/") ? "max_tokens" : "max_completion_tokens");
            String text = null;
            for (JsonElement message : request.getAsJsonArray("messages")) {
                if (message.getAsJsonObject().get("role").getAsString().equals("user")) {
                    text = message.getAsJsonObject().get("content").getAsString();
                }
            }
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", reply(text, limit.getAsInt()));
            // A bare completion; the real replies also carry fields such as an id, the model,
            // usage and a finish reason.
            send(exchange, 200, "{\"choices\":[{\"index\":0,\"message\":" + message + "}]}");
        } else {
            send(exchange, 404, error("Unknown path " + path));
        }
    }

    private static String reply(String userText, int maxWords) {
        String[] words = ("You said: " + userText).trim().split("\\s+");
        return String.join(" ", Arrays.copyOf(words, Math.min(words.length, maxWords)));
    }

    /**
     * Only a message here; the real error bodies also carry fields such as a code, type or status.
     */
    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
