/*
 * Sends one chat turn to a hosted model and returns its answer as a plain string. getResponse
 * builds the JSON body in one of two forms: Gemini's generateContent form, or the chat-completions
 * form used for both OpenAI and Groq. It then sends the body on the shared HttpClient, and
 * readReply picks the text out of the reply. Every failure becomes text instead of an exceptional
 * completion, so callers can show the result without a try block. This covers errors thrown while
 * building the request, errors from the network, and a bad status or body. testConnection reuses
 * the same address and key-header helpers for a GET of the models list.
 */
package com.miratix.autoreply.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Asks Groq, OpenAI or Gemini for a chat reply. Provider names match as in ModConfig: case-insensitive,
 * and anything unknown is Groq. The system property autoreply.apiBase, when set, replaces the scheme
 * and host of every address; it is read at each request.
 */
public class AIClient {

    private static final String GROQ = "https://api.groq.com";
    private static final String OPENAI = "https://api.openai.com";
    private static final String GEMINI = "https://generativelanguage.googleapis.com";
    /**
     * One client serves every instance and testConnection. Its 10-second limit covers only
     * connecting; request() adds a 30-second limit to each whole exchange.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final String provider;
    private final String apiKey;
    private final String model;
    private final String systemPrompt;
    private final int maxTokens;

    public AIClient(String provider, String apiKey, String model, String systemPrompt, int maxTokens) {
        // Lower-cased once, so every equals check below can be exact. A null provider throws
        // NullPointerException here in the constructor, not later in getResponse.
        this.provider = provider.toLowerCase();
        this.apiKey = apiKey;
        this.model = model;
        this.systemPrompt = systemPrompt;
        this.maxTokens = maxTokens;
    }

    /**
     * Completes with the trimmed reply, or with a text beginning "Error:" that says why there is
     * none; it never completes exceptionally, since the callers only read the string.
     */
    public CompletableFuture<String> getResponse(String senderName, String message) {
        // The sender's name goes into the user text, so "Alex" and "hi" give "Alex says: hi". The
        // system prompt travels separately.
        String userMessage = senderName + " says: " + message;
        try {
            JsonObject body = new JsonObject();
            String url;
            if (provider.equals("gemini")) {
                url = url(GEMINI, "/v1beta/models/" + model + ":generateContent");
                // Gemini takes the system prompt as a content with no role, hence the null here.
                // Its token limit goes under generationConfig.maxOutputTokens.
                body.add("systemInstruction", content(null, systemPrompt));
                JsonArray contents = new JsonArray();
                contents.add(content("user", userMessage));
                body.add("contents", contents);
                JsonObject generationConfig = new JsonObject();
                generationConfig.addProperty("maxOutputTokens", maxTokens);
                body.add("generationConfig", generationConfig);
            } else {
                // Any name other than "openai" or "gemini" takes Groq's OpenAI-compatible path, so
                // "claude" is sent to Groq.
                url = provider.equals("openai") ? url(OPENAI, "/v1/chat/completions") : url(GROQ, "/openai/v1/chat/completions");
                body.addProperty("model", model);
                JsonArray messages = new JsonArray();
                messages.add(message("system", systemPrompt));
                messages.add(message("user", userMessage));
                body.add("messages", messages);
                // The same maxTokens value goes to OpenAI as max_completion_tokens and to Groq as
                // max_tokens.
                body.addProperty(provider.equals("openai") ? "max_completion_tokens" : "max_tokens", maxTokens);
            }
            HttpRequest request = request(provider, apiKey, url)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            // A non-200 status is turned into text by readReply. A failed send reaches
            // exceptionally wrapped in CompletionException, which reason unwraps.
            return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenApply(this::readReply)
                    .exceptionally(e -> "Error: " + reason(e));
        } catch (RuntimeException e) {
            // Building can throw before anything is sent. For example, URI.create rejects a model
            // name with a space, and header rejects a null key. Such errors come back as an
            // already completed future.
            return CompletableFuture.completedFuture("Error: " + reason(e));
        }
    }

    /**
     * Lists the provider's models with the key: "OK" when accepted, else the reason.
     */
    public static CompletableFuture<String> testConnection(String provider, String apiKey) {
        String name = provider.toLowerCase();
        String url = switch (name) {
            case "openai" -> url(OPENAI, "/v1/models");
            case "gemini" -> url(GEMINI, "/v1beta/models");
            default -> url(GROQ, "/openai/v1/models");
        };
        try {
            return HTTP.sendAsync(request(name, apiKey, url).GET().build(), HttpResponse.BodyHandlers.ofString())
                    .thenApply(response -> response.statusCode() == 200 ? "OK" : failure(response))
                    .exceptionally(AIClient::reason);
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture(reason(e));
        }
    }

    /**
     * Takes the first candidate's first part for Gemini, or the first choice's message content
     * otherwise. A non-JSON body, a missing field, an empty array or a null text all throw inside
     * the try and end as one fixed error text.
     */
    private String readReply(HttpResponse<String> response) {
        if (response.statusCode() != 200) {
            return "Error: " + failure(response);
        }
        try {
            JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();
            String reply = provider.equals("gemini")
                    ? body.getAsJsonArray("candidates").get(0).getAsJsonObject().getAsJsonObject("content")
                            .getAsJsonArray("parts").get(0).getAsJsonObject().get("text").getAsString()
                    : body.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message")
                            .get("content").getAsString();
            // A reply of "  hi\n" comes back as "hi".
            return reply.trim();
        } catch (RuntimeException e) {
            return "Error: no reply in the response";
        }
    }

    private static String url(String realBase, String path) {
        return System.getProperty("autoreply.apiBase", realBase) + path;
    }

    private static HttpRequest.Builder request(String provider, String apiKey, String url) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30));
        // Expects an already lower-cased name, as both callers pass. Gemini gets the key in
        // x-goog-api-key; OpenAI and Groq get it as a Bearer Authorization header.
        return provider.equals("gemini")
                ? builder.header("x-goog-api-key", apiKey)
                : builder.header("Authorization", "Bearer " + apiKey);
    }

    private static JsonObject message(String role, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", text);
        return message;
    }

    /** A Gemini content: its role, when given, and one text part. */
    private static JsonObject content(String role, String text) {
        JsonObject part = new JsonObject();
        part.addProperty("text", text);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject content = new JsonObject();
        if (role != null) {
            content.addProperty("role", role);
        }
        content.add("parts", parts);
        return content;
    }

    /** The status and the provider's error message, or the body when it holds none. */
    private static String failure(HttpResponse<String> response) {
        String detail = response.body();
        try {
            // Replaces the raw body with error.message when the body holds it. If the body is not
            // JSON or lacks that field, the raw body stays, so status 500 with body "down" gives
            // "HTTP 500: down".
            detail = JsonParser.parseString(detail).getAsJsonObject().getAsJsonObject("error").get("message").getAsString();
        } catch (RuntimeException ignored) {
        }
        return "HTTP " + response.statusCode() + ": " + detail;
    }

    private static String reason(Throwable e) {
        // Unwraps the CompletionException that async failures arrive in, so the real cause is
        // named. A cause with no message gives its class name, for example "ConnectException".
        Throwable cause = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
        return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
    }
}
