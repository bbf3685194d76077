package net.minecraft;

/** Stand-in for the game's text renderer: six pixels a character. */
public class class_327 {

    public int method_27525(class_2561 text) {
        // Every character is six pixels here; the game's font width varies by glyph.
        return text.getString().length() * 6;
    }
}
