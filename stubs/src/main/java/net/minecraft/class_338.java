package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the game's chat HUD: each local line is printed and kept. */
public class class_338 {

    public final List<String> lines = new CopyOnWriteArrayList<>();

    public void method_1812(class_2561 message) {
        String line = message.getString();
        lines.add(line);
        System.out.println("[chat] " + line);
    }
}
