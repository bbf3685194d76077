/*
 * Drives the chat listener through the Fabric message events and ticks the client until a reply
 * appears. It then compares the sent chat lines, msg commands and HUD lines. Each test begins with
 * Steve as the player, Alex joined, and the mod enabled with the valid Groq key. The provider
 * server echoes the prompt, so each expected reply reads "You said: Alex says: ...".
 */
package com.miratix.autoreply.chat;

import static com.miratix.autoreply.TestGame.CLIENT;
import static com.miratix.autoreply.TestGame.KEY;
import static com.miratix.autoreply.TestGame.chat;
import static com.miratix.autoreply.TestGame.config;
import static com.miratix.autoreply.TestGame.connection;
import static com.miratix.autoreply.TestGame.hud;
import static com.miratix.autoreply.TestGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miratix.autoreply.TestGame;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_640;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatListenerTest {

    /**
     * The closing brace is left off so tests can append settings, for example ENABLED + ",
     * \"debugMode\": true}".
     */
    private static final String ENABLED = "{\"enabled\": true, \"apiKeyGroq\": \"" + KEY + "\"";

    @BeforeAll
    static void startGame() throws IOException {
        TestGame.start();
    }

    @BeforeEach
    void joinWorld() throws IOException {
        CLIENT.join("Steve", "Alex");
        config(ENABLED + "}");
    }

    private static void game(String line, boolean overlay) {
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(line), overlay);
    }

    @Test
    void repliesToPublicChatInPublicAndToWhispersByMsg() throws Exception {
        chat("<Alex> hello");
        // Waiting for each reply before sending the next line keeps the sent list in a fixed
        // order, so it can be compared exactly.
        tickUntil(() -> connection().sentChat.size() == 1);
        // Colour codes and a bracketed rank before the name still give Alex as the sender.
        game("§c[VIP] Alex§f: how are you", false);
        tickUntil(() -> connection().sentChat.size() == 2);
        // An arrow or colon in the message text is part of the text.
        chat("<Alex> note: go -> there");
        tickUntil(() -> connection().sentChat.size() == 3);
        assertEquals(List.of("You said: Alex says: hello", "You said: Alex says: how are you",
                "You said: Alex says: note: go -> there"), connection().sentChat);
        assertTrue(hud().contains("§a[AutoReply] → You said: Alex says: hello"));

        // A whisper is answered with a msg command to the sender instead of a public chat line.
        chat("Alex whispers to you: hi");
        tickUntil(() -> !connection().sentCommands.isEmpty());
        assertEquals(List.of("msg Alex You said: Alex says: hi"), connection().sentCommands);
    }

    @Test
    void readsTheArrowAndFromFormsAsWhispersAndSkipsRankWords() throws Exception {
        // A rank word is never the sender, even when a tab-list display name holds it.
        connection().method_2880().add(new class_640(new GameProfile(UUID.randomUUID(), "Kai"), class_2561.method_43470("§c[Admin] Kai")));
        chat("Alex -> me: one");
        chat("From Alex: two");
        chat("Alex [Admin] whispers to you: three");
        tickUntil(() -> connection().sentCommands.size() == 3);
        // The three whispers are all pending at once, so replies may come back in any order; hence
        // the sort.
        assertEquals(List.of("msg Alex You said: Alex says: one", "msg Alex You said: Alex says: three",
                "msg Alex You said: Alex says: two"), connection().sentCommands.stream().sorted().toList());
    }

    @Test
    void answersNothingItMustNotAnswer() throws Exception {
        config(ENABLED + ", \"debugMode\": true}");
        // Steve is the player, so his own line is skipped.
        assertIgnored(() -> chat("<Steve> hello"), "[AutoReply debug] Ignored: own message");
        // Bob did not join, so no sender is accepted.
        assertIgnored(() -> chat("<Bob> hello"), "[AutoReply debug] Ignored: no sender or text found");
        // An overlay game message is dropped without even a debug line.
        assertIgnored(() -> game("<Alex> hello", true), null);
        config(ENABLED + ", \"debugMode\": true, \"respondToPrivateMessages\": false}");
        assertIgnored(() -> chat("Alex whispers to you: hi"), "[AutoReply debug] Ignored: replies to DMs are off");
        config(ENABLED + ", \"debugMode\": true, \"respondToPublicChat\": false}");
        assertIgnored(() -> chat("<Alex> hi"), "[AutoReply debug] Ignored: replies to public chat are off");
        config("{\"enabled\": false, \"apiKeyGroq\": \"" + KEY + "\", \"debugMode\": true}");
        // A disabled mod shows nothing, even with debug on.
        assertIgnored(() -> chat("<Alex> hi"), null);
        config("{\"enabled\": true}");
        // The missing-key hint shows even without debug mode.
        assertIgnored(() -> chat("<Alex> hi"), "[AutoReply] No API key set for GROQ. Press R to add one.");
    }

    private static void assertIgnored(Runnable deliver, String lastLine) {
        // Clearing first makes the last HUD line belong to this delivery.
        hud().clear();
        deliver.run();
        CLIENT.tick();
        assertTrue(connection().sentChat.isEmpty() && connection().sentCommands.isEmpty());
        // An "Asking" line would mean a request was started, so its absence shows no provider was
        // called.
        assertTrue(hud().stream().noneMatch(line -> line.startsWith("[AutoReply] Asking")), hud().toString());
        // null stands for a HUD with no lines at all.
        assertEquals(lastLine, hud().isEmpty() ? null : hud().get(hud().size() - 1));
    }

    @Test
    void aRefusedKeyIsShownLocallyAndNothingIsSent() throws Exception {
        config("{\"enabled\": true, \"apiKeyGroq\": \"wrong\"}");
        chat("<Alex> hello");
        tickUntil(() -> hud().stream().anyMatch(line -> line.startsWith("[AutoReply] Reply failed")));
        // The provider's 401 message arrives through AIClient's "Error: " text, after the
        // listener's "Reply failed: " prefix.
        assertTrue(hud().contains("[AutoReply] Reply failed: Error: HTTP 401: Invalid API Key"));
        assertTrue(connection().sentChat.isEmpty());
    }
}
