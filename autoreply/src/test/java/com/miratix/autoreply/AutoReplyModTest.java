/*
 * Starts the mod through GameLauncher.loadMods with no config file and checks three things. A
 * config with replies disabled is written. R opens the settings screen once a player has joined.
 * An enabled config without a Groq key shows a local hint in the HUD instead of asking a provider.
 */
package com.miratix.autoreply;

import static com.miratix.autoreply.TestGame.CLIENT;
import static com.miratix.autoreply.TestGame.CONFIG_FILE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miratix.autoreply.screen.ConfigScreen;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import stubs.GameLauncher;

class AutoReplyModTest {

    @Test
    void theLoaderStartsTheModFromItsManifest() throws Exception {
        Files.deleteIfExists(CONFIG_FILE);
        GameLauncher.loadMods();
        assertTrue(Files.readString(CONFIG_FILE).contains("\"enabled\": false"));

        CLIENT.join("Steve", "Alex");
        CLIENT.pressKey(TestGame.R);
        CLIENT.tick();
        assertInstanceOf(ConfigScreen.class, CLIENT.getScreen());

        CLIENT.method_1507(null);
        TestGame.config("{\"enabled\": true}");
        TestGame.chat("<Alex> hello");
        CLIENT.tick();
        assertEquals(List.of("[AutoReply] No API key set for GROQ. Press R to add one."), TestGame.hud());
    }
}
