package net.minecraft;

/** Stand-in for the game's input utilities: the key code type. */
public class class_3675 {

    public enum class_307 {
        field_1668
    }
}
