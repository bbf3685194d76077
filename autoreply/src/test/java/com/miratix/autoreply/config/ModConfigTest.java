/*
 * Checks ModConfig.load against text written to config/autoreply.json. A missing or unparsable
 * file is replaced with defaults on disk. A legacy single key and an old provider name are moved
 * to Groq. Keys left out keep their defaults, and setMaxTokens clamps the token limit.
 */
package com.miratix.autoreply.config;

import static com.miratix.autoreply.TestGame.CONFIG_FILE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ModConfigTest {

    private static ModConfig loadFrom(String json) throws IOException {
        Files.createDirectories(CONFIG_FILE.getParent());
        Files.writeString(CONFIG_FILE, json);
        return ModConfig.load();
    }

    private static void assertDefaultsOnDisk() throws IOException {
        JsonObject saved = JsonParser.parseString(Files.readString(CONFIG_FILE)).getAsJsonObject();
        assertEquals("groq", saved.get("provider").getAsString());
        assertFalse(saved.get("enabled").getAsBoolean());
        assertEquals(100, saved.get("maxTokens").getAsInt());
    }

    @Test
    void writesDefaultsWhenThereIsNoFile() throws IOException {
        Files.deleteIfExists(CONFIG_FILE);
        ModConfig config = ModConfig.load();
        assertFalse(config.isEnabled());
        assertTrue(config.isRespondToPublicChat());
        assertDefaultsOnDisk();
    }

    @Test
    void replacesABrokenFileWithDefaults() throws IOException {
        // A file that is not JSON is not kept: after load, the disk holds the defaults.
        ModConfig config = loadFrom("{not json");
        assertEquals("groq", config.getProvider());
        assertDefaultsOnDisk();
    }

    @Test
    void migratesTheLegacyKeyAndClaudeToGroq() throws IOException {
        // The old "apiKey" becomes the Groq key, which getActiveApiKey returns once the provider
        // is groq.
        ModConfig config = loadFrom("{\"apiKey\": \"old-key\", \"provider\": \"claude\"}");
        assertEquals("groq", config.getProvider());
        assertEquals("old-key", config.getActiveApiKey());
    }

    @Test
    void keepsDefaultsForMissingKeys() throws IOException {
        // "GEMINI" in capitals still selects the Gemini key and model.
        ModConfig config = loadFrom("{\"provider\": \"GEMINI\", \"apiKeyGemini\": \"g-key\", \"enabled\": true}");
        assertEquals("g-key", config.getActiveApiKey());
        assertEquals("gemini-3.7-flash", config.getModelForProvider());
        assertTrue(config.isEnabled());
        assertTrue(config.isRespondToPrivateMessages());
        assertEquals(100, config.getMaxTokens());
    }

    @Test
    void setMaxTokensClampsTo10Through2000() {
        ModConfig config = new ModConfig();
        // 5 rises to the minimum of 10, and 5000 falls to the maximum of 2000.
        config.setMaxTokens(5);
        assertEquals(10, config.getMaxTokens());
        config.setMaxTokens(5000);
        assertEquals(2000, config.getMaxTokens());
    }
}
