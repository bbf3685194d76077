package net.minecraft;

/** Stand-in for the game's message type, whose parameters are named in Fabric API's chat event. */
public class class_2556 {

    public static class class_7602 {
    }
}
