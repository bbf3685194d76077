/*
 * Test helpers that start the mod against a local provider server, rewrite and reload its config,
 * deliver chat lines and tick the client until a condition holds. start() must run before replies
 * can work, because it initializes the mod and sets autoreply.apiBase, which AIClient reads at
 * each request.
 */
package com.miratix.autoreply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miratix.autoreply.config.ModConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import stubs.ProviderStandIn;

/** The mod started on the stand-in client, with the providers' stand-in on a free port. */
public final class TestGame {

    public static final String KEY = "gsk_test";
    /**
     * 82 is the GLFW key code for R.
     */
    public static final int R = 82;
    public static final Path CONFIG_FILE = Path.of("config", "autoreply.json");
    public static final class_310 CLIENT = class_310.method_1551();

    public static void start() throws IOException {
        // Port 0 asks for a free port. The port actually bound is read back to build the base
        // address.
        HttpServer providers = ProviderStandIn.start(0, KEY);
        System.setProperty("autoreply.apiBase", "http://localhost:" + providers.getAddress().getPort());
        new AutoReplyMod().onInitializeClient();
    }

    /** Writes config/autoreply.json and reloads it, as a restart would. */
    public static void config(String json) throws IOException {
        Files.createDirectories(CONFIG_FILE.getParent());
        Files.writeString(CONFIG_FILE, json);
        ModConfig.load();
        // The listener's client is reset so the next reply is built from the reloaded provider,
        // key and limits.
        AutoReplyMod.getChatListener().resetAiClient();
    }

    public static void chat(String line) {
        // The signed message, sender profile and parameters are all null, so the sender can only
        // be found in the text.
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(class_2561.method_43470(line), null, null, null, Instant.now());
    }

    public static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Allows up to 10 seconds for an asynchronous reply. It ticks every 10 ms so work the mod
        // leaves for the client tick can run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            CLIENT.tick();
            Thread.sleep(10);
        }
    }

    public static List<String> hud() {
        return CLIENT.field_1705.method_1743().lines;
    }

    public static class_634 connection() {
        return CLIENT.method_1562();
    }
}
