package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Plays the game's part for the mod: loads each mod's client entrypoint as the loader would, joins
 * the stand-in client to a world, delivers each line of standard input as a received chat message
 * and ticks the client 20 times a second. At the end of input it ticks on until no task has come
 * for two seconds.
 * Usage: GameLauncher [playerName] [otherPlayer...]
 */
public class GameLauncher {

    public static void main(String[] args) throws Exception {
        loadMods();
        class_310 client = class_310.method_1551();
        client.join(args.length > 0 ? args[0] : "Steve", Arrays.copyOfRange(args, Math.min(1, args.length), args.length));

        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    class_2561 message = class_2561.method_43470(line);
                    // The params arrive null here, though the game's event always supplies them.
                    client.execute(() -> ClientReceiveMessageEvents.CHAT.invoker()
                            .onReceiveChatMessage(message, null, null, null, Instant.now()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        input.start();
        while (input.isAlive() || System.currentTimeMillis() - client.getLastTaskMillis() < 2000) {
            client.tick();
            Thread.sleep(50);
        }
    }

    /** Creates the class named by each fabric.mod.json's client entrypoints and initializes it. */
    public static void loadMods() throws ReflectiveOperationException {
        for (JsonObject manifest : FabricLoader.getInstance().getModManifests()) {
            JsonObject entrypoints = manifest.getAsJsonObject("entrypoints");
            // Fabric Loader runs main entrypoints first and accepts object-form entries; here only
            // plain client name strings work.
            if (entrypoints == null || !entrypoints.has("client")) {
                continue;
            }
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                Class<?> type = Class.forName(name.getAsString(), true, GameLauncher.class.getClassLoader());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }
}
