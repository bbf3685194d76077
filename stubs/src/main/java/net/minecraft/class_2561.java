package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for the game's text: literal or translatable. A translatable text resolves through the
 * en_us.json of each mod on the classpath; a key not found stays as it is.
 */
public class class_2561 {

    private static Map<String, String> translations;

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, new Object[0]);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    public String getString() {
        if (key == null) {
            return literal;
        }
        String pattern = translations().get(key);
        if (pattern == null) {
            return key;
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]);
        }
        // The game substitutes only %s, %n$s and %% itself, instead of calling String.format.
        return String.format(pattern, values);
    }

    /**
     * Loaded once and kept for the run, from mods' en_us.json only. The game uses the chosen
     * language, includes its own keys and reloads them with resources.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            for (JsonObject manifest : FabricLoader.getInstance().getModManifests()) {
                String path = "assets/" + manifest.get("id").getAsString() + "/lang/en_us.json";
                try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream(path)) {
                    if (in == null) {
                        continue;
                    }
                    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return translations;
    }
}
