package com.miratix.autoreply.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Mod configuration stored as JSON in config/autoreply.json.
 */
public class ModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("autoreply.json");

    private static ModConfig INSTANCE;

    // === Config fields ===
    private String provider = "groq";            // groq, openai, or gemini
    private String apiKeyGroq = "";
    private String apiKeyOpenAI = "";
    private String apiKeyGemini = "";
    private String systemPrompt = "You are a friendly and funny Minecraft player. " +
            "Reply in short, natural messages like in a game chat. Never exceed 1-2 sentences.";
    private boolean enabled = false;             // Disabled by default
    private boolean debugMode = false;
    private boolean respondToPublicChat = true;
    private boolean respondToPrivateMessages = true;
    private int maxTokens = 100;

    // === Getters ===

    public String getProvider() { return provider; }
    public String getApiKeyGroq() { return apiKeyGroq; }
    public String getApiKeyOpenAI() { return apiKeyOpenAI; }
    public String getApiKeyGemini() { return apiKeyGemini; }

    /**
     * Returns the API key for the currently selected provider.
     */
    public String getActiveApiKey() {
        // Matching is case-insensitive, and any unknown provider name falls back to the Groq key.
        return switch (provider.toLowerCase()) {
            case "openai" -> apiKeyOpenAI;
            case "gemini" -> apiKeyGemini;
            case "groq"   -> apiKeyGroq;
            default       -> apiKeyGroq;
        };
    }

    public String getSystemPrompt() { return systemPrompt; }
    public boolean isEnabled() { return enabled; }
    public boolean isDebugMode() { return debugMode; }
    public boolean isRespondToPublicChat() { return respondToPublicChat; }
    public boolean isRespondToPrivateMessages() { return respondToPrivateMessages; }
    public int getMaxTokens() { return maxTokens; }

    /**
     * Returns the default model name for the selected provider.
     */
    public String getModelForProvider() {
        // Follows the same fallback as getActiveApiKey, so the model and the key always belong to
        // the same provider.
        return switch (provider.toLowerCase()) {
            case "openai" -> "gpt-5.6-luna";
            case "gemini" -> "gemini-3.7-flash";
            case "groq"   -> "llama-3.3-70b-versatile";
            default       -> "llama-3.3-70b-versatile";
        };
    }

    // === Setters ===

    public void setProvider(String provider) { this.provider = provider; }
    public void setApiKeyGroq(String apiKeyGroq) { this.apiKeyGroq = apiKeyGroq; }
    public void setApiKeyOpenAI(String apiKeyOpenAI) { this.apiKeyOpenAI = apiKeyOpenAI; }
    public void setApiKeyGemini(String apiKeyGemini) { this.apiKeyGemini = apiKeyGemini; }
    public void setSystemPrompt(String systemPrompt) { this.systemPrompt = systemPrompt; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
    public void setRespondToPublicChat(boolean respondToPublicChat) { this.respondToPublicChat = respondToPublicChat; }
    public void setRespondToPrivateMessages(boolean respondToPrivateMessages) { this.respondToPrivateMessages = respondToPrivateMessages; }
    /**
     * Clamps to the range 10..2000, so setMaxTokens(5) stores 10 and setMaxTokens(5000) stores
     * 2000. Values read from JSON by load() skip this setter and are not clamped.
     */
    public void setMaxTokens(int maxTokens) { this.maxTokens = Math.max(10, Math.min(2000, maxTokens)); }

    // === Static methods ===

    public static ModConfig getInstance() {
        // This is lazy and unsynchronized. Calling load() directly also replaces INSTANCE.
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public static ModConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson leaves a field at its initializer default when the key is absent from the
                // file, so a partial config keeps defaults for the missing keys. An empty file
                // makes fromJson return null, which the next line replaces.
                INSTANCE = GSON.fromJson(reader, ModConfig.class);
                if (INSTANCE == null) INSTANCE = new ModConfig();

                // Migration: if old format had "apiKey" field, migrate to apiKeyGroq
                if (INSTANCE.apiKeyGroq.isEmpty() && INSTANCE.apiKeyGemini.isEmpty() && INSTANCE.apiKeyOpenAI.isEmpty()) {
                    // Try reading the raw JSON for legacy "apiKey" field
                    try (Reader legacyReader = Files.newBufferedReader(CONFIG_PATH)) {
                        // The file is read a second time as a raw tree because ModConfig has no
                        // "apiKey" field, so Gson drops that key on the typed read. Any parse or
                        // cast failure here is swallowed and the config loaded so far is kept.
                        JsonObject obj = JsonParser.parseReader(legacyReader).getAsJsonObject();
                        if (obj.has("apiKey")) {
                            // An old single key is stored as the Groq key only, and only when all
                            // three provider keys came back empty.
                            INSTANCE.apiKeyGroq = obj.get("apiKey").getAsString();
                        }
                        // Migrate old "claude" provider name to "groq"
                        if (INSTANCE.provider.equalsIgnoreCase("claude")) {
                            INSTANCE.provider = "groq";
                        }
                    } catch (Exception ignored) {}
                }

                // Migrate old "claude" provider name to "groq"
                if (INSTANCE.provider.equalsIgnoreCase("claude")) {
                    // This also runs when a provider key is set, so an old "claude" provider is
                    // still mapped to "groq" even when the legacy block above was skipped.
                    INSTANCE.provider = "groq";
                }

                return INSTANCE;
            } catch (Exception e) {
                // A config file that exists but cannot be read or parsed falls through to the
                // default below, and save() then overwrites that file with the defaults.
                System.err.println("[AutoReply] Failed to load config: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Create default config
        INSTANCE = new ModConfig();
        INSTANCE.save();
        return INSTANCE;
    }

    public void save() {
        try {
            // Creates the config directory first so the writer does not fail on a fresh install.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
            System.out.println("[AutoReply] Config saved to " + CONFIG_PATH);
        } catch (Exception e) {
            System.err.println("[AutoReply] Failed to save config: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
