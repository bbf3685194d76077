package net.minecraft;

/** Stand-in for the game's signed chat message, named in Fabric API's chat event. */
public class class_7471 {
}
