/*
 * Exercises the settings screen through its own widgets. R opens it, widgets are found by the
 * start of their message, and rendering into a recording context shows the status text. Each test
 * starts with no screen open, Steve and Alex joined, and a config enabled with the valid Groq key
 * and a limit of 50. The tests cover four behaviours: the provider button keeping a typed key per
 * provider, the test button staying inactive while a check runs, Save writing the fields and
 * changing the next reply, and Cancel leaving file and config as they were.
 */
package com.miratix.autoreply.screen;

import static com.miratix.autoreply.TestGame.CLIENT;
import static com.miratix.autoreply.TestGame.CONFIG_FILE;
import static com.miratix.autoreply.TestGame.KEY;
import static com.miratix.autoreply.TestGame.chat;
import static com.miratix.autoreply.TestGame.config;
import static com.miratix.autoreply.TestGame.connection;
import static com.miratix.autoreply.TestGame.hud;
import static com.miratix.autoreply.TestGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miratix.autoreply.TestGame;
import com.miratix.autoreply.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {

    @BeforeAll
    static void startGame() throws IOException {
        TestGame.start();
    }

    @BeforeEach
    void joinWorld() throws IOException {
        CLIENT.method_1507(null);
        CLIENT.join("Steve", "Alex");
        config("{\"enabled\": true, \"apiKeyGroq\": \"" + KEY + "\", \"maxTokens\": 50}");
    }

    private static ConfigScreen pressR() {
        CLIENT.pressKey(TestGame.R);
        CLIENT.tick();
        return (ConfigScreen) CLIENT.getScreen();
    }

    /** The widget whose message starts with the given text. */
    @SuppressWarnings("unchecked")
    private static <T extends class_339> T widget(ConfigScreen screen, String message) {
        // Prefix matching finds labels that end in a changing value, such as "Provider: GROQ". The
        // first match wins, and no match throws NoSuchElementException.
        return (T) screen.children().stream()
                .filter(child -> child.method_25369().getString().startsWith(message)).findFirst().orElseThrow();
    }

    private static List<String> drawn(ConfigScreen screen) {
        class_332 context = new class_332();
        // Renders once, so status lines such as "Connecting..." can be read from what was drawn.
        screen.method_25394(context, 0, 0, 0);
        return context.drawn;
    }

    @Test
    void rOpensTheScreenOnlyWhileAPlayerExists() {
        // With no player, pressing R opens nothing and the screen stays null.
        CLIENT.field_1724 = null;
        assertNull(pressR());
        CLIENT.join("Steve");
        assertInstanceOf(ConfigScreen.class, pressR());
    }

    @Test
    void theProviderButtonCyclesAndKeepsEachProvidersKey() {
        ConfigScreen screen = pressR();
        class_4185 provider = widget(screen, "Provider: ");
        class_342 key = widget(screen, "API Key");
        // Starting on GROQ, each press moves to the next provider and shows that provider's own
        // key. OPENAI and GEMINI start empty. Back on GROQ, the field holds "typed before OPENAI",
        // the text typed while GROQ was shown. One more press shows OpenAI's "typed before
        // GEMINI".
        for (String next : List.of("OPENAI", "GEMINI", "GROQ")) {
            key.method_1852("typed before " + next);
            provider.press();
            assertEquals("Provider: " + next, provider.method_25369().getString());
            assertEquals(next.equals("GROQ") ? "typed before OPENAI" : "", key.method_1882());
        }
        provider.press();
        assertEquals("typed before GEMINI", key.method_1882());
    }

    @Test
    void theTestButtonIsInactiveUntilTheProvidersAnswer() throws Exception {
        ConfigScreen screen = pressR();
        class_4185 test = widget(screen, "Test connection");
        test.press();
        // The button is inactive as soon as the check starts and becomes active again once the
        // answer arrives.
        assertFalse(test.field_22763);
        assertTrue(drawn(screen).contains("Connecting..."));
        tickUntil(() -> test.field_22763);
        assertTrue(drawn(screen).contains("Connection OK"));

        // The check uses the text typed in the key field, not the saved key.
        ConfigScreenTest.<class_342>widget(screen, "API Key").method_1852("wrong");
        test.press();
        tickUntil(() -> test.field_22763);
        assertTrue(drawn(screen).contains("Failed: HTTP 401: Invalid API Key"));
    }

    @Test
    void saveWritesTheScreensFieldsAndTheNextReplyUsesANewClient() throws Exception {
        // A first reply is made with a refused key, so the later success shows that Save replaced
        // that key for the next reply.
        config("{\"enabled\": true, \"apiKeyGroq\": \"wrong\", \"maxTokens\": 50}");
        chat("<Alex> hello");
        tickUntil(() -> hud().stream().anyMatch(line -> line.startsWith("[AutoReply] Reply failed")));

        ConfigScreen screen = pressR();
        ConfigScreenTest.<class_342>widget(screen, "API Key").method_1852(KEY);
        // Spaces around the prompt are trimmed on save, leaving "Be brief.".
        ConfigScreenTest.<class_342>widget(screen, "Prompt").method_1852(" Be brief. ");
        // A token value that is not a number is saved as 100, not the 50 loaded earlier.
        ConfigScreenTest.<class_342>widget(screen, "Tokens").method_1852("many");
        // Debug turns on and DMs turn off, while public chat keeps its true value.
        ConfigScreenTest.<class_4185>widget(screen, "Debug: OFF").press();
        ConfigScreenTest.<class_4185>widget(screen, "DMs: ON").press();
        ConfigScreenTest.<class_4185>widget(screen, "Save").press();
        assertNull(CLIENT.getScreen());

        JsonObject saved = JsonParser.parseString(Files.readString(CONFIG_FILE)).getAsJsonObject();
        assertEquals(KEY, saved.get("apiKeyGroq").getAsString());
        assertEquals("Be brief.", saved.get("systemPrompt").getAsString());
        assertEquals(100, saved.get("maxTokens").getAsInt());
        assertTrue(saved.get("enabled").getAsBoolean() && saved.get("debugMode").getAsBoolean());
        assertTrue(saved.get("respondToPublicChat").getAsBoolean());
        assertFalse(saved.get("respondToPrivateMessages").getAsBoolean());

        chat("<Alex> hello");
        tickUntil(() -> !connection().sentChat.isEmpty());
        assertEquals(List.of("You said: Alex says: hello"), connection().sentChat);
    }

    @Test
    void cancelLeavesTheFileAndTheConfigAsTheyWere() throws Exception {
        String before = Files.readString(CONFIG_FILE);
        ConfigScreen screen = pressR();
        ConfigScreenTest.<class_342>widget(screen, "API Key").method_1852("other");
        // The toggle changes only the screen's state; after Cancel the loaded config still reports
        // enabled.
        ConfigScreenTest.<class_4185>widget(screen, "Auto reply: ACTIVE").press();
        ConfigScreenTest.<class_4185>widget(screen, "Cancel").press();
        assertNull(CLIENT.getScreen());
        // The file text is unchanged.
        assertEquals(before, Files.readString(CONFIG_FILE));
        assertTrue(ModConfig.getInstance().isEnabled());
    }
}
