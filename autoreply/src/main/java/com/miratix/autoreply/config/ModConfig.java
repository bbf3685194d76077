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
 * Configuration manager for the auto-reply mod.
 * Handles loading/saving config from the filesystem, as JSON in config/autoreply.json.
 */
public class ModConfig {

    /**
     * Pretty printing keeps the saved file readable and hand-editable between runs.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("autoreply.json");

    /**
     * Cached instance. Either getInstance or load sets it, so a direct load call replaces the
     * shared config that open screens hold.
     */
    private static ModConfig INSTANCE;

    // API settings
    private String provider = "groq";            // groq, openai, or gemini
    private String apiKeyGroq = "";
    private String apiKeyOpenAI = "";
    private String apiKeyGemini = "";

    // AI behavior
    private String systemPrompt = "You are a friendly and funny Minecraft player. "
            + "Reply in short, natural messages like in a game chat. Never exceed 1-2 sentences.";

    // Triggers & behavior
    private boolean enabled = false;
    private boolean debugMode = false;
    private boolean respondToPublicChat = true;
    private boolean respondToPrivateMessages = true;

    // Limits
    private int maxTokens = 100;

    // Getters
    public String getProvider() { return provider; }
    public String getApiKeyGroq() { return apiKeyGroq; }
    public String getApiKeyOpenAI() { return apiKeyOpenAI; }
    public String getApiKeyGemini() { return apiKeyGemini; }

    /**
     * Any provider other than "openai" or "gemini" (in any letter case) falls back to the Groq
     * key. This keeps the choice in step with getModelForProvider and with the screen's key
     * routing.
     */
    public String getActiveApiKey() {
        return switch (provider.toLowerCase()) {
            case "openai" -> apiKeyOpenAI;
            case "gemini" -> apiKeyGemini;
            default -> apiKeyGroq;
        };
    }

    public String getSystemPrompt() { return systemPrompt; }
    public boolean isEnabled() { return enabled; }
    public boolean isDebugMode() { return debugMode; }
    public boolean isRespondToPublicChat() { return respondToPublicChat; }
    public boolean isRespondToPrivateMessages() { return respondToPrivateMessages; }
    public int getMaxTokens() { return maxTokens; }

    /**
     * Uses the same fallback rule as getActiveApiKey, so an unknown provider always pairs the Groq
     * key with the Groq model.
     */
    public String getModelForProvider() {
        return switch (provider.toLowerCase()) {
            case "openai" -> "gpt-5.6-luna";
            case "gemini" -> "gemini-3.7-flash";
            default -> "llama-3.3-70b-versatile";
        };
    }

    // Setters (used by ConfigScreen)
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
     * Clamps to 10..2000. For example, 5 becomes 10, 5000 becomes 2000 and 150 stays 150. Values
     * that come from the JSON file skip this clamp because Gson sets fields directly.
     */
    public void setMaxTokens(int maxTokens) { this.maxTokens = Math.max(10, Math.min(2000, maxTokens)); }

    // --- Persistence (filesystem only) ---

    public static ModConfig getInstance() {
        // The first call builds the config lazily and unsynchronized. Later calls return the same
        // object until load runs again.
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    /**
     * Never returns null. A missing, empty or unreadable file falls through to a fresh default
     * config, which is then written back to disk.
     */
    public static ModConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson leaves a field at its initializer default when the key is absent from the
                // file, so a partial config keeps defaults for the missing keys.
                INSTANCE = GSON.fromJson(reader, ModConfig.class);
                // Gson yields null for an empty file, so defaults are used instead.
                if (INSTANCE == null) {
                    INSTANCE = new ModConfig();
                }
                // Migrate old single apiKey config
                if (INSTANCE.apiKeyGroq.isEmpty() && INSTANCE.apiKeyGemini.isEmpty() && INSTANCE.apiKeyOpenAI.isEmpty()) {
                    // The file is read a second time as a raw tree because the single "apiKey"
                    // field has no matching member here. Any failure in this step is swallowed so
                    // it can't discard an otherwise valid config.
                    try (Reader legacyReader = Files.newBufferedReader(CONFIG_PATH)) {
                        JsonObject obj = JsonParser.parseReader(legacyReader).getAsJsonObject();
                        if (obj.has("apiKey")) {
                            // An old single key is stored as the Groq key only, and only when all
                            // three provider keys came back empty.
                            INSTANCE.apiKeyGroq = obj.get("apiKey").getAsString();
                        }
                        if (INSTANCE.provider.equalsIgnoreCase("claude")) {
                            INSTANCE.provider = "groq"; // Fallback for deprecated claude
                        }
                    } catch (Exception ignored) {}
                }
                // Fallback for deprecated claude. This also runs when a provider key is set, so an old
                // "claude" provider is still mapped to "groq" when the legacy block above was skipped.
                if (INSTANCE.provider.equalsIgnoreCase("claude")) {
                    INSTANCE.provider = "groq";
                }
                // Returning here skips the save at the end, so a loaded config is not rewritten.
                return INSTANCE;
            } catch (Exception e) {
                System.err.println("[AutoReply] Failed to load config: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // This point is reached when the file is absent or failed to parse. In both cases the file
        // is overwritten with defaults, which replaces a broken file.
        INSTANCE = new ModConfig();
        INSTANCE.save();
        return INSTANCE;
    }

    /**
     * Errors are logged and never thrown, so callers can't tell whether the write succeeded.
     */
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
